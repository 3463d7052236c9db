package ist.s3.microjvm.info.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementMethod extends XmlTag {

    /**
     * Spelled _class because class is a Java keyword; getAttributeNameAt reports this attribute as
     * class.
     */
    public int _class;
    public int _classStart;
    public int _classStop;
    public int name;
    public int nameStart;
    public int nameStop;
    public int descriptor;
    public int descriptorStart;
    public int descriptorStop;

    public XmlElementMethod(int id, int startPosition) {
        super(id, startPosition);
    }

    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("method");
    }

    /**
     * With all three fields set, the text reads _class = "..." name = "..." descriptor = "..."
     * with a trailing space; unset fields add nothing.
     */
    @Override
    protected solriTro.lang.String getAttributeValue() {
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
        // attribute values are char arrays in native memory; the length is stored in the word before the data
        if (_class != 0) {
            sb = sb.append(SolritroStringSupport.internString("_class = \""));
            // The length is read from the int word four bytes below the data, indexed by (address
            // - 4) >> 2; a zero length yields empty quotes.
            int _length = Memories.intMemory[_class - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(_class + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (name != 0) {
            sb = sb.append(SolritroStringSupport.internString("name = \""));
            int _length = Memories.intMemory[name - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(name + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (descriptor != 0) {
            sb = sb.append(SolritroStringSupport.internString("descriptor = \""));
            int _length = Memories.intMemory[descriptor - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(descriptor + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        return sb.toStringAndFree();
    }

    @Override
    protected void freeFields() {
        if (descriptor != 0) {
            SolritroRuntimeSupport.free(descriptor);
        }
        if (name != 0) {
            SolritroRuntimeSupport.free(name);
        }
        if (_class != 0) {
            SolritroRuntimeSupport.free(_class);
        }
    }

    @Override
    public int getOptionalAttributes() {
        return SolritroRuntimeSupport.allocateArray(new boolean[] {false, false, false});
    }

    /**
     * Index 0 returns class rather than the field name _class; indexes other than 0 to 2 return
     * the interned empty string.
     */
    @Override
    public solriTro.lang.String getAttributeNameAt(int attributeIndex) {
        switch (attributeIndex) {
            case 0:
                return SolritroStringSupport.internString("class");
            case 1:
                return SolritroStringSupport.internString("name");
            case 2:
                return SolritroStringSupport.internString("descriptor");
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
