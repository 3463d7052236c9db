/*
 * Plans a debugger single step by planting temporary step breakpoints on the target thread's
 * interpreter, so execution stops at whichever one the thread reaches first. When the step
 * modifier is added, computeAndSetBreakpoint picks a strategy from the step size and depth.
 * Minimal steps over or into look at one instruction. A line step scans the current line for every
 * exit. A step out marks the return target plus the calls and throws of the whole method.
 * Instructions are 4-byte slots of VM memory whose jump operands hold absolute addresses. An
 * opcode of 202 means a breakpoint replaced the instruction, whose real opcode is read back from
 * the breakpoint.
 */
package ist.s3.debug.req;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.debug.DebugInterface;
import ist.s3.debug.EventFilter;
import ist.s3.debug.breakpoint.Breakpoint;
import ist.s3.debug.modifier.StepEventModifier;
import ist.s3.load.Classfile;
import ist.s3.load.MethodInfo;
import ist.s3.proc.Interpretor;
import ist.s3.proc.OpcodeMnemonics;
import ist.s3.proc.OpcodesConstantes;
import ist.s3.threads.S3Scheduler;

public class SingleStepEventRequest extends EventRequest implements OpcodeMnemonics{

	/**
	 * @param filter
	 * @param reqID
	 */
	public SingleStepEventRequest(EventFilter filter,int reqID) {
		super(filter,reqID);
	}


	public void addStepEventModifier(StepEventModifier modifier){
		super.addStepEventModifier(modifier);

		// The modifier is enqueued first, then its thread's interpreter is looked up and the steps
		// are planted immediately.
		Interpretor gt=DebugInterface.getInterpretorFromThreadId(modifier.threadId);

		computeAndSetBreakpoint(gt,modifier.size,modifier.depth);
	}



	/**
	 * si la requête considère le pas à faire, il est possible que le thread
	 * de débogage ne soit plus instancié (il a fini son exécution)
	 * @param gt le thread a parser
	 * @param size 
	 * @param depth
	 */
	private void computeAndSetBreakpoint(Interpretor gt,int size,int depth){
		// The running scheduler thread, used for exception handler lookup and for reading ip.
		Interpretor current_gt=S3Scheduler.currentThread();

		// The target thread may have finished, in which case nothing is planted.
		if(!DebugInterface.isAliveAndDebuggable(gt) ){
			return;
		}


		// Size and depth are recorded on the interpreter before any step is added. A size or depth
		// outside the cases below plants nothing more.
		gt.breakpointSetStepsSizeAndDepth(size,depth);


		if (size == 0) { // MIN
			switch (depth) {
			case 0: // INTO
				stepMinInto(current_gt,gt);
				break;
			case 1: // OVER
				stepMinOver(current_gt, gt);
				break;
			case 2: // OUT
				stepOut(current_gt, gt);
				break;

			}

		} else if (size == 1) { // LINE
			switch (depth) {
			case 2: // OUT
				stepOut(current_gt, gt);
				break;
			default:
				// INTO ou OVER
				stepLine(current_gt, gt, depth);
				break;
			}
		}

	}

	private long getLineNumberOfIp(long ip,int linetable){
		int ipIndex=getIndexOfIp(ip,linetable);
		return Memories.getLong(linetable+ (ipIndex+1)*8);
	}




	/**
	 * Code is taken to start 40 bytes after minfo.addr; any address before that or past addrEnd
	 * counts as outside.
	 */
	private boolean isOutsideMethod(long ip,MethodInfo minfo){
		return ip < (minfo.addr + 40) || ip > minfo.addrEnd();
	}

	

	/**
	 * The table holds (start ip, line) pairs as longs, and the word before it gives their total
	 * count. The loop stops on the last pair whose start is at most ip, or at index 0 when ip
	 * precedes every pair.
	 */
	private int getIndexOfIp(long ip,int linetable){
		int i=0,end=Memories.intMemory[linetable-4>>2]-2;
		while(i < end && ip >= Memories.getLong(linetable +(i+2)*8)){
			i+=2;
		}
		return i;
	}


