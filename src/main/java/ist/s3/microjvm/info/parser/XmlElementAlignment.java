/*
 * Represents the element named alignment, which has one optional size attribute held as the native
 * address of a char array, with zero meaning the attribute is absent. getAttributeValue renders a
 * set value as size = "value" followed by a space, and freeFields releases that native array.
 * getOptionalAttributes and getAttributeNameAt both describe the single attribute at index 0.
 */
package ist.s3.microjvm.info.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementAlignment extends XmlTag {

    /**
     * Zero means unset; any non-zero value is read as an address by getAttributeValue and handed
     * to free by freeFields.
     */
    public int size;
    public int sizeStart;
    public int sizeStop;

    public XmlElementAlignment(int id, int startPosition) {
        super(id, startPosition);
    }

    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("alignment");
    }

    @Override
    protected solriTro.lang.String getAttributeValue() {
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
        // attribute values are char arrays in native memory; the length is stored in the word before the data
        if (size != 0) {
            sb = sb.append(SolritroStringSupport.internString("size = \""));
            // Subtraction binds before the shift, so (size - 4) >> 2 turns the byte address of the
            // length word into an int index: data at byte 1000 takes its length from
            // intMemory[249].
            int _length = Memories.intMemory[size - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(size + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        return sb.toStringAndFree();
    }

    @Override
    protected void freeFields() {
        if (size != 0) {
            SolritroRuntimeSupport.free(size);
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
                return SolritroStringSupport.internString("size");
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
