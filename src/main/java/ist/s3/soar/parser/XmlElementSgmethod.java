/*
 * Models an XML element named sgmethod with a single attribute, descriptor. The attribute is held
 * as a Memories string address, and 0 marks it absent. getAttributeValue prints it as descriptor =
 * "text" when set, and freeFields releases the address. Index 0 in the flag array and in
 * getAttributeNameAt refers to descriptor.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementSgmethod extends XmlTag {
	public int descriptorStart;

	public int descriptorStop;

	/**
	 * Address of the descriptor string; 0 while unset, and otherwise freed by freeFields.
	 */
	public int descriptor = 0;

	public XmlElementSgmethod(int set, int start) {
		super(set, start);
	}

	@Override
	public int getOptionalAttributes() {
		// A single false flag, so descriptor is not optional.
		return SolritroRuntimeSupport.allocateArray(new boolean[] { false, });
	}

	@Override
	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("sgmethod");
	}

	@Override
	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (descriptor != 0) {
			sb = sb.append(SolritroStringSupport.internString("descriptor = \""));
			// The length is the int at (descriptor-4)>>2. For descriptor 600 and length 3, it
			// reads the chars at 600, 602 and 604.
			for (int i = -1, l = Memories.intMemory[descriptor - 4 >> 2]; ++i < l;)
				sb = sb.append(Memories.getChar(descriptor + (i << 1)));

			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		return sb.toStringAndFree();
	}

	@Override
	public solriTro.lang.String getAttributeNameAt(int id) {
		switch (id) {
		case 0:
			return SolritroStringSupport.internString("descriptor");
		default:
			return SolritroStringSupport.internString("");
		}
	}

	@Override
	protected void freeFields() {
		// The zero check avoids freeing an attribute that was never set.
		if (descriptor != 0) {
			SolritroRuntimeSupport.free(descriptor);
		}
	}

}