	/**
	 * Returns the instruction length in bytes. A tableswitch with low 0 and high 2 has 3 targets,
	 * giving 4*(4+3)=28 bytes: opcode, default, low, high and the targets. A lookupswitch takes
	 * opcode, default, count and two slots per entry.
	 */
	private int getOffsetAfterOpcode(long ip, int opcode){
		int nb;

		if(opcode==170){ // tableswitch
			nb=Memories.intMemory[(int )ip+12>>2]-Memories.intMemory[(int )ip+8>>2] + 1 ;
			return  4*(4+nb);
		}

		if(opcode==171){ // lookupswitch
			return 4*(3+Memories.intMemory[(int )ip+8>>2]*2);
		}

		return OpcodesConstantes.internalOperandSize(opcode)*4;
	}




	/**
	 * Same loop-head test as the breakpoint request, with a wider jump set and the scan bounded
	 * before the handler area.
	 */
	private boolean isLoop(MethodInfo minfo,long ip) {
		long end=minfo.addrEnd();

		// The word at minfo.addr+16 is the handler area address; 0 means the method has none.
		int addrHandlers=Memories.intMemory[(int )minfo.addr+16>>2];
		if(addrHandlers!=0){ // alors des gotos peuvent être cachés juste après
			end=addrHandlers-4;
		}


		// Jump operands are read as unsigned 32-bit addresses.
		long i=Memories.intMemory[(int )ip+4>>2] & 0xffffffffL;

		while(i<end){
			// sauts conditionnels internes revenant juste après le goto
			switch (Memories.intMemory[(int )i>>2]) {
			case 227:
			case 228:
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
			case 272:
			case 273:
				if( (Memories.intMemory[(int )i+4>>2] & 0xffffffffL) == ip+OpcodesConstantes.internalOperandSize(167)*4 ){
					return true;
				}
				break;
			}
			i+=4;
		}

		return false;
	}


	/**
	 * Plants a step at ip, or at the goto's target when ip holds a loop-head goto, so the step
	 * stops at the loop condition.
	 */
	private void addStepOnPotentialGoto(Interpretor gt,long ip,MethodInfo minfo){
		if (Memories.intMemory[(int )ip>>2] == 167 && isLoop(minfo, ip)) { // goto
			// on s'arrête au premier opcode
			gt.breakpointAddStep((Memories.intMemory[(int )ip+4>>2] & 0xffffffffL));
		}else
			gt.breakpointAddStep(ip);
	}



	/**
	 * Single-instruction step that never enters calls; a call just steps to the next instruction.
	 */
	private void stepMinOver(Interpretor current_gt, Interpretor gt) {
		long ip=gt.ip;
		int opcode=Memories.intMemory[(int )ip>>2];
		// A planted breakpoint hides the real opcode, which is needed to pick the step target and
		// instruction length.
		if(opcode==202) //PB
			opcode=S3.INSTANCE.breakpointAt(ip).operandAtIp(ip);

		MethodInfo minfo=S3.INSTANCE.getMethodInfoWithIp(ip);

		// sauts : on calcule juste les sauts directs
		// autres : on ajoute juste le prochain opcode.
		long newIp;
		switch (opcode) {
		case 153:
		case 154:
		case 155:
		case 156:
		case 157:
		case 158:
		case 159:
		case 160:
		case 161:
		case 162:
		case 163:
		case 164:
		case 165:
		case 166:
		case 167:
		case 198:
		case 199:
		case 227:
		case 228:
		case 229:
		case 230:
		case 231:
		case 232:
		case 233:
		case 234:
		case 235:
		case 236:
		case 237:
		case 268:
		case 269:
		case 270:
		case 271:
		case 272:
		case 273:
			// saut "réel"
			newIp = Memories.intMemory[(int )ip+4>>2] & 0xffffffffL;
			// mais attention aux arrières...
			addStepOnPotentialGoto(gt,newIp,minfo);
			// The two unconditional jumps here cannot fall through, so only their target gets a
			// step.
			if(opcode!=167 && opcode!=237) // saut conditionnel : on ajoute aussi l'opcode suivant
				gt.breakpointAddStep(ip+OpcodesConstantes.internalOperandSize(opcode)*4);
			break;

		case 191: // athrow
			// The step goes to the handler that would catch the thrown object.
			long handler = gt.steps.OPathrow_handlerIp(current_gt, 1);
			gt.breakpointAddStep(handler);
			break;


		case 172:
		case 173:
		case 174:
		case 175:
		case 176:
		case 177:
			// The step goes to the caller instruction this return resumes at.
			gt.breakpointAddStep(gt.steps.OPreturn_nextIp(gt));
			break;

		default : gt.breakpointAddStep(ip+OpcodesConstantes.internalOperandSize(opcode)*4);
		}
	}



