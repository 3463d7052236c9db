/*
 * Represents a cycle element with one attribute, size, stored as an int address into Memories
 * whose preceding int holds the char count. getAttributeValue copies those chars out as size =
 * "value" text, and freeFields releases the address.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementCycle extends XmlTag {
	public int size;
	public int sizeStart;
	public int sizeStop;

	public XmlElementCycle(final int lineNumber, final int attributePosition) {
		super(lineNumber, attributePosition);
	}

	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("cycle");
	}

	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		// A zero address means size was never set, so neither the name nor the quotes are written
		// and the result is empty.
		if (size != 0) {
			sb = sb.append(SolritroStringSupport.internString("size = \""));
			int length = Memories.intMemory[size - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(size + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		return sb.toStringAndFree();
	}

	protected void freeFields() {
		if (size != 0) {
			SolritroRuntimeSupport.free(size);
		}
	}

	/**
	 * Index 0 is false, so size is not optional.
	 */
	public int getOptionalAttributes() {
		return SolritroRuntimeSupport.allocateArray(new boolean[] { false });
	}

	public solriTro.lang.String getAttributeNameAt(int index) {
		switch (index) {
		case 0:
			return SolritroStringSupport.internString("size");
		default:
			return SolritroStringSupport.internString("");
		}
	}

}
