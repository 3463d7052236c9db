/*
 * Models an XML element named resource with two attributes, name and size. Each attribute is a
 * Memories string address, and 0 marks it as not set. getAttributeValue renders the set ones as
 * name = "text" pairs, and freeFields releases them. Index 0 is name and 1 is size, in both the
 * flag array and getAttributeNameAt.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementResource extends XmlTag {
	public XmlElementResource(int set, int start) {
		super(set, start);
	}

	public int nameStart;

	public int nameStop;

	public int sizeStart;

	public int sizeStop;

	/**
	 * Address of the name string in Memories, or 0 when absent.
	 */
	public int name = 0;

	/**
	 * Size is kept as a string address like name, not as a number; 0 means absent.
	 */
	public int size = 0;

	@Override
	public int getOptionalAttributes() {
		// Two false flags, so neither attribute is optional.
		return SolritroRuntimeSupport.allocateArray(new boolean[] { false, false,
				});
	}

	@Override
	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("resource");
	}

	@Override
	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (name != 0) {
			sb = sb.append(SolritroStringSupport.internString("name = \""));
			for (int i = -1, l = Memories.intMemory[name - 4 >> 2]; ++i < l;)
				sb = sb.append(Memories.getChar(name + (i << 1)));

			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		if (size != 0) {
			sb = sb.append(SolritroStringSupport.internString("size = \""));
			// The length is the int at (size-4)>>2, and the chars start at size and step by two
			// bytes. A length of 0 leaves only size = "" in the output.
			for (int i = -1, l = Memories.intMemory[size - 4 >> 2]; ++i < l;)
				sb = sb.append(Memories.getChar(size + (i << 1)));

			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		return sb.toStringAndFree();
	}

	@Override
	public solriTro.lang.String getAttributeNameAt(int id) {
		switch (id) {
		case 0:
			return SolritroStringSupport.internString("name");
		case 1:
			return SolritroStringSupport.internString("size");
		default:
			return SolritroStringSupport.internString("");
		}
	}

	@Override
	protected void freeFields() {
		// Size is released before name, and zero addresses are skipped.
		if (size != 0) {
			SolritroRuntimeSupport.free(size);
		}
		if (name != 0) {
			SolritroRuntimeSupport.free(name);
		}
	}

}
