/*
 * Restricts events to one reference type and all of its subtypes, identified by a type ID. For
 * class-prepare requests it reports the named class straight away if it is already known.
 */
package ist.s3.debug.modifier;

import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.req.ClassPrepareEventRequest;
import ist.s3.debug.req.EventRequest;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

public class ClassOnlyEventModifier extends EventModifier {

	private int clID;
	
	public ClassOnlyEventModifier(EventRequest request,int clID) {
		super(request);
		this.clID= clID;
	}

	@Override
	public boolean eventMatchesModifier(JDWPEvent e) {
		// matches the class itself or any of its subtypes
		int superTypeID=clID;
		int subTypeID=e.getRefTypeID();
		// Equal IDs match without looking up either type.
		if(superTypeID==subTypeID) {
			return true;
		}else {
			Type superType=
				NativeInterface.getTypeFromId(superTypeID);
			Type subType=
				NativeInterface.getTypeFromId(subTypeID);
			// Otherwise, the event's type must be castable to the stored type.
			return subType.checkcast(superType);
		}
	}
	
	@Override
	public boolean replyClassPrepareEventRequest(ClassPrepareEventRequest cper) {
		Type jt=NativeInterface.getTypeFromIdOrNull(clID);
		// A type ID that is not known yet cannot be reported, so the reply is false.
		if(jt==null) return false;
		Interpretor thread=
				jt.initializerThread;
			if(thread==null) {
				// With no initializer thread, the event is attributed to the current thread.
				thread=S3Scheduler.currentThread();
			}
			debugIface.eventFilter.produceClassPrepareEvent(
				jt.getJdwpStatus(),
				thread,jt.getJdwpTypeTag(),jt.id,jt.name);
			super.replyClassPrepareEventRequest(cper);
			return true;
	}
	
	@Override
	public boolean isClassOnlyEventModifier() {
		return true;
	}

	@Override
	public boolean equals(EventModifier em) {
		if(em.isClassOnlyEventModifier()) {
			ClassOnlyEventModifier cem=
				(ClassOnlyEventModifier)em;
			return cem.clID==clID;
		}else return false;
	}

	

}
