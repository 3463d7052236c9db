/*
 * Holds one parsed elem tag whose single value attribute is stored as an address of
 * length-prefixed char data, with 0 meaning absent. getAttributeValue renders it, freeFields
 * releases it, and index 0 names it for the attribute queries.
 */
package ist.s3.immutables.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class ImmutablesXmlElementElem extends ImmutablesXmlTag
{
    
    /**
     * The id passed in is handed to the superclass only.
     */
    public ImmutablesXmlElementElem(int id, int startPosition) {
        super(id, startPosition);
    }
    
    
    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("elem");
    }


    public int valueStart;
    public int valueStop;
    public int value;

    @Override
    protected solriTro.lang.String getAttributeValue() {
        // Attribute values are addresses of char data; the char count is stored in the int just before it.
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
        if (value != 0) {
            sb = sb.append(SolritroStringSupport.internString("value = \""));
            // (value - 4) >> 2 converts the byte address to an int index; for value = 64 the count
            // is intMemory[15] and chars come from bytes 64, 66 and so on.
            int _length = Memories.intMemory[value - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(value + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        
        return sb.toStringAndFree();
    }

    @Override
    protected void freeFields() {
        if (value != 0) SolritroRuntimeSupport.free(value);
    }
    
    @Override
    public int getOptionalAttributes() {
        // One flag for index 0, false for value; a new array is allocated on each call.
        return SolritroRuntimeSupport.allocateArray(new boolean[] { false });
    }
    
    @Override
    public solriTro.lang.String getAttributeNameAt(int index) {
        switch (index) {
            case 0: return SolritroStringSupport.internString("value");
            
            // Every index but 0 gives the interned empty string.
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
