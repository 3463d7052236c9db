/*
 * Describes a parsed element tag with three optional string attributes, type, name and ref, each
 * held as an int pointer into runtime memory, with 0 meaning absent. getAttributeValue renders the
 * attributes that are present as text, and freeFields releases them. getOptionalAttributes and
 * getAttributeNameAt use the same index order, 0 type, 1 name, 2 ref, so callers can pair each
 * flag with its attribute name.
 */
package ist.s3.immutables.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class ImmutablesXmlElementRefField extends ImmutablesXmlTag {

	public int ref;
	public int refStart, refStop;
	public int name;
	public int nameStart, nameStop;
	public int type;
	public int typeStart, typeStop;

	public ImmutablesXmlElementRefField(int id,int startPosition) {
		super(id,startPosition);
	}

	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("refField");
	}

	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder iceteastringbuilder = new solriTro.lang.StringBuilder();
		if (type != 0) {
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("type = \""));
			// The element count is read from the int word just before the array address, and the
			// characters then follow at a 2-byte stride from the address.
			int iceteaarraylength = Memories.intMemory[(type-4) >> 2];
			int i2j_index = -1;
			while (++i2j_index < iceteaarraylength) {
				iceteastringbuilder = iceteastringbuilder.append(Memories.getChar(type + i2j_index * 2));
			}
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("\" "));
		}
		if (name != 0) {
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("name = \""));
			int iceteaarraylength = Memories.intMemory[(name-4) >> 2];
			int i2j_index = -1;
			while (++i2j_index < iceteaarraylength) {
				iceteastringbuilder = iceteastringbuilder.append(Memories.getChar(name + i2j_index * 2));
			}
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("\" "));
		}
		if (ref != 0) {
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("ref = \""));
			int iceteaarraylength = Memories.intMemory[(ref-4) >> 2];
			int i2j_index = -1;
			while (++i2j_index < iceteaarraylength) {
				iceteastringbuilder = iceteastringbuilder.append(Memories.getChar(ref + i2j_index * 2));
			}
			iceteastringbuilder = iceteastringbuilder.append(SolritroStringSupport.internString("\" "));
		}
		// Each present attribute adds `key = "value" ` with a trailing space, in the order type,
		// name, ref; if every pointer is 0, the builder stays empty.
		return iceteastringbuilder.toStringAndFree();
	}

	protected void freeFields() {
		// Pointers that are 0 are skipped, so an attribute that was never set is never passed to
		// free.
		if (ref!=0) SolritroRuntimeSupport.free(ref);
		if (name!=0) SolritroRuntimeSupport.free(name);
		if (type!=0) SolritroRuntimeSupport.free(type);
	}

   public int getOptionalAttributes()
   {
     // Each flag marks whether the attribute at the same index in getAttributeNameAt is optional:
     // only type is flagged, while name and ref are not.
     return SolritroRuntimeSupport.allocateArray(new boolean[] { true, false, false });
   }

   public solriTro.lang.String getAttributeNameAt(int index)
   {
     switch (index) {
       default :
         // Any index outside 0 to 2, negative ones included, yields the interned empty string
         // instead of throwing.
         return SolritroStringSupport.internString("");

       case 0 :
         return SolritroStringSupport.internString("type");

       case 1 :
         return SolritroStringSupport.internString("name");

       case 2 :
         return SolritroStringSupport.internString("ref");
     }
   }
}