	/**
	 * Step out: the return target is always planted, and every call and throw in the whole method
	 * gets an unresolved step so other exits are caught as they happen.
	 */
	private void stepOut(Interpretor current_gt, Interpretor gt) {
		S3 vm = S3.INSTANCE;
		int opcode;
		gt.breakpointAddStep(gt.steps.OPreturn_nextIp(gt));

		long ip;

		// current_gt is the scheduler's current thread, so both branches read the same interpreter
		// when gt is running.
		if ((S3Scheduler.currentThread() == gt))
			ip = current_gt.ip;
		else
			ip = gt.ip;

		MethodInfo minfo=S3.INSTANCE.getMethodInfoWithIp(ip);

		// The walk covers the whole code range, not just the current position, since any later
		// call or throw may leave the method.
		long walkingIp = minfo.addr + 40;
		long stop = minfo.addrEnd();
		
		int addrHandlers=Memories.intMemory[(int )minfo.addr+16>>2];
		if(addrHandlers!=0){ // alors des gotos peuvent être cachés juste après
			stop=addrHandlers-4;
		}
		
		do {
			opcode = Memories.intMemory[(int )walkingIp>>2];

			if (opcode == 202) { // PB
				Breakpoint bp = vm.breakpointAt(walkingIp);
				opcode = bp.operandAtIp(walkingIp);
			}

			switch (opcode) {
			case 182:
			case 183:
			case 184:
			case 185:
				gt.breakpointAddUnresolvedStep(walkingIp,2);
			break;
			case 191: /* PB */
				gt.breakpointAddUnresolvedStep(walkingIp,3);
			break;
			default:
				break;
			}
			
			// Switch instructions are variable length, so the walk must use their real size to
			// stay aligned on opcodes.
			walkingIp += getOffsetAfterOpcode(walkingIp,opcode);
		} while (walkingIp < stop);

	}







	/**
	 * Single-instruction step that may enter calls.
	 */
	private void stepMinInto(Interpretor current_gt, Interpretor gt) {
		long ip=gt.ip;

		MethodInfo minfo=S3.INSTANCE.getMethodInfoWithIp(ip);

		long newIp = ip+4;
		int opcode=Memories.intMemory[(int )ip>>2];
		if(opcode==202) //PB
			opcode=S3.INSTANCE.breakpointAt(ip).operandAtIp(ip);

		int start;

		switch (opcode) {

		// si la méthode est native, on ajoute un step non résolu
		case 182:
		case 185:
			// The operand points at the callee's method data, whose first word holds access flags.
			// For these two opcodes only native callees get a step here.
			start=Memories.intMemory[(int )ip+4>>2];
			if( (Memories.intMemory[start>>2] & Classfile.AccNative)!=0 )
				gt.breakpointAddUnresolvedStep(ip, 1);
		break;
		case 183:
		case 184:
			start=Memories.intMemory[(int )ip+4>>2];
			if( (Memories.intMemory[start>>2] & Classfile.AccNative)!=0 )
				addStepOnPotentialGoto(gt,ip+OpcodesConstantes.internalOperandSize(opcode)*4,minfo);
			else
				gt.breakpointAddStep(start+40 & 0xffffffffL);
		break;

		/*
		 * peut lancer une exception sans étiquette, exemple arithmétique,
		 * ou autre
		 */
		case 191: /* PB */
			gt.breakpointAddStep(gt.steps.OPathrow_handlerIp(current_gt,0));
			break;

		case 172:
		case 173:
		case 174:
		case 175:
		case 176:
		case 177:
			gt.breakpointAddStep(gt.steps.OPreturn_nextIp(gt));
			break;
		default:
			// Any other instruction steps to the next one.
			newIp = ip+OpcodesConstantes.internalOperandSize(opcode)*4;
			addStepOnPotentialGoto(gt,newIp,minfo);
		}
	}



