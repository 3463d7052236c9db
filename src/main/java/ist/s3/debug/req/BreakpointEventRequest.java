/*
 * Turns a debugger breakpoint request into a VM breakpoint. A location modifier resolves the class
 * loader and method for the instruction address and plants the breakpoint through S3.INSTANCE. A
 * thread modifier records the thread whose interpreter is passed along. If the thread arrives
 * after the location, the breakpoint is planted again with that thread's interpreter. The address
 * is kept in locationIndex so dispose can remove the breakpoint before the modifier chain is
 * disposed.
 */
package ist.s3.debug.req;

import solriTro.lang.Memories;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.debug.DebugInterface;
import ist.s3.debug.EventFilter;
import ist.s3.debug.modifier.LocationOnlyEventModifier;
import ist.s3.debug.modifier.ThreadOnlyEventModifier;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.proc.OpcodesConstantes;

public class BreakpointEventRequest extends EventRequest
{
	/**
	 * Stays 0 until a thread modifier arrives, so a location added first plants with the
	 * interpreter looked up for thread 0.
	 */
	private int threadId;
	/**
	 * -1 means no breakpoint address has been accepted yet.
	 */
	private long locationIndex=-1;

	public BreakpointEventRequest(EventFilter filter,int reqID ) {
		super(filter,reqID);
	}

	/*
	 * add a thread location to break
	 * @see ist.s3.debug.req.EventRequest#addThreadOnlyEventModifier(ist.s3.debug.modifier.ThreadOnlyEventModifier)
	 */

	public void addThreadOnlyEventModifier(ThreadOnlyEventModifier modifier){
		super.addThreadOnlyEventModifier(modifier);

		threadId=((ThreadOnlyEventModifier)modifier).threadId;

		// Only re-plant when a location was accepted earlier.
		if( locationIndex==-1 ) return;
		Interpretor gt=DebugInterface.getInterpretorFromThreadId(threadId);
		S3.INSTANCE.breakpointSetAt(locationIndex, gt);
	}



	/*
	 * add default location (not filtered by thread)
	 * @see ist.s3.debug.req.EventRequest#addLocationOnlyEventModifier(ist.s3.debug.modifier.LocationOnlyEventModifier)
	 */
	public void addLocationOnlyEventModifier(LocationOnlyEventModifier modifier){
		super.addLocationOnlyEventModifier(modifier);

		long ip=((LocationOnlyEventModifier)modifier).location.index;

		Loader loader=NativeInterface.getLoaderFromId( ((LocationOnlyEventModifier)modifier).location.classID);

		MethodInfo minfo=loader.methodInfoWithIp(ip);
		// An address inside no method of that loader leaves locationIndex at -1 and plants
		// nothing.
		if( minfo==null) return;

		locationIndex=ip;

		// déplacer au besoin le bp au début de la boucle s'il est au niveau du GOTO de fin de bloc
		Interpretor gt=DebugInterface.getInterpretorFromThreadId(threadId);

		// A goto that isLoop marks as a loop head gets its breakpoint moved to the goto's target.
		// The modifier's location is rewritten too, so later event matching and dispose use the
		// moved address.
		if(  Memories.intMemory[(int )ip>>2]==167 && isLoop(minfo, ip)  ){ // goto
			S3.INSTANCE.breakpointSetAt(S3Memories.securePtr(Memories.intMemory[(int )ip+4>>2]), gt);
			((LocationOnlyEventModifier)modifier).location.index=S3Memories.securePtr(Memories.intMemory[(int )ip+4>>2]);
			locationIndex=((LocationOnlyEventModifier)modifier).location.index;
		}else
			S3.INSTANCE.breakpointSetAt(ip, gt);
	}



	/**
	 * Scans from the goto's target to the method end, one 4-byte slot at a time, for a jump in the
	 * listed set whose target is the slot right after the goto.
	 */
	private boolean isLoop(MethodInfo minfo,long ip) {
		long end=minfo.addrEnd();

		long i=S3Memories.securePtr( Memories.intMemory[(int )ip+4>>2] );

		while(i<end){
			// sauts conditionnels internes revenant juste après le goto
			switch (Memories.intMemory[(int )i>>2]) {
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 269:
			case 271:
				// ip plus the goto's length in bytes is the address of the instruction following
				// the goto.
				if( Memories.intMemory[(int )i+4>>2]  == ip+OpcodesConstantes.internalOperandSize(167)*4 ){
					return true;
				}
				break;
			}
			i+=4;
		}

		return false;
	}


	/**
	 * The breakpoint is removed before the modifiers are released.
	 */
	public void dispose() {
		S3.INSTANCE.breakpointRemoveAt(locationIndex);
		super.dispose();
	}

}
