/*
 * Class-prepare event request that, once completed, reports itself through the inherited root
 * modifier.
 */
package ist.s3.debug.req;

import ist.s3.debug.EventFilter;

public class ClassPrepareEventRequest extends EventRequest {

	public ClassPrepareEventRequest(EventFilter filter, int reqID) {
		super(filter, reqID);
	}

	public void eventRequestCompleted() {
		super.eventRequestCompleted();
		// With no root modifier attached, completion notifies no one.
		if (rootModifier != null) rootModifier.replyClassPrepareEventRequest(this);
	}

}
