/*
 * Models a type element with four attributes, each stored as an int handle to length-prefixed char
 * data, with 0 meaning absent. The index order is descriptor, instancesize, loader, depth.
 * getAttributeValue, getAttributeNameAt and getOptionalAttributes all follow that order, while
 * freeFields releases present handles in reverse. Adding an attribute means extending all four
 * methods at the same index.
 */
package ist.s3.soar.parser;

public class XmlElementType extends XmlTag {
	public int loader, loaderStart, loaderStop;
	public int depth, depthStart, depthStop;
	public int descriptor, descriptorStart, descriptorStop;
	public int instancesize, instancesizeStart, instancesizeStop;

	public XmlElementType(
		int id,
		int startPosition) {
		super(id, startPosition);
	}

	@Override
	public solriTro.lang.String getName() {
		return solriTro.lang.support.SolritroStringSupport.internString("type");
	}

	@Override
	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (descriptor != 0) {
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("descriptor = \""));
			{
				final int _base = descriptor;
				// The length word is at the byte address minus 4, read through intMemory index
				// (descriptor - 4) >> 2. Chars are 2 bytes apart, so char j is at descriptor +
				// 2*j.
				int _length = solriTro.lang.Memories.intMemory[(descriptor - 4) >> 2];
				for (int j = -1; ++j < _length;) {
					sb = sb.append(solriTro.lang.Memories.getChar(_base + j*2));
				}
			}
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("\" "));
		}
		if (instancesize != 0) {
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("instancesize = \""));
			{
				final int _base = instancesize;
				int _length = solriTro.lang.Memories.intMemory[(instancesize - 4) >> 2];
				for (int j = -1; ++j < _length;) {
					sb = sb.append(solriTro.lang.Memories.getChar(_base + j*2));
				}
			}
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("\" "));
		}
		if (loader != 0) {
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("loader = \""));
			{
				final int _base = loader;
				int _length = solriTro.lang.Memories.intMemory[(loader - 4) >> 2];
				for (int j = -1; ++j < _length;) {
					sb = sb.append(solriTro.lang.Memories.getChar(_base + j*2));
				}
			}
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("\" "));
		}
		if (depth != 0) {
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("depth = \""));
			{
				final int _base = depth;
				int _length = solriTro.lang.Memories.intMemory[(depth - 4) >> 2];
				for (int j = -1; ++j < _length;) {
					sb = sb.append(solriTro.lang.Memories.getChar(_base + j*2));
				}
			}
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("\" "));
		}
		// Only attributes with a nonzero handle appear, each followed by a space. A type with just
		// descriptor "I" and depth "1" renders as: descriptor = "I" depth = "1" followed by a
		// trailing space.
		return sb.toStringAndFree();
	}

	@Override
	protected void freeFields() {
		// Each handle is checked for 0 first, since 0 marks an attribute that was never set.
		if (depth != 0) {
			solriTro.lang.support.SolritroRuntimeSupport.free(depth);
		}
		if (loader != 0) {
			solriTro.lang.support.SolritroRuntimeSupport.free(loader);
		}
		if (instancesize != 0) {
			solriTro.lang.support.SolritroRuntimeSupport.free(instancesize);
		}
		if (descriptor != 0) {
			solriTro.lang.support.SolritroRuntimeSupport.free(descriptor);
		}
	}

	@Override
	public int getOptionalAttributes() {
		// Flags by index: instancesize (1) and loader (2) are true, while descriptor (0) and depth
		// (3) are false.
		final boolean [] tab = new boolean[]{
					false,
					true,
					true,
					false,
				};
		return solriTro.lang.support.SolritroRuntimeSupport.allocateArray(tab);
	}

	@Override
	public solriTro.lang.String getAttributeNameAt(int i) {
		switch (i) {
			case 0: {
				return solriTro.lang.support.SolritroStringSupport.internString("descriptor");
			}
			case 1: {
				return solriTro.lang.support.SolritroStringSupport.internString("instancesize");
			}
			case 2: {
				return solriTro.lang.support.SolritroStringSupport.internString("loader");
			}
			case 3: {
				return solriTro.lang.support.SolritroStringSupport.internString("depth");
			}
		}
		// Indices outside 0 to 3 fall through to an interned empty string.
		return solriTro.lang.support.SolritroStringSupport.internString("");
	}
}
