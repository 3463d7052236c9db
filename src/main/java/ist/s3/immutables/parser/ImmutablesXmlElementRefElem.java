/*
 * Holds one parsed refElem tag with a single ref attribute, stored as an address of
 * length-prefixed char data and absent when 0. getAttributeValue renders it, freeFields releases
 * it, and index 0 names it for the attribute queries.
 */
package ist.s3.immutables.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class ImmutablesXmlElementRefElem extends ImmutablesXmlTag
{
    
    /**
     * The id argument is passed only to the superclass.
     */
    public ImmutablesXmlElementRefElem(int id, int startPosition) {
        super(id, startPosition);
    }
    
    
    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("refElem");
    }


    public int refStart;
    public int refStop;
    public int ref;

    @Override
    protected solriTro.lang.String getAttributeValue() {
        // Attribute values are addresses of char data; the char count is stored in the int just before it.
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
        if (ref != 0) {
            sb = sb.append(SolritroStringSupport.internString("ref = \""));
            // (ref - 4) >> 2 gives the int holding the char count; for ref = 32 that is
            // intMemory[7], and chars are read from bytes 32, 34 and so on.
            int _length = Memories.intMemory[ref - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(ref + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        
        return sb.toStringAndFree();
    }

    @Override
    protected void freeFields() {
        if (ref != 0) SolritroRuntimeSupport.free(ref);
    }
    
    @Override
    public int getOptionalAttributes() {
        // One false flag for ref at index 0, newly allocated per call.
        return SolritroRuntimeSupport.allocateArray(new boolean[] { false });
    }
    
    @Override
    public solriTro.lang.String getAttributeNameAt(int index) {
        switch (index) {
            case 0: return SolritroStringSupport.internString("ref");
            
            // Every index except 0 returns the interned empty string.
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
