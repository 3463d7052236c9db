/*
 * Represents an immutable element with id and size attributes, each an int address into Memories,
 * zero when absent. getAttributeValue renders whichever attributes are set and freeFields frees
 * them. The flag and name lookups both put id at index 0 and size at index 1.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementImmutable extends XmlTag {
	public int id;
	public int idStart;
	public int idStop;
	public int size;
	public int sizeStart;
	public int sizeStop;

	public XmlElementImmutable(final int lineNumber, final int attributePosition) {
		super(lineNumber, attributePosition);
	}

	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("immutable");
	}

	/**
	 * id is written before size, and each set value contributes name = "value" followed by a
	 * space.
	 */
	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (id != 0) {
			sb = sb.append(SolritroStringSupport.internString("id = \""));
			int length = Memories.intMemory[id - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(id + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		if (size != 0) {
			sb = sb.append(SolritroStringSupport.internString("size = \""));
			// The char count for size lives in the int just before its first char, and each char
			// takes two bytes.
			int length = Memories.intMemory[size - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(size + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		return sb.toStringAndFree();
	}

	/**
	 * Frees size, then id, the reverse of their field order, and skips a zero address.
	 */
	protected void freeFields() {
		if (size != 0) {
			SolritroRuntimeSupport.free(size);
		}
		if (id != 0) {
			SolritroRuntimeSupport.free(id);
		}
	}

	/**
	 * Both entries are false, so neither id nor size is optional.
	 */
	public int getOptionalAttributes() {
		return SolritroRuntimeSupport.allocateArray(new boolean[] { false, false });
	}

	public solriTro.lang.String getAttributeNameAt(int index) {
		switch (index) {
		case 0:
			return SolritroStringSupport.internString("id");
		case 1:
			return SolritroStringSupport.internString("size");
		default:
			return SolritroStringSupport.internString("");
		}
	}

}
