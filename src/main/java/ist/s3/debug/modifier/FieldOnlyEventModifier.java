/*
 * Accepts only events whose field ID and reference type ID both equal the stored pair exactly;
 * subtypes are not considered.
 */
package ist.s3.debug.modifier;

import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.req.EventRequest;

public class FieldOnlyEventModifier extends EventModifier {
	private int fieldID;
	private int refTypeID;
	
	public FieldOnlyEventModifier(EventRequest request,
		int refTypeID,int fieldID) {
		super(request);
		this.refTypeID= refTypeID;
		this.fieldID=fieldID;
	}
	
	@Override
	public boolean eventMatchesModifier(JDWPEvent e) {
		// Both IDs must match; the same field ID on another type is rejected.
		return e.getFieldID()==fieldID && e.getRefTypeID()==refTypeID;
	}
	
	@Override
	public boolean isFieldOnlyEventModifier() {
		return true;
	}
	
	@Override
	public boolean equals(EventModifier em) {
		if(em.isFieldOnlyEventModifier()) {
			FieldOnlyEventModifier fem=
				(FieldOnlyEventModifier)em;
			return fem.refTypeID==refTypeID && fem.fieldID==fieldID;
		}else
			return false;
	}

}
