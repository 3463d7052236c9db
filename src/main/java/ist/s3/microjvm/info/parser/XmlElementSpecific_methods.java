package ist.s3.microjvm.info.parser;

import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementSpecific_methods extends XmlTag {

    public XmlElementSpecific_methods(int id, int startPosition) {
        super(id, startPosition);
    }

    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("specific_methods");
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
        return SolritroRuntimeSupport.allocateArray(new boolean[] {});
    }

    /**
     * With only a default branch, every index, including 0, returns the interned empty string.
     */
    @Override
    public solriTro.lang.String getAttributeNameAt(int attributeIndex) {
        switch (attributeIndex) {
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
