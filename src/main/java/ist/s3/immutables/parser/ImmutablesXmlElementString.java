/*
 * Describes a parsed string element with three attributes, id, value and private, stored as int
 * pointers into runtime memory, with 0 meaning unset. Rendering, freeing, optional flags and
 * attribute names all follow the order id, value, private, so index 2 refers to the same attribute
 * in both getOptionalAttributes and getAttributeNameAt.
 */
package ist.s3.immutables.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class ImmutablesXmlElementString extends ImmutablesXmlTag {	

	/**
	 * This field holds the id attribute's string pointer and is separate from the inherited tag id
	 * that the constructor passes to super; getAttributeValue and freeFields read only this one.
	 */
	public int id;
	public int idStart, idStop;
	public int value;
	public int valueStart, valueStop;
	public int _private;
	public int _privateStart, _privateStop;
	
	public ImmutablesXmlElementString(int id,int startPosition) {
		super(id,startPosition);
	}

	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("string");
	}

	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder iceteastringbuilder = new solriTro.lang.StringBuilder();
		if (id != 0) {
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("id = \""));
			// The array length sits in the int word 4 bytes before the pointer, and each char
			// occupies 2 bytes after it.
			int iceteaarraylength = Memories.intMemory[(id-4) >> 2];
			int i2j_index = -1;
			while (++i2j_index < iceteaarraylength) {
				iceteastringbuilder = iceteastringbuilder.append(Memories.getChar(id + i2j_index * 2));
			}
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("\" "));
		}
		if (value != 0) {
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("value = \""));
			int iceteaarraylength = Memories.intMemory[(value-4) >> 2];
			int i2j_index = -1;
			while (++i2j_index < iceteaarraylength) {
				iceteastringbuilder = iceteastringbuilder.append(Memories.getChar(value + i2j_index * 2));
			}
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("\" "));
		}
		if (_private != 0) {
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("_private = \""));
			int iceteaarraylength = Memories.intMemory[(_private-4) >> 2];
			int i2j_index = -1;
			while (++i2j_index < iceteaarraylength) {
				iceteastringbuilder = iceteastringbuilder.append(Memories.getChar(_private + i2j_index * 2));
			}
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("\" "));
		}
		// For example, with value set to a 2-char array and the other two attributes 0, the result
		// is `value = "xy" `.
		return iceteastringbuilder.toStringAndFree();
	}

	protected void freeFields() {
		// The frees run in the reverse of rendering order, and any attribute still at 0 is
		// skipped.
		if (_private!=0) SolritroRuntimeSupport.free(_private);
		if (value!=0) SolritroRuntimeSupport.free(value);
		if (id!=0) SolritroRuntimeSupport.free(id);
	}

   public int getOptionalAttributes()
   {
     // Only the third attribute, private, is flagged optional, so id and value are required.
     return SolritroRuntimeSupport.allocateArray(new boolean[] { false, false, true });
   }

   public solriTro.lang.String getAttributeNameAt(int index)
   {
     switch (index) {
       default :
         return SolritroStringSupport.internString("");

       case 0 :
         return SolritroStringSupport.internString("id");

       case 1 :
         return SolritroStringSupport.internString("value");

       case 2 :
         // The returned name is "private" even though the backing field is _private.
         return SolritroStringSupport.internString("private");
     }
   }
}
