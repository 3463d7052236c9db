/*
 * A modifier that holds a count and accepts every event itself.
 */
package ist.s3.debug.modifier;

import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.req.EventRequest;

public class CountEventModifier extends EventModifier {
	public int count;
	
	public CountEventModifier(EventRequest request,int count) {
		super(request);
		// Counts below 1, including 0 and negatives, are raised to 1.
		if(count<1) {
			this.count=1;
		}else {
			this.count=count;
		}
	}
	
	@Override
	public boolean eventMatchesModifier(JDWPEvent e) {
		// Never rejects an event; the count field is not read or changed here.
		return true;
	}
	
	@Override
	public boolean isCountEventModifier() {
		return true;
	}
	
	@Override
	public boolean equals(EventModifier em) {
		if(em.isCountEventModifier()) {
			CountEventModifier cem=
				(CountEventModifier)em;
			return (cem.count==count);
		}
		return false;
	}
	
	

}
