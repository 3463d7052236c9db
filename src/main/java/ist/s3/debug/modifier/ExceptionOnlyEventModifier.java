/*
 * Filters exception events by the exception's type, or any subtype, and by whether the exception
 * was caught. A type ID of 0 accepts any exception type. The object is found by resolving the
 * event's handle and reading the type ID from the object header.
 */
package ist.s3.debug.modifier;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.debug.DebugInterface;
import ist.s3.debug.event.ExceptionEvent;
import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.req.EventRequest;
import ist.s3.load.Type;
import ist.s3.proc.NativeInterface;

public class ExceptionOnlyEventModifier extends EventModifier {
	/**
	 * When set, matches exceptions that were not caught.
	 */
	private boolean uncaught;
	/**
	 * When set, matches caught exceptions; with both flags clear, no event matches.
	 */
	private boolean caught;
	private int refTypeID;
	
	public ExceptionOnlyEventModifier(EventRequest request,
		int refTypeID,boolean caught,boolean uncaught) {
		super(request);
		this.refTypeID= refTypeID;
		this.caught=caught;
		this.uncaught=uncaught;
	}

	@Override
	public boolean eventMatchesModifier(JDWPEvent e) {
		ExceptionEvent event= (ExceptionEvent)e;
		
		int handleIndex= DebugInterface.getObjectIndexAtHandle(event.exceptionObjectID);
		// A handle that does not resolve gives a negative index, and the event is rejected.
		if(handleIndex<0) return false;
		int exceptionObject= DebugInterface.getObjectAtIndex(handleIndex);
		// type id is stored in the object header
		int exTypeID= Memories.intMemory[exceptionObject+4>>2];
		// For example, caught=true and uncaught=false accept only events whose caught flag is set,
		// and both true accept either kind.
		if(refTypeID==0 || exTypeID==refTypeID) {
			return (caught&&uncaught)
				||(caught&&event.caught)
				||(uncaught&&!event.caught);
		}else {
			Type exType= NativeInterface.getTypeFromId(exTypeID);
			Type refType= NativeInterface.getTypeFromId(refTypeID);
			
			// The subtype test runs first, and the caught filter is checked only when it passes.
			return (exType.checkcast(refType))
				&&((caught&&uncaught)
				||(caught&&event.caught)
				||(uncaught&&!event.caught));

		}
	}
	
	@Override
	public boolean isExceptionOnlyEventModifier() {
		return true;
	}
	
	@Override
	public boolean equals(EventModifier em) {
		if(em.isExceptionOnlyEventModifier()) {
			ExceptionOnlyEventModifier eem=
				(ExceptionOnlyEventModifier)em;
			return eem.refTypeID==refTypeID &&
				eem.caught==caught&&eem.uncaught==uncaught;
		}else return false;
	}
	
	public String toString() {
		return SolritroStringSupport.toStringAndFree(i2j_toString());
	}
	
	public solriTro.lang.String i2j_toString() {
		int name= NativeInterface.getTypeName(refTypeID);
		// An unknown type name yields a fixed text and skips the builder, so no name buffer needs
		// to be freed on this path.
		if(name==0) return new solriTro.lang.String(SolritroStringSupport.internString("UNKNOWN TYPE"));
		solriTro.lang.StringBuilder sb= new solriTro.lang.StringBuilder();
		sb.append(
			SolritroStringSupport.internString("ExceptionOnlyModifier typeID="));
		sb.append(refTypeID)
			.append(SolritroStringSupport.internString("("))
			.append___3B(name)
			.append( SolritroStringSupport.internString(") caught="));
		sb.append(caught);
		sb.append(SolritroStringSupport.internString(" uncaught="));
		sb.append(uncaught);
		sb.append(SolritroStringSupport.internString("\n"));
		// The name buffer is freed only after its bytes have been appended.
		SolritroRuntimeSupport.free(name);
		return sb.toStringAndFree();
	}

}
