/*
 * Holds one parsed objectAlias tag with three attributes, id, object and private, each stored as
 * an address of length-prefixed char data and absent when 0. getAttributeValue emits the present
 * attributes in declaration order as name = "value" pairs, and freeFields releases them.
 * getOptionalAttributes and getAttributeNameAt share the index order id 0, object 1, private 2.
 */
package ist.s3.immutables.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class ImmutablesXmlElementObjectAlias extends ImmutablesXmlTag
{
    
    /**
     * The constructor's id argument goes to the superclass only; the id field stays 0 here.
     */
    public ImmutablesXmlElementObjectAlias(int id, int startPosition) {
        super(id, startPosition);
    }
    
    
    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("objectAlias");
    }


    /**
     * The Start/Stop pairs are not read in this class.
     */
    public int idStart;
    public int idStop;
    public int id;

    public int objectStart;
    public int objectStop;
    public int object;

    public int _privateStart;
    public int _privateStop;
    public int _private;

    @Override
    protected solriTro.lang.String getAttributeValue() {
        // Attribute values are addresses of char data; the char count is stored in the int just before it.
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
        if (id != 0) {
            sb = sb.append(SolritroStringSupport.internString("id = \""));
            // Evaluated as (id - 4) >> 2; for id = 160 the count is intMemory[39], and a count of
            // 3 reads bytes 160, 162 and 164.
            int _length = Memories.intMemory[id - 4 >> 2];
            // The pre-increment from -1 runs the body _length times; with a zero count only the
            // quotes are written.
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(id + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        if (object != 0) {
            sb = sb.append(SolritroStringSupport.internString("object = \""));
            int _length = Memories.intMemory[object - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(object + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        // Printed under the field name _private, while index 2 is reported as private.
        if (_private != 0) {
            sb = sb.append(SolritroStringSupport.internString("_private = \""));
            int _length = Memories.intMemory[_private - 4 >> 2];
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(_private + i * 2));
            }
            sb = sb.append(SolritroStringSupport.internString("\" "));
        }
        
        return sb.toStringAndFree();
    }

    @Override
    protected void freeFields() {
        // Frees in reverse declaration order, skipping zero addresses; the field values remain
        // afterwards.
        if (_private != 0) SolritroRuntimeSupport.free(_private);
        if (object != 0) SolritroRuntimeSupport.free(object);
        if (id != 0) SolritroRuntimeSupport.free(id);
    }
    
    @Override
    public int getOptionalAttributes() {
        // Only private, at index 2, is flagged true; a fresh array is allocated on every call.
        return SolritroRuntimeSupport.allocateArray(new boolean[] { false, false, true });
    }
    
    @Override
    public solriTro.lang.String getAttributeNameAt(int index) {
        switch (index) {
            case 0: return SolritroStringSupport.internString("id");
            case 1: return SolritroStringSupport.internString("object");
            case 2: return SolritroStringSupport.internString("private");
            
            // Indices outside 0 to 2 yield the interned empty string.
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
