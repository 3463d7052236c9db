/*
 * Holds the thread, size and depth of a step request, but filters events by thread alone. Size and
 * depth take part only in equality and in the text form.
 */
package ist.s3.debug.modifier;

import solriTro.lang.support.SolritroStringSupport;

import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.req.EventRequest;

public class StepEventModifier extends EventModifier {
	public int threadId;
	public int size;
	public int depth;
	
	public StepEventModifier(EventRequest request,int threadId,int size,int depth) {
		super(request);
		this.threadId=threadId;
		this.size= size;
		this.depth= depth;
	}
	
	@Override
	public boolean eventMatchesModifier(JDWPEvent e) {
		//TODO depth && size
		return e.threadId==threadId;
	}
	
	@Override
	public boolean isStepEventModifier() {
		return true;
	}
	
	@Override
	public boolean equals(EventModifier em) {
		if(em.isStepEventModifier()) {
			StepEventModifier sem= (StepEventModifier)em;
			// All three values must agree, so requests for the same thread with a different depth
			// are distinct.
			return (sem.threadId==threadId && 
				sem.size==size&&sem.depth==depth);
		}else return false;
	}
	
	public String toString() {
		return SolritroStringSupport.toStringAndFree(i2j_toString());
	}
	public solriTro.lang.String i2j_toString() {
		// For example, thread 3, size 0 and depth 1 produce "StepEventModifier[threadID=3 size=0
		// depth=1]".
		return new solriTro.lang.StringBuilder()
			.append(
				SolritroStringSupport.internString("StepEventModifier[threadID="))
			.append(threadId)
			.append(SolritroStringSupport.internString(" size="))
			.append(size)
			.append(SolritroStringSupport.internString(" depth="))
			.append(depth)
			.append(SolritroStringSupport.internString("]")).toStringAndFree();
	}

}
