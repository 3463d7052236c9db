/*
 * Represents an imports element holding one attribute, nb, as an int address into Memories, zero
 * when absent. Its text form, its memory release, and its index-0 name and flag lookups all refer
 * to that single address and name.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementImports extends XmlTag {
	public int nb;
	public int nbStart;
	public int nbStop;

	public XmlElementImports(final int lineNumber, final int attributePosition) {
		super(lineNumber, attributePosition);
	}

	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("imports");
	}

	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (nb != 0) {
			sb = sb.append(SolritroStringSupport.internString("nb = \""));
			// The count stored four bytes before nb bounds the loop, which reads two bytes per
			// char.
			int length = Memories.intMemory[nb - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(nb + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		return sb.toStringAndFree();
	}

	/**
	 * A zero nb was never allocated and is skipped.
	 */
	protected void freeFields() {
		if (nb != 0) {
			SolritroRuntimeSupport.free(nb);
		}
	}

	public int getOptionalAttributes() {
		return SolritroRuntimeSupport.allocateArray(new boolean[] { false });
	}

	public solriTro.lang.String getAttributeNameAt(int index) {
		switch (index) {
		case 0:
			return SolritroStringSupport.internString("nb");
		default:
			return SolritroStringSupport.internString("");
		}
	}

}
