/*
 * Models a stackgroup element with three attributes, id, name and single. Each is held as an int
 * handle to length-prefixed char data, and 0 means the attribute is absent. getAttributeValue
 * renders the present ones in index order 0 to 2. That order matches getAttributeNameAt and the
 * three-entry flag array from getOptionalAttributes. freeFields releases each present handle.
 */
package ist.s3.soar.parser;

public class XmlElementStackgroup extends XmlTag {
	public int name, nameStart, nameStop;
	public int single, singleStart, singleStop;
	/**
	 * This id hides XmlTag.id. The constructor's super(id, ...) sets the inherited field, so this
	 * one stays 0 until it is assigned.
	 */
	public int id, idStart, idStop;

	public XmlElementStackgroup(
		int id,
		int startPosition) {
		super(id, startPosition);
	}

	@Override
	public solriTro.lang.String getName() {
		return solriTro.lang.support.SolritroStringSupport.internString("stackgroup");
	}

	@Override
	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (id != 0) {
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("id = \""));
			{
				final int _base = id;
				// The char count sits in the int just before the chars. The byte address minus 4,
				// shifted right by 2, gives its intMemory index. Each char takes 2 bytes, so char
				// j is at id + 2*j.
				int _length = solriTro.lang.Memories.intMemory[(id - 4) >> 2];
				for (int j = -1; ++j < _length;) {
					sb = sb.append(solriTro.lang.Memories.getChar(_base + j*2));
				}
			}
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("\" "));
		}
		if (name != 0) {
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("name = \""));
			{
				final int _base = name;
				int _length = solriTro.lang.Memories.intMemory[(name - 4) >> 2];
				for (int j = -1; ++j < _length;) {
					sb = sb.append(solriTro.lang.Memories.getChar(_base + j*2));
				}
			}
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("\" "));
		}
		if (single != 0) {
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("single = \""));
			{
				final int _base = single;
				int _length = solriTro.lang.Memories.intMemory[(single - 4) >> 2];
				for (int j = -1; ++j < _length;) {
					sb = sb.append(solriTro.lang.Memories.getChar(_base + j*2));
				}
			}
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("\" "));
		}
		// If all three handles are 0, the builder stays empty. Otherwise each entry ends with a
		// space, so id "a" and name "b" give: id = "a" name = "b" followed by a trailing space.
		return sb.toStringAndFree();
	}

	@Override
	protected void freeFields() {
		if (single != 0) {
			solriTro.lang.support.SolritroRuntimeSupport.free(single);
		}
		if (name != 0) {
			solriTro.lang.support.SolritroRuntimeSupport.free(name);
		}
		if (id != 0) {
			solriTro.lang.support.SolritroRuntimeSupport.free(id);
		}
	}

	@Override
	public int getOptionalAttributes() {
		// Entry i lines up with getAttributeNameAt(i), and all three entries are false here.
		final boolean [] tab = new boolean[]{
					false,
					false,
					false,
				};
		return solriTro.lang.support.SolritroRuntimeSupport.allocateArray(tab);
	}

	@Override
	public solriTro.lang.String getAttributeNameAt(int i) {
		switch (i) {
			case 0: {
				return solriTro.lang.support.SolritroStringSupport.internString("id");
			}
			case 1: {
				return solriTro.lang.support.SolritroStringSupport.internString("name");
			}
			case 2: {
				return solriTro.lang.support.SolritroStringSupport.internString("single");
			}
		}
		return solriTro.lang.support.SolritroStringSupport.internString("");
	}
}
