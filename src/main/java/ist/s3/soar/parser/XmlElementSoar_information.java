/*
 * Describes a soar_information element that has no attributes. Its attribute text is an empty
 * builder's string, it frees nothing, and its optional-flag array has no entries.
 */
package ist.s3.soar.parser;

public class XmlElementSoar_information extends XmlTag {

	public XmlElementSoar_information(
		int id,
		int startPosition) {
		super(id, startPosition);
	}

	@Override
	public solriTro.lang.String getName() {
		return solriTro.lang.support.SolritroStringSupport.internString("soar_information");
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
		final boolean [] tab = new boolean[]{
				};
		return solriTro.lang.support.SolritroRuntimeSupport.allocateArray(tab);
	}

	@Override
	public solriTro.lang.String getAttributeNameAt(int i) {
		switch (i) {
		}
		// The switch has no cases, so every index falls through to the interned empty string.
		return solriTro.lang.support.SolritroStringSupport.internString("");
	}
}
