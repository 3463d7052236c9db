package ist.s3.debug.modifier;

import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.req.EventRequest;

/**
 * Accepts only events whose object ID equals the stored one.
 */
public class InstanceOnlyEventModifier extends EventModifier {
	private int objID;
	
	public InstanceOnlyEventModifier(EventRequest request,int objID) {
		super(request);
		this.objID=objID;
	}

	@Override
	public boolean eventMatchesModifier(JDWPEvent e) {
		// This is a plain ID comparison, with no type or identity lookup.
		return e.getObjID()==objID;
	}
	
	@Override
	public boolean isInstanceOnlyEventModifier() {
		return true;
	}
	
	@Override
	public boolean equals(EventModifier em) {
		if(em.isInstanceOnlyEventModifier()) {
			InstanceOnlyEventModifier iem=(InstanceOnlyEventModifier) em;
			// Equal when both restrict to the same object ID.
			return iem.objID==objID;
		}else return false;
	}
	

}
