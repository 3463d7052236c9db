package ist.s3.microjvm.info.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementJavaheap extends XmlTag {

    public int ratio;
    public int ratioStart;
    public int ratioStop;

    public XmlElementJavaheap(int id, int startPosition) {
        super(id, startPosition);
    }

    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("javaheap");
    }

    @Override
    protected solriTro.lang.String getAttributeValue() {
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
        // attribute values are char arrays in native memory; the length is stored in the word before the data
        if (ratio != 0) {
            sb = sb.append(SolritroStringSupport.internString("ratio = \""));
            // The byte address of the length word, ratio - 4, is shifted right by two to index
            // intMemory; the chars then follow two bytes apart, starting at ratio itself.
            int _length = Memories.intMemory[ratio - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(ratio + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        return sb.toStringAndFree();
    }

    @Override
    protected void freeFields() {
        if (ratio != 0) {
            SolritroRuntimeSupport.free(ratio);
        }
    }

    @Override
    public int getOptionalAttributes() {
        return SolritroRuntimeSupport.allocateArray(new boolean[] {false});
    }

    @Override
    public solriTro.lang.String getAttributeNameAt(int attributeIndex) {
        switch (attributeIndex) {
            case 0:
                return SolritroStringSupport.internString("ratio");
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
