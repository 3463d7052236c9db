package ist.s3.microjvm.info.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementObject extends XmlTag {

    public int header_size;
    public int header_sizeStart;
    public int header_sizeStop;

    public XmlElementObject(int id, int startPosition) {
        super(id, startPosition);
    }

    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("object");
    }

    @Override
    protected solriTro.lang.String getAttributeValue() {
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
        // attribute values are char arrays in native memory; the length is stored in the word before the data
        if (header_size != 0) {
            sb = sb.append(SolritroStringSupport.internString("header_size = \""));
            // For data at byte 512, the length comes from intMemory[127], since (512 - 4) >> 2 is
            // 127; the chars follow at 512, 514 and onward.
            int _length = Memories.intMemory[header_size - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(header_size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        return sb.toStringAndFree();
    }

    @Override
    protected void freeFields() {
        if (header_size != 0) {
            SolritroRuntimeSupport.free(header_size);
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
                return SolritroStringSupport.internString("header_size");
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
