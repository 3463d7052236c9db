package ist.s3.microjvm.info.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementArray extends XmlTag {

    /**
     * Each attribute below follows one pattern: the plain field holds the address of its value
     * chars, or zero if unset, and both getAttributeValue and freeFields skip zero fields.
     */
    public int header_size;
    public int header_sizeStart;
    public int header_sizeStop;
    public int byte_elt_size;
    public int byte_elt_sizeStart;
    public int byte_elt_sizeStop;
    public int short_elt_size;
    public int short_elt_sizeStart;
    public int short_elt_sizeStop;
    public int char_elt_size;
    public int char_elt_sizeStart;
    public int char_elt_sizeStop;
    public int int_elt_size;
    public int int_elt_sizeStart;
    public int int_elt_sizeStop;
    public int float_elt_size;
    public int float_elt_sizeStart;
    public int float_elt_sizeStop;
    public int long_elt_size;
    public int long_elt_sizeStart;
    public int long_elt_sizeStop;
    public int double_elt_size;
    public int double_elt_sizeStart;
    public int double_elt_sizeStop;
    public int reference_elt_size;
    public int reference_elt_sizeStart;
    public int reference_elt_sizeStop;

    /**
     * Only the id and start position reach the superclass; int fields default to zero, so a fresh
     * element renders an empty attribute string and frees nothing.
     */
    public XmlElementArray(int id, int startPosition) {
        super(id, startPosition);
    }

    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("array");
    }

    /**
     * Builds the attribute text by appending, for each non-zero field in declaration order, the
     * field name, an equals sign set off by spaces, the quoted chars and a space; with no field
     * set the result is empty.
     */
    @Override
    protected solriTro.lang.String getAttributeValue() {
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
        // attribute values are char arrays in native memory; the length is stored in the word before the data
        if (header_size != 0) {
            sb = sb.append(SolritroStringSupport.internString("header_size = \""));
            // The shift indexes intMemory by word: with header_size at byte 2000, the length comes
            // from intMemory[499] and the chars are read at 2000, 2002 and onward, two bytes
            // apart.
            int _length = Memories.intMemory[header_size - 4 >> 2];
            // Starting at -1 with a pre-increment visits indexes 0 to _length - 1; a length of
            // zero leaves an empty pair of quotes.
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(header_size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        // The remaining blocks repeat the same read for each element-size field, changing only the
        // address and the printed name, so the output order follows this sequence.
        if (byte_elt_size != 0) {
            sb = sb.append(SolritroStringSupport.internString("byte_elt_size = \""));
            int _length = Memories.intMemory[byte_elt_size - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(byte_elt_size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (short_elt_size != 0) {
            sb = sb.append(SolritroStringSupport.internString("short_elt_size = \""));
            int _length = Memories.intMemory[short_elt_size - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(short_elt_size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (char_elt_size != 0) {
            sb = sb.append(SolritroStringSupport.internString("char_elt_size = \""));
            int _length = Memories.intMemory[char_elt_size - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(char_elt_size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (int_elt_size != 0) {
            sb = sb.append(SolritroStringSupport.internString("int_elt_size = \""));
            int _length = Memories.intMemory[int_elt_size - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(int_elt_size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (float_elt_size != 0) {
            sb = sb.append(SolritroStringSupport.internString("float_elt_size = \""));
            int _length = Memories.intMemory[float_elt_size - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(float_elt_size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (long_elt_size != 0) {
            sb = sb.append(SolritroStringSupport.internString("long_elt_size = \""));
            int _length = Memories.intMemory[long_elt_size - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(long_elt_size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (double_elt_size != 0) {
            sb = sb.append(SolritroStringSupport.internString("double_elt_size = \""));
            int _length = Memories.intMemory[double_elt_size - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(double_elt_size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (reference_elt_size != 0) {
            sb = sb.append(SolritroStringSupport.internString("reference_elt_size = \""));
            int _length = Memories.intMemory[reference_elt_size - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(reference_elt_size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        return sb.toStringAndFree();
    }

    /**
     * Releases every non-zero attribute array, walking the fields in the reverse of their
     * declaration order; unset fields are skipped, so zero is never passed to free.
     */
    @Override
    protected void freeFields() {
        if (reference_elt_size != 0) {
            SolritroRuntimeSupport.free(reference_elt_size);
        }
        if (double_elt_size != 0) {
            SolritroRuntimeSupport.free(double_elt_size);
        }
        if (long_elt_size != 0) {
            SolritroRuntimeSupport.free(long_elt_size);
        }
        if (float_elt_size != 0) {
            SolritroRuntimeSupport.free(float_elt_size);
        }
        if (int_elt_size != 0) {
            SolritroRuntimeSupport.free(int_elt_size);
        }
        if (char_elt_size != 0) {
            SolritroRuntimeSupport.free(char_elt_size);
        }
        if (short_elt_size != 0) {
            SolritroRuntimeSupport.free(short_elt_size);
        }
        if (byte_elt_size != 0) {
            SolritroRuntimeSupport.free(byte_elt_size);
        }
        if (header_size != 0) {
            SolritroRuntimeSupport.free(header_size);
        }
    }

    @Override
    public int getOptionalAttributes() {
        // Nine false flags, one per attribute in getAttributeNameAt order; a native array is
        // allocated on each call and its address returned as an int.
        return SolritroRuntimeSupport.allocateArray(new boolean[] {false, false, false, false, false, false, false, false, false});
    }

    /**
     * Maps an index from 0 to 8 to an attribute name that matches the field name; any other index,
     * negative or past 8, yields the interned empty string.
     */
    @Override
    public solriTro.lang.String getAttributeNameAt(int attributeIndex) {
        switch (attributeIndex) {
            case 0:
                return SolritroStringSupport.internString("header_size");
            case 1:
                return SolritroStringSupport.internString("byte_elt_size");
            case 2:
                return SolritroStringSupport.internString("short_elt_size");
            case 3:
                return SolritroStringSupport.internString("char_elt_size");
            case 4:
                return SolritroStringSupport.internString("int_elt_size");
            case 5:
                return SolritroStringSupport.internString("float_elt_size");
            case 6:
                return SolritroStringSupport.internString("long_elt_size");
            case 7:
                return SolritroStringSupport.internString("double_elt_size");
            case 8:
                return SolritroStringSupport.internString("reference_elt_size");
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
