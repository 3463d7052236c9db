package ist.s3.microjvm.info.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementImmutables_blocks_storage extends XmlTag {

    /**
     * Zero marks table_overhead as unset; every value field in this class follows that rule, and
     * both rendering and freeing rely on it.
     */
    public int table_overhead;
    public int table_overheadStart;
    public int table_overheadStop;
    public int write_granularity;
    public int write_granularityStart;
    public int write_granularityStop;
    public int object_overhead;
    public int object_overheadStart;
    public int object_overheadStop;
    public int object_link_overhead;
    public int object_link_overheadStart;
    public int object_link_overheadStop;
    public int key_character_size;
    public int key_character_sizeStart;
    public int key_character_sizeStop;
    public int reuse_keys;
    public int reuse_keysStart;
    public int reuse_keysStop;

    public XmlElementImmutables_blocks_storage(int id, int startPosition) {
        super(id, startPosition);
    }

    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("immutables_blocks_storage");
    }

    /**
     * Returns the concatenation of every set attribute; for example, if only write_granularity and
     * reuse_keys are set, the result holds those two entries in that order, each closed by a quote
     * and a space.
     */
    @Override
    protected solriTro.lang.String getAttributeValue() {
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
        // attribute values are char arrays in native memory; the length is stored in the word before the data
        if (table_overhead != 0) {
            sb = sb.append(SolritroStringSupport.internString("table_overhead = \""));
            // Subtracting 4 reaches the length word, and the shift turns that byte address into an
            // int index, so data at byte 64 takes its length from intMemory[15].
            int _length = Memories.intMemory[table_overhead - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                // Chars are two bytes wide, so the i-th char sits at the base address plus 2 * i.
                sb = sb.append(Memories.getChar(table_overhead + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (write_granularity != 0) {
            sb = sb.append(SolritroStringSupport.internString("write_granularity = \""));
            int _length = Memories.intMemory[write_granularity - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(write_granularity + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (object_overhead != 0) {
            sb = sb.append(SolritroStringSupport.internString("object_overhead = \""));
            int _length = Memories.intMemory[object_overhead - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(object_overhead + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (object_link_overhead != 0) {
            sb = sb.append(SolritroStringSupport.internString("object_link_overhead = \""));
            int _length = Memories.intMemory[object_link_overhead - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(object_link_overhead + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (key_character_size != 0) {
            sb = sb.append(SolritroStringSupport.internString("key_character_size = \""));
            int _length = Memories.intMemory[key_character_size - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(key_character_size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (reuse_keys != 0) {
            sb = sb.append(SolritroStringSupport.internString("reuse_keys = \""));
            int _length = Memories.intMemory[reuse_keys - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(reuse_keys + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        return sb.toStringAndFree();
    }

    /**
     * Frees from reuse_keys back to table_overhead, skipping zero fields so free only ever
     * receives a set address.
     */
    @Override
    protected void freeFields() {
        if (reuse_keys != 0) {
            SolritroRuntimeSupport.free(reuse_keys);
        }
        if (key_character_size != 0) {
            SolritroRuntimeSupport.free(key_character_size);
        }
        if (object_link_overhead != 0) {
            SolritroRuntimeSupport.free(object_link_overhead);
        }
        if (object_overhead != 0) {
            SolritroRuntimeSupport.free(object_overhead);
        }
        if (write_granularity != 0) {
            SolritroRuntimeSupport.free(write_granularity);
        }
        if (table_overhead != 0) {
            SolritroRuntimeSupport.free(table_overhead);
        }
    }

    @Override
    public int getOptionalAttributes() {
        // Six false flags, one for each index 0 to 5 of getAttributeNameAt.
        return SolritroRuntimeSupport.allocateArray(new boolean[] {false, false, false, false, false, false});
    }

    /**
     * Names match the fields exactly, so an index here pairs with the same-named field; indexes
     * outside 0 to 5 give the interned empty string.
     */
    @Override
    public solriTro.lang.String getAttributeNameAt(int attributeIndex) {
        switch (attributeIndex) {
            case 0:
                return SolritroStringSupport.internString("table_overhead");
            case 1:
                return SolritroStringSupport.internString("write_granularity");
            case 2:
                return SolritroStringSupport.internString("object_overhead");
            case 3:
                return SolritroStringSupport.internString("object_link_overhead");
            case 4:
                return SolritroStringSupport.internString("key_character_size");
            case 5:
                return SolritroStringSupport.internString("reuse_keys");
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
