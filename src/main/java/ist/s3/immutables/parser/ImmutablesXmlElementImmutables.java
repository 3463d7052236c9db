/*
 * Holds one parsed immutables tag with a single name attribute, stored as an address of
 * length-prefixed char data and treated as absent when 0. getAttributeValue renders it, freeFields
 * releases it, and index 0 describes it to the attribute queries.
 */
package ist.s3.immutables.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class ImmutablesXmlElementImmutables extends ImmutablesXmlTag
{
    
    /**
     * The id argument is forwarded to the superclass only.
     */
    public ImmutablesXmlElementImmutables(int id, int startPosition) {
        super(id, startPosition);
    }
    
    
    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("immutables");
    }


    public int nameStart;
    public int nameStop;
    public int name;

    @Override
    protected solriTro.lang.String getAttributeValue() {
        // Attribute values are addresses of char data; the char count is stored in the int just before it.
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
        if (name != 0) {
            sb = sb.append(SolritroStringSupport.internString("name = \""));
            // (name - 4) >> 2 turns the byte address into an int index; for name = 12 the count is
            // intMemory[2], and chars come from bytes 12, 14 and so on.
            int _length = Memories.intMemory[name - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(name + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        
        return sb.toStringAndFree();
    }

    @Override
    protected void freeFields() {
        if (name != 0) SolritroRuntimeSupport.free(name);
    }
    
    @Override
    public int getOptionalAttributes() {
        // One flag, true, for name at index 0; each call allocates a new array.
        return SolritroRuntimeSupport.allocateArray(new boolean[] { true });
    }
    
    @Override
    public solriTro.lang.String getAttributeNameAt(int index) {
        switch (index) {
            case 0: return SolritroStringSupport.internString("name");
            
            // Every index except 0 returns the interned empty string.
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
