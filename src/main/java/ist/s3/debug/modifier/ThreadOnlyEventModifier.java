/*
 * Accepts only events raised on the stored thread ID, and treats two such modifiers as equal when
 * their thread IDs match.
 */
package ist.s3.debug.modifier;

import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.req.EventRequest;

public class ThreadOnlyEventModifier extends EventModifier {
	public int threadId;
	
	public ThreadOnlyEventModifier(EventRequest request,int threadId) {
		super(request);
		this.threadId=threadId;
	}
	
	@Override
	public boolean eventMatchesModifier(JDWPEvent e) {
		// This is an exact thread ID comparison; an event from any other thread fails the whole
		// chain.
		return e.threadId==threadId;
	}
	
	@Override
	public boolean isThreadOnlyEventModifier() {
		return true;
	}
	
	@Override
	public boolean equals(EventModifier em) {
		if(em.isThreadOnlyEventModifier()) {
			ThreadOnlyEventModifier tem=(ThreadOnlyEventModifier)em;
			return tem.threadId==threadId;
		}else return false;
	}

}