	/**
	 * Line step: plants a step at the next line's start, then scans the current line for jumps,
	 * switches, returns, calls and throws that leave it.
	 */
	private void stepLine(Interpretor current_gt, Interpretor gt, int depth) {


		// The line table is allocated in the thread's alloca area; this saved pointer frees it at
		// the end, so no return may skip the final free.
		int allocaPtr=SolritroRuntimeSupport.currentAllocaPtr();



		long ip;
		if ((S3Scheduler.currentThread() == gt))
			ip = current_gt.ip;
		else
			ip = gt.ip;



		MethodInfo minfo=S3.INSTANCE.getMethodInfoWithIp(ip);

		// Two longs per line entry.
		int end=2*minfo.getLineNumberTableLength();
		// pour chaque entrée (line/ip)
		int linetable=solritro.os.Thread.currentThread().allocateArray(end,8);

		minfo.initializeLineNumberTable(linetable);

		int ipIndex=getIndexOfIp(ip,linetable);

		long ipOfNextLine;
		// On the last line there is no next line to plant on; the scan is bounded by the handler
		// area, or by the method end plus one slot.
		if(ipIndex+2 >=end){ // on est sur la dernière ligne

			int addrHandlers=Memories.intMemory[(int )minfo.addr+16>>2];
			if(addrHandlers!=0){ // alors des gotos peuvent être cachés juste après
				ipOfNextLine=addrHandlers-4;
			}else{

				ipOfNextLine=minfo.addrEnd()+4;
			}

		}else{
			ipOfNextLine=Memories.getLong(linetable +(ipIndex+2)*8);
			// The next line's start gets a step, redirected if it is a loop-head goto.
			addStepOnPotentialGoto(gt,ipOfNextLine,minfo);
		}


		browseMethodAndSetSteps(current_gt,gt,minfo,ip,ipOfNextLine,linetable,depth);

		
		gt.steps.locations.i2j_toString();

		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}


