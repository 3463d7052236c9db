/*
 * Filters debug events by matching the event's class name against a stored character pattern,
 * either as a prefix, a suffix or the whole name, and can invert the result to act as an
 * exclusion. The pattern is a character buffer addressed through Memories, with its length held as
 * an int four bytes before the first char and chars at a two-byte stride. The modifier owns that
 * buffer and frees it in dispose. For a class-prepare request it can also report an already known
 * class at once, when the pattern names one class.
 */
package ist.s3.debug.modifier;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.req.ClassPrepareEventRequest;
import ist.s3.debug.req.EventRequest;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.tools.ArrayOfChars;

public class ClassMatchOrExcludeEventModifier extends EventModifier {
	/**
	 * When true, the match result is negated, so classes matching the pattern are filtered out.
	 */
	private boolean excludes;
	private int mode;
	private int pattern;
	
	public static final int STARTSWITH= 2;
	public static final int ENDSWITH= 1;
	public static final int EXACT= 0;
	
	public ClassMatchOrExcludeEventModifier(EventRequest request,int patternMode,int pattern,char[] patternChars,boolean excludes) {
		super(request);
		this.pattern= pattern;
		this.mode= patternMode;
		this.excludes= excludes;
	}

	@Override
	public boolean eventMatchesModifier(JDWPEvent e) {
		// The name is an allocated buffer, freed right after matching; for example, with pattern
		// "java." in STARTSWITH mode, "java.lang.String" matches, and with excludes set the event
		// is rejected.
		int clName= NativeInterface.getPublicTypeName(e.getRefTypeID());
		boolean match= match(clName,pattern,mode);
		SolritroRuntimeSupport.free(clName);
		return excludes?!match:match;
	}
	
	private static boolean match(int className,int pattern,int mode) {
		switch(mode) {
			case STARTSWITH:
				return ArrayOfChars.startsWith(className,pattern);
			case ENDSWITH:
				return ArrayOfChars.endsWith(className,pattern);
			default:
				// EXACT and any unknown mode
				return ArrayOfChars.isSubArray(className,pattern)
					==0;
		}
	}

	//instance of
	@Override
	public boolean isClassMatchOrExcludeEventModifier() {
		return true;
	}
	
	@Override
	public boolean replyClassPrepareEventRequest(ClassPrepareEventRequest cper) {
		if(excludes)return false;
		int chars=pattern;
		// Reads the char count stored just before the pattern's first char.
		int length=Memories.intMemory[chars-4>>2];
		// only patterns without a leading or trailing wildcard name a single class
		if(
			length>=0 && Memories.getChar(chars+0)!='*' && 
		    Memories.getChar(chars+(length-1)*2)!='*') {
			
			// The slash form is used for the symbol lookup that follows.
			ArrayOfChars.hardReplace(chars,'.','/');
			int ptr= S3.INSTANCE.symbols.getCharArrayIndex___3CII(
				chars,0,Memories.intMemory[chars-4>>2]);
			// Looks the class up without loading it; an unknown class ends the reply with false.
			Type jt=NativeInterface.findClass(ptr,false);
			if(jt==null) return false;
			
			Interpretor thread=
				jt.initializerThread;
			if(thread==null) {
				//Load Type & Create initialize thread 
				NativeInterface.findClass(ptr,true);
			}else {
				// The class already has an initializer thread, so the prepare event is produced
				// now for that thread.
				debugIface.eventFilter.produceClassPrepareEvent(
					jt.getJdwpStatus(),
					thread,jt.getJdwpTypeTag(),jt.id,jt.name);
			}
			// Passes the request on to the rest of the chain; the result is true whether or not an
			// event was produced here.
			super.replyClassPrepareEventRequest(cper);
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(EventModifier em) {
		if(em.isClassMatchOrExcludeEventModifier()) {
			ClassMatchOrExcludeEventModifier cem=
			(ClassMatchOrExcludeEventModifier)em;
			// Two modifiers are equal when their exclusion flags agree and isSubArray returns 0
			// for their patterns; the mode is not compared.
			return cem.excludes==excludes &&
				ArrayOfChars.isSubArray(cem.pattern, pattern)==0;
		}else return false;
	}
	
	public String toString() {
		return SolritroStringSupport.toStringAndFree(i2j_toString());
	}
	
	public solriTro.lang.String i2j_toString() {
		solriTro.lang.StringBuilder sb=new solriTro.lang.StringBuilder();
		sb.append(SolritroStringSupport.internString("ClassMatchOrExcludeModifier: pattern="));
		int pattern=this.pattern;
		int length=Memories.intMemory[pattern-4>>2];
		// Copies the pattern one char at a time, stepping two bytes per char.
		for(int i=0;i<length;i++) {
			sb.append(Memories.getChar(pattern+i*2));
		}
		sb.append(
			SolritroStringSupport.internString(" excludes=")
		).append(excludes);
		return sb.toStringAndFree();
	}
	
	public void dispose() {
		super.dispose();
		// The chain is disposed before the pattern buffer is freed.
		SolritroRuntimeSupport.free(pattern);
	}
	
}
