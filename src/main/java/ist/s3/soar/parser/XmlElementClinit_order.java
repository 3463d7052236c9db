/*
 * Represents a clinit_order element that has no attributes: the attribute text is always empty,
 * nothing is freed, the flag array has length zero, and every index maps to an empty name.
 */
package ist.s3.soar.parser;

import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementClinit_order extends XmlTag {

	public XmlElementClinit_order(final int lineNumber, final int attributePosition) {
		super(lineNumber, attributePosition);
	}

	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("clinit_order");
	}

	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		return sb.toStringAndFree();
	}

	protected void freeFields() {
	}

	public int getOptionalAttributes() {
		// A zero-length array is still allocated and its address returned.
		return SolritroRuntimeSupport.allocateArray(new boolean[] {});
	}

	public solriTro.lang.String getAttributeNameAt(int index) {
		switch (index) {
		default:
			return SolritroStringSupport.internString("");
		}
	}

}
