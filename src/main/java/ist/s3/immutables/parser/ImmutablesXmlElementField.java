/*
 * Holds one parsed field tag with three attributes, type, name and value, each an address of
 * length-prefixed char data and absent when 0. getAttributeValue writes the present attributes in
 * declaration order as name = "value" pairs, and freeFields returns their memory.
 * getOptionalAttributes and getAttributeNameAt index the attributes in the same order: type 0,
 * name 1, value 2.
 */
package ist.s3.immutables.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class ImmutablesXmlElementField extends ImmutablesXmlTag
{
    
    /**
     * The id argument is passed to the superclass; this class has no id field of its own.
     */
    public ImmutablesXmlElementField(int id, int startPosition) {
        super(id, startPosition);
    }
    
    
    @Override
    public solriTro.lang.String getName() {
        return SolritroStringSupport.internString("field");
    }


    /**
     * The Start/Stop pairs are not read in this class; rendering and freeing use only the address
     * fields.
     */
    public int typeStart;
    public int typeStop;
    public int type;

    public int nameStart;
    public int nameStop;
    public int name;

    public int valueStart;
    public int valueStop;
    public int value;

    @Override
    protected solriTro.lang.String getAttributeValue() {
        // Attribute values are addresses of char data; the char count is stored in the int just before it.
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
        if (type != 0) {
            sb = sb.append(SolritroStringSupport.internString("type = \""));
            // Subtraction happens before the shift: (type - 4) >> 2. With type = 40 the count
            // comes from intMemory[9], and char i from byte 40 + 2 * i.
            int _length = Memories.intMemory[type - 4 >> 2];
            // The pre-increment from -1 gives exactly _length passes; a zero count still writes
            // type = "".
            int i = -1;
            while (++i < _length) {
                sb = sb.append(Memories.getChar(type + i * 2));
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
        if (value != 0) {
            sb = sb.append(SolritroStringSupport.internString("value = \""));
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
        // Frees in reverse declaration order, skipping zero addresses; the fields keep their
        // values after the call.
        if (value != 0) SolritroRuntimeSupport.free(value);
        if (name != 0) SolritroRuntimeSupport.free(name);
        if (type != 0) SolritroRuntimeSupport.free(type);
    }
    
    @Override
    public int getOptionalAttributes() {
        // Flag i matches getAttributeNameAt(i), so only type is true; a new array is allocated per
        // call.
        return SolritroRuntimeSupport.allocateArray(new boolean[] { true, false, false });
    }
    
    @Override
    public solriTro.lang.String getAttributeNameAt(int index) {
        switch (index) {
            case 0: return SolritroStringSupport.internString("type");
            case 1: return SolritroStringSupport.internString("name");
            case 2: return SolritroStringSupport.internString("value");
            
            // Indices outside 0 to 2 yield the interned empty string.
            default:
                return SolritroStringSupport.internString("");
        }
    }
}