	/**
	 * Walks each instruction from fromIp up to toIp, planting steps only where control can leave
	 * the current line. The do-while processes at least one instruction even when fromIp is not
	 * below toIp.
	 */
	private	void browseMethodAndSetSteps(Interpretor current_gt, Interpretor gt,MethodInfo minfo,long fromIp,long toIp,int linetable,int depth){


		long currentLineNumber=getLineNumberOfIp(fromIp,linetable);
		long walkingIp=fromIp;

		int opcode;
		long newIp;

		S3 vm = S3.INSTANCE;

		do{
			opcode=Memories.intMemory[(int )walkingIp>>2];

			if(opcode==202){ //PB
				Breakpoint bp=vm.breakpointAt(walkingIp);
				opcode=bp.operandAtIp(walkingIp);
			}

			switch (opcode) {

			// sauts conditionnels et goto
			case 153:
			case 154:
			case 155:
			case 156:
			case 157:
			case 158:
			case 159:
			case 160:
			case 161:
			case 162:
			case 163:
			case 164:
			case 165:
			case 166:
			case 167:
			case 198:
			case 199:
			case 227:
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 268:
			case 269:
			case 270:
			case 271:
			case 272:
			case 273:



				// on arrête le pas si la cible sort de la méthode ou de la ligne courante
				newIp = Memories.intMemory[(int )walkingIp+4>>2] & 0xffffffffL;

				// Jumps that stay in the method and on the same line need no step; the scan
				// reaches their target anyway.
				if( !( !isOutsideMethod(newIp, minfo) && getLineNumberOfIp(newIp, linetable) == currentLineNumber ) ){

					addStepOnPotentialGoto(gt,newIp,minfo);
				}
				break;

			case 170: // tableswitch
				long firstAddress;
				// si à frontière de mots
				if( (walkingIp & 3)==0 ){
					firstAddress=walkingIp+4;
				}else{
					firstAddress= (walkingIp + 4) & ~3L;
				}

				long iend=firstAddress+4; // [low]
				int toffset=Memories.intMemory[(int )iend>>2];
				iend+=4; // [high]
				int toffsetend=Memories.intMemory[(int )iend>>2];
				iend+=4;// 1er
				int ntable=	toffsetend - toffset+1;
				// Every switch target, default included, gets a step, with no line check.
				gt.breakpointAddStep(Memories.intMemory[(int )firstAddress>>2] & 0xffffffffL);

				// high-low+1 targets follow high; with low 2 and high 4 that is three.
				while(--ntable>=0){
					addStepOnPotentialGoto(gt, Memories.intMemory[(int )iend>>2] & 0xffffffffL,minfo);
					iend+=4; // [idx+4]
				}
				break;



			case 171: // lookupswitch

				if( (walkingIp & 3)==0 ){
					firstAddress=walkingIp+4;
				}else{
					firstAddress= (walkingIp + 4) & ~3L;
				}

				gt.breakpointAddStep(Memories.intMemory[(int )firstAddress>>2] & 0xffffffffL);

				// After the default comes the entry count, then the keys, then the targets, so the
				// first target is (2+count) slots past the default.
				ntable=Memories.intMemory[(int )firstAddress+4>>2];
				iend=firstAddress+(2+ntable)*4; // 1ère adresse de saut

				while(--ntable>=0){
					addStepOnPotentialGoto(gt,Memories.intMemory[(int )iend>>2]& 0xffffffffL,minfo);
					iend+=4;
				}
				break;





			case 172:
			case 173:
			case 174:
			case 175:
			case 176:
			case 177:
				newIp=gt.steps.OPreturn_nextIp(gt);

				// A return is a step target only when it resumes outside this method or on another
				// line.
				if( isOutsideMethod(newIp, minfo) || getLineNumberOfIp(newIp, linetable) != currentLineNumber ){
					gt.breakpointAddStep(newIp);
					break;
				}
				break;



			case 182:
			case 185:

				// Stepping into (depth 0) asks for resolution kind 1, otherwise kind 2. Both are
				// resolved later by the interpreter.
				if(depth==0)
					gt.breakpointAddUnresolvedStep(walkingIp,1);
				else
					gt.breakpointAddUnresolvedStep(walkingIp,2);
				break;

			case 183:
			case 184:
				if(depth==0){
					newIp=Memories.intMemory[(int )walkingIp+4>>2] & 0xffffffffL;	
					// A native callee cannot be stepped into; with verbosity level 6 this is
					// reported and the instruction gets no step.
					if( (Memories.intMemory[(int )newIp>>2] & Classfile.AccNative)!=0 ){
						if( S3OptionsManager.verbose(6)) {
							S3Messages.print(SolritroStringSupport.internString("Unable to step into native method "));
							S3Messages.print(newIp);
							S3Messages.println();
						}
					}else{
						newIp+=40;
						// Past the callee's 40-byte header, the entry address is planted unless it
						// falls inside this method on the current line.
						if( ! ( !isOutsideMethod(newIp, minfo) && getLineNumberOfIp(newIp, linetable) == currentLineNumber )  ){
							gt.breakpointAddStep(newIp);
						}
					}
				}
				break;



			case 191: /* PB */


				// A throw's destination is only known at run time, so it is left to the
				// interpreter as an unresolved step of kind 3.
				gt.breakpointAddUnresolvedStep(walkingIp,3);
				break;


			default:
				break;
			}

			// Variable-length switches advance by their full size so the next read lands on an
			// opcode.
			walkingIp += getOffsetAfterOpcode(walkingIp,opcode);
		} while (walkingIp < toIp);
	} // browse


	public void dispose() {
		super.dispose();
	}

	

}
