/*
 * Lets an event request match only the events at one location; the modifier owns that location and
 * frees it in dispose.
 */
package ist.s3.debug.modifier;

import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.req.EventRequest;

import jdwp.Location;

public class LocationOnlyEventModifier extends EventModifier {
	public Location location;
	
	public LocationOnlyEventModifier(EventRequest request,Location location) {
		super(request);
		this.location=location;
	}
	
	@Override
	public boolean eventMatchesModifier(JDWPEvent e) {
		return e.getLocation().equals(location);
	}
	
	@Override
	public boolean isLocationOnlyEventModifier() {
		return true;
	}
	
	@Override
	public boolean equals(EventModifier em) {
		// Only a modifier that reports itself as location-only is cast and compared by location;
		// any other one gives false.
		if(em.isLocationOnlyEventModifier()) {
			LocationOnlyEventModifier lem=
				(LocationOnlyEventModifier)em;
			return lem.location.equals(location);
		}else
			return false;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		location.i2j_free();
	}

}
