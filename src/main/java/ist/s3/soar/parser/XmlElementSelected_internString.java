/*
 * Models an XML element named selected_internString that takes no attributes. Attribute text comes
 * from an empty builder and freeFields has nothing to release. The flag array is empty, and any id
 * reaches the default name branch.
 */
package ist.s3.soar.parser;

import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementSelected_internString extends XmlTag {
	public XmlElementSelected_internString(int set, int start) {
		super(set, start);
	}

	@Override
	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("selected_internString");
	}

	@Override
	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		return sb.toStringAndFree();
	}

	@Override
	protected void freeFields() {
	}

	@Override
	public int getOptionalAttributes() {
		// No flags, since there are no attributes to index.
		return SolritroRuntimeSupport.allocateArray(new boolean[] {});
	}

	@Override
	public solriTro.lang.String getAttributeNameAt(int id) {
		switch (id) {
		default:
			return SolritroStringSupport.internString("");
		}
	}

}
