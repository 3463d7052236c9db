/*
 * Represents a cyclicmethod element with a single descriptor attribute kept as an int address into
 * Memories, zero when unset. The string form and the release of memory both key off that one
 * address. The flag and name lookups agree that index 0 is descriptor and that it is not optional.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementCyclicmethod extends XmlTag {
	public int descriptor;
	public int descriptorStart;
	public int descriptorStop;

	public XmlElementCyclicmethod(final int lineNumber, final int attributePosition) {
		super(lineNumber, attributePosition);
	}

	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("cyclicmethod");
	}

	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (descriptor != 0) {
			sb = sb.append(SolritroStringSupport.internString("descriptor = \""));
			// The four bytes before descriptor hold its length; with a length of 5, the loop reads
			// chars at descriptor through descriptor + 8.
			int length = Memories.intMemory[descriptor - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(descriptor + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		return sb.toStringAndFree();
	}

	/**
	 * Only a non-zero address is passed to free.
	 */
	protected void freeFields() {
		if (descriptor != 0) {
			SolritroRuntimeSupport.free(descriptor);
		}
	}

	public int getOptionalAttributes() {
		return SolritroRuntimeSupport.allocateArray(new boolean[] { false });
	}

	public solriTro.lang.String getAttributeNameAt(int index) {
		switch (index) {
		case 0:
			return SolritroStringSupport.internString("descriptor");
		default:
			return SolritroStringSupport.internString("");
		}
	}

}
