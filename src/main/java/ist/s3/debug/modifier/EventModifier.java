/*
 * Base of a singly linked chain of event filters hung off a request. Matching walks the chain and
 * requires every link to accept. Disposal and class-prepare replies are also passed down the
 * chain.
 */
package ist.s3.debug.modifier;

import ist.s3.debug.DebugInterface;
import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.req.ClassPrepareEventRequest;
import ist.s3.debug.req.EventRequest;

public abstract class EventModifier extends solriTro.lang.Object {
	public EventModifier next;

	protected DebugInterface debugIface;
	
	public byte __solritro__id__;
	
	public EventModifier(EventRequest request) {
		// Each modifier caches the debug interface of the request's filter at construction.
		debugIface=request.filter.debugIface;
	}
	
	public void addEventModifier(EventModifier e) {
		// Appends at the tail recursively, so modifiers keep the order in which they were added.
		if(next==null) next=e;
		else next.addEventModifier(e);
	}
	
	public final boolean eventMatchesTree(JDWPEvent e) {
		// Short-circuits: the first link that rejects stops the walk, and later links are not
		// evaluated.
		return eventMatchesModifier(e) &&
			(next==null||next.eventMatchesTree(e));
	}
	
	public abstract boolean eventMatchesModifier(JDWPEvent e);
	
	public void dispose() {
		if(next!=null) {
			next.dispose();
			// Unlinks after disposing, so a second dispose call does not reach the same successor
			// again.
			next=null;
		}
	}
		
	public boolean replyClassPrepareEventRequest(ClassPrepareEventRequest cper) {
		// The default defers to the next link, and the end of the chain answers false.
		return next==null?false:next.replyClassPrepareEventRequest(cper);
	}
	
	public abstract boolean equals(EventModifier em);
	
	/**
	 * These type tests let equals check the kind of the other modifier before casting it.
	 */
	public boolean isCountEventModifier() { return false;}
	public boolean isClassOnlyEventModifier() { return false;}
	public boolean isClassMatchOrExcludeEventModifier() { return false;}
	public boolean isExceptionOnlyEventModifier() { return false;}
	public boolean isFieldOnlyEventModifier() { return false;}
	public boolean isInstanceOnlyEventModifier() { return false;}
	public boolean isLocationOnlyEventModifier() { return false;}
	public boolean isStepEventModifier() { return false;}
	public boolean isThreadOnlyEventModifier() { return false;}

}
