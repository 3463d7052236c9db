/*
 * Translates one method's JVM bytecode into 32-bit words written into its method area, starting 40
 * bytes past the method address. Constant-pool references to types, fields and methods are
 * resolved along the way. transferBytecodesFrom drives the scan: each opcode becomes an opcode
 * word plus operand words, and branch offsets become absolute addresses through internalBranch and
 * internalBranchIP. Pool operands go through resolveType5431, resolveField5432, resolveMethod5433
 * and resolveMethod5434, which report failure by throwing a Java error on the interpretor. The
 * scan also records whether each local holds references or basetype values, and gives a local used
 * both ways a split place numbered from maxLocals upward. Afterwards the handler table is
 * appended, local reference bitmaps are built, and split and referenceness tables are copied to
 * arrays on the MethodInfo.
 */
package ist.s3.proc;

import ist.s3.FatalError;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.load.Classfile;
import ist.s3.load.FieldInfo;
import ist.s3.load.Interface;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.MethodInfoSP;
import ist.s3.load.Type;
import ist.s3.symbols.SymbolsTable;
import ist.tools.Search;

/**
 * Holds the interpretor it works for together with that interpretor's loader and symbol table,
 * which the resolvers use to read names and raise linkage errors.
 */
public class TransfertByteCodeHelper extends solriTro.lang.Object implements OpcodeMnemonics {

	/**
	 * Converts interned name handles to lengths and char arrays for error messages, and is passed
	 * to getUtf8PointedBy to read constant-pool names.
	 */
	private SymbolsTable symbols;
	/**
	 * Errors are thrown and message strings are created against this loader, while types are
	 * looked up through the referencing method's own loader.
	 */
	private Loader loader;
	/**
	 * Receives every thrown error and is polled with exceptionCheck so that translation stops once
	 * an error is pending.
	 */
	private Interpretor interpretor;
	
	/**
	 * Reads the loader and symbol table from i once, at construction.
	 */
	public TransfertByteCodeHelper(Interpretor i) {
		interpretor = i;
		loader = i.getLoader();
		symbols = i.symbols();
	}
	@Override
	public void dispose() {}

	/**
	 * Rewrites m's bytecode into its method area; abstract, native and isJavaUpper methods have
	 * nothing to translate and return at once. The scan writes words at methodsPtr for each
	 * instruction from codeStart to codeEnd, and a pending exception after any instruction drops
	 * the method before its handler table or local maps are built.
	 */
	public void transferBytecodesFrom(MethodInfo m) {
		// Alloca mark of the current thread; every exit frees what was allocated after it, which
		// includes the splitLocals and referenceness temporaries and the message buffers built
		// below.
		int allocaPtr = solriTro.lang.support.SolritroRuntimeSupport.currentAllocaPtr();
		if ( m.isAbstract() || m.isNative() || m.isJavaUpper() ) {
		    solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr); return;
		}
		final MethodInfo mi = m;

		// index is an offset from the code base in code, so branch offsets are later made relative
		// to codeStart before lookup.
		int index = mi.codeStart;
		int code = mi.code;
		// stop is the last bytecode offset itself, hence the <= in the scan loop.
		int stop = mi.codeEnd;
		long maddr = mi.addr;
		int maxLocals = mi.maxLocals;
		
        // Zero here means the method has no handlers; transferHandlersFrom overwrites this word
        // with the table address only when the handler count is not 0.
        solriTro.lang.Memories.intMemory[((int)maddr+16)>>2] = 0 ;
        // The word 8 bytes past the method address receives maxStack.
        solriTro.lang.Memories.intMemory[((int)maddr+8)>>2] = mi.maxStack ;

		/** Split places and referenceness of each local, allocated on the current thread. */
		int splitLocals = solritro.os.Thread.currentThread().allocateArray(maxLocals, 4);
		// Split places are numbered from maxLocals upward, so a 0 entry in splitLocals can mark a
		// local with no split place, and nextSplitIndex ends as the total local count.
		int nextSplitIndex = maxLocals;
		// One int per local below maxLocals: 1 for reference, 0 for basetype, -1 for not yet seen;
		// the first access fixes it, and later accesses of the other kind are redirected to a
		// split place.
		int referenceness = solritro.os.Thread.currentThread().allocateArray(maxLocals, 4);

		/** Arguments are fixed */
		int argi = 0, nbArguments = mi.nbArguments;
		// Bit n set marks argument slot n as a reference, e.g. a map of 0b101 fixes slots 0 and 2
		// as references and slot 1 as basetype before any instruction is read.
		long argumentsReferenceMap = mi.argumentsReferenceMap;

		for (; argi<nbArguments; argi++) {
			if (( argumentsReferenceMap & (1L<<argi) ) != 0 ) {
				solriTro.lang.Memories.intMemory[(referenceness+(argi*4))>>2] = 1;
			} else {
				solriTro.lang.Memories.intMemory[(referenceness+(argi*4))>>2] = 0;
			}
		}
		/** Other locals are not initialized yet. */
		for(; argi<maxLocals; argi++) {
			// -1 lets the first load or store of a non-argument local decide its kind.
			solriTro.lang.Memories.intMemory[(referenceness+(argi*4))>>2] = -1;
		}
		
		/** Method's area data */
		long methodsPtr = maddr + 40;
		
		// Words are written from maddr+40 onward, the same base internalBranchIP adds to the
		// internal offsets it reads, so branch targets and emitted words share one address range.
		int _byte;
		// Set after a wide opcode so the next load, store, ret or iinc reads a two-byte local
		// index, and iinc a two-byte constant; it lasts exactly one instruction.
		boolean previousIsWide = false;
		scan:
		while (index<=stop) {
			// Reset to -1 each pass so the fall-through chains below, which add one per case
			// passed, end at 0 for the _0 forms and 3 for the _3 forms.
			int loadStoreIndex = -1;
			// Masked because Java bytes are signed: a raw -74 becomes 182, invokevirtual.
			_byte = solriTro.lang.Memories.byteMemory[(code+(index*1))] & 0xFF ;

			// ThreadedCode generation
			switch (_byte) {
			case 16 : { // bipush
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ; methodsPtr+=4;
				// The operand byte is not masked, so it is sign-extended as bipush requires: 0xFF
				// becomes -1.
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = solriTro.lang.Memories.byteMemory[(code+((index+1)*1))] ; methodsPtr+=4;
			} break;
			case 17 : { // sipush
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ; methodsPtr+=4;
				// sipush gets its two operand bytes as one signed value in a single word.
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = Interpretor.s2(code, index+1) ; methodsPtr+=4;
			} break;
			case 18 : // ldc
			case 19 : // ldc_w
			case 20 : { // ldc2_w
				// addToMethodAreaLdc writes the opcode word and the constant; false means an
				// out-of-memory error was thrown, so the scan stops.
				if (!addToMethodAreaLdc(methodsPtr, mi, index))
					break scan;
				// ldc and ldc_w take two words and ldc2_w three, because its long or double value
				// fills 8 bytes starting at the second word.
				methodsPtr += 8;
				if (_byte == 20) methodsPtr += 4;
			} break;
			case 21 : // iload
			case 22 : // lload
			case 23 : // fload
			case 24 : // dload
			// iinc is grouped with the basetype loads because it reads and writes an int local, so
			// it follows the same referenceness rules.
			case 132 : { // iinc
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
				methodsPtr+=4;

				// Two-byte unsigned index after wide, one unsigned byte otherwise, e.g. wide iload
				// of local 300 reads the bytes 0x01 0x2C.
				int _var = previousIsWide ? Interpretor.u2(code, 1+index) : (solriTro.lang.Memories.byteMemory[(code+(((index+1))*1))] & 0xFF) ;
				
				// The first touch of an unseen local marks it basetype.
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]==-1) {
					solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2] = 0;
				}
				// The local was fixed as a reference, so this basetype access goes to its split
				// place, whose first allocation reserves two slots.
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]!=0) {
					nextSplitIndex = splitLocal(_var, splitLocals, nextSplitIndex, true);
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = solriTro.lang.Memories.intMemory[(splitLocals + (_var*4))>>2] ;
					methodsPtr+=4;
				} else {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _var ;
					methodsPtr+=4;
				}

				// iinc adds its signed constant (one byte, two after wide) and a -1 word, then
				// methodsPtr skips one more word, so iinc occupies five words.
				if (_byte == 132) {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = previousIsWide ? Interpretor.s2(code, 3+index) : Interpretor.s1(code, 2+index) ; // _const
					methodsPtr+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1 ;
					methodsPtr+=8;
				}
			} break;
			// Mirror of the basetype loads: an unseen local becomes a reference, and a local fixed
			// as basetype is redirected to a one-slot split place.
			case 25 : { // aload
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
				methodsPtr+=4;

				int _var = previousIsWide ? Interpretor.u2(code, index+1) : (solriTro.lang.Memories.byteMemory[(code+(((index+1))*1))] & 0xFF) ;
				
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]==-1) {
					solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2] = 1;
				}
				
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]==1) {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _var ;
					methodsPtr+=4;
				} else {
					nextSplitIndex = splitLocal(_var, splitLocals, nextSplitIndex, false);
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = solriTro.lang.Memories.intMemory[(splitLocals + (_var*4))>>2] ;
					methodsPtr+=4;
				}
			} break;
			// iload_n, lload_n, fload_n, dload_n
			case 29: case 33: case 37: case 41:
				// Fall-through chain: iload_3 passes four increments and gets 3, iload_0 passes
				// one and gets 0.
				loadStoreIndex++;
			case 28: case 32: case 36: case 40:
				loadStoreIndex++;
			case 27: case 31: case 35: case 39:
				loadStoreIndex++;
			case 26: case 30: case 34: case 38: {
				loadStoreIndex++;
				int _var = loadStoreIndex;
				// While the local keeps its fixed kind only this opcode word is written, since the
				// local number is implied by the opcode.
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
				methodsPtr+=4;
				
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]==-1) {
					solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2] = 0;
				}
				// Worked case for the rewrite below: lload_2 is 32, (32-26)/4 = 1, so the opcode
				// word becomes 21 + 1 = 22, lload, followed by the split place as an explicit
				// operand.
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]!=0) {
					// Rewrite as the generic load (iload, lload, fload or dload) on the split place.
					solriTro.lang.Memories.intMemory[((int)methodsPtr-4)>>2] = 21 + (_byte-26)/4 ;
					nextSplitIndex = splitLocal(_var, splitLocals, nextSplitIndex, true);
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = solriTro.lang.Memories.intMemory[(splitLocals + (_var*4))>>2] ;
					methodsPtr+=4;
				}
			} break;
			// aload_n
			case 45:
				loadStoreIndex++;
			case 44:
				loadStoreIndex++;
			case 43:
				loadStoreIndex++;
			case 42: {
				loadStoreIndex++;
				int _var = loadStoreIndex;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
				methodsPtr+=4;

				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]==-1) {
					solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2] = 1;
				}

				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]!=1) {
					// Becomes aload (25) with the split place as an explicit operand word.
					solriTro.lang.Memories.intMemory[((int)methodsPtr-4)>>2] = 25;

					nextSplitIndex = splitLocal(_var, splitLocals, nextSplitIndex, false);
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = solriTro.lang.Memories.intMemory[(splitLocals + (_var*4))>>2] ;
					methodsPtr+=4;
				}
			} break;
			// array loads and stores
			case 46: case 47: case 48: case 49:
			case 50: case 51: case 52: case 53:
			case 79: case 80: case 81: case 82:
			case 83: case 84: case 85: case 86: {
				// Array loads and stores have no bytecode operands and touch no locals, so only
				// the opcode is copied.
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ; methodsPtr+=4;
			} break;
			case 54 : // istore
			case 55 : // lstore
			case 56 : // fstore
			case 57 : { // dstore
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
				methodsPtr+=4;

				int _var = previousIsWide ? Interpretor.u2(code, index+1) : (solriTro.lang.Memories.byteMemory[(code+(((index+1))*1))] & 0xFF) ;
				
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]==-1) {
					solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2] = 0;
				}
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]!=0) {
					nextSplitIndex = splitLocal(_var, splitLocals, nextSplitIndex, true);
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = solriTro.lang.Memories.intMemory[(splitLocals + (_var*4))>>2] ;
					methodsPtr+=4;
				} else {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _var ;
					methodsPtr+=4;
				}
			
				// Every istore, lstore, fstore and dstore ends with a -1 word and one skipped
				// word, four words in all.
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1 ;
				methodsPtr+=8;
			} break;
			// ret shares the astore rules, so an unseen local named by ret is marked a reference;
			// both take two words with no -1 word.
			case 58 : // astore
			case 169 : { // ret
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
				methodsPtr+=4;

				int _var = previousIsWide ? Interpretor.u2(code, index+1) : (solriTro.lang.Memories.byteMemory[(code+(((index+1))*1))] & 0xFF) ;
				
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]==-1) {
					solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2] = 1;
				}
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]==1) {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _var ;
					methodsPtr+=4;
				} else {
					nextSplitIndex = splitLocal(_var, splitLocals, nextSplitIndex, false);
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = solriTro.lang.Memories.intMemory[(splitLocals + (_var*4))>>2] ;
					methodsPtr+=4;
				}
			} break;
			// istore_n, lstore_n, fstore_n, dstore_n
			case 62: case 66: case 70: case 74:
				loadStoreIndex++;
			case 61: case 65: case 69: case 73:
				loadStoreIndex++;
			case 60: case 64: case 68: case 72:
				loadStoreIndex++;
			case 59: case 63: case 67: case 71: {
				loadStoreIndex++;
				int _var = loadStoreIndex;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
				methodsPtr+=4;
				
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]==-1) {
					solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2] = 0;
				}
				// Worked case for the rewrite below: dstore_1 is 72, (72-59)/4 = 3, so the word
				// becomes 54 + 3 = 57, dstore.
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]!=0) {
					// Rewrite as the generic store (istore, lstore, fstore or dstore) on the split place.
					solriTro.lang.Memories.intMemory[((int)methodsPtr-4)>>2] = 54 + (_byte-59)/4 ;
					nextSplitIndex = splitLocal(_var, splitLocals, nextSplitIndex, true);
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = solriTro.lang.Memories.intMemory[(splitLocals + (_var*4))>>2] ;
					methodsPtr+=4;
				}

				// Written whether or not the store was redirected, so a store_n takes three words,
				// or four when it goes to a split place.
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1 ;
				methodsPtr+=8;
			} break;
			// astore_n
			case 78:
				loadStoreIndex++;
			case 77:
				loadStoreIndex++;
			case 76:
				loadStoreIndex++;
			case 75: {
				loadStoreIndex++;
				int _var = loadStoreIndex;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
				methodsPtr+=4;
				
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]==-1) {
					solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2] = 1;
				}
				
				if (solriTro.lang.Memories.intMemory[(referenceness+(_var*4))>>2]!=1) {
					nextSplitIndex = splitLocal(_var, splitLocals, nextSplitIndex, false);
					// Redirected as astore (58) on the split place; unlike the basetype stores no
					// -1 word follows.
					solriTro.lang.Memories.intMemory[((int)methodsPtr-4)>>2] = 58;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = solriTro.lang.Memories.intMemory[(splitLocals + (_var*4))>>2] ;
					methodsPtr+=4;
				}
			} break;

			// These int opcodes from iadd to ixor, along with 223 and 225, get a second word set
			// to 0, two words each.
			case 96: case 100: case 104: case 108:
			case 112: case 116: case 120: case 122:
			case 124: case 126: case 128: case 130:
			case 223: case 225: {
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
				methodsPtr+=4;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 0 ;
				methodsPtr+=4;
			} break;

			// conditional branches, goto, ifnull and ifnonnull
			case 153: case 154: case 155: case 156:
			case 157: case 158: case 159: case 160:
			case 161: case 162: case 163: case 164:
			case 165: case 166: case 167:
			case 198: case 199: {
				// The target becomes an absolute address in the emitted code, looked up from the
				// bytecode offset the branch names.
				long jumpAddr = internalBranch(mi, index, Interpretor.s2(code, 1+index)) ;
				// A target at or before this instruction's first word is a backward branch, a
				// self-loop included; it gets the counterpart opcode from threadRelatedOpcodeFor
				// and a trailing -1 word, three words against two for a forward branch.
				if( jumpAddr <= methodsPtr ) {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = threadRelatedOpcodeFor(_byte) ;
					methodsPtr+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)jumpAddr ;
					methodsPtr+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1 ;
					methodsPtr+=4;
				} else {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
					methodsPtr+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)jumpAddr ;
					methodsPtr+=4;
				}
			} break;
			case 168 : { // jsr
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
				methodsPtr+=4;
				// jsr always gets the two-word form, whichever way its target lies.
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)internalBranch(mi, index, Interpretor.s2(code, 1+index)) ;
				methodsPtr+=4;
			} break;

			case 170: { // tableswitch
				// Offsets in the table are relative to the switch opcode itself, so its position
				// is kept for every target lookup.
				int startIndex = index;
				
				// 0, 1, 2 or 3 skip bytes are present.
				int padding = 3 - (index-mi.codeStart)%4;

				// Padding aligns the table to a multiple of four from codeStart: an opcode at
				// relative offset 5 gives 3 - 5%4 = 2 pad bytes, and skipping them plus the opcode
				// lands index on the default at offset 8.
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 170 ;
				methodsPtr+=4;
				index += padding+1;
				
				int low,high;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)internalBranch(mi, startIndex, Interpretor.s4(code, index)) ; // default
				methodsPtr+=4;
				index+=4;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = low = Interpretor.s4(code, index) ; // low
				methodsPtr+=4;
				index+=4;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = high = Interpretor.s4(code, index) ; // high
				methodsPtr+=4;
				
				// One target word per key from low to high, e.g. low 0 and high 2 give three; the
				// words run opcode, default, low, high, then the targets in key order.
				for (int nb = high-low+1; nb>0; nb--) {
					index+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)internalBranch(mi, startIndex, Interpretor.s4(code, index)) ; methodsPtr+=4;
				}
				// Steps past the last target to the next opcode; this case moves index itself, so
				// the shared advance after the switch is skipped for it.
				index+=4;
			} break;
			case 171: { // lookupswitch
				int startIndex = index;

				// 0, 1, 2 or 3 skip bytes are present.
				int padding = 3 - (index-mi.codeStart)%4;

				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 171 ;
				methodsPtr+=4;
				index += padding+1;

				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)internalBranch(mi, startIndex, Interpretor.s4(code, index)) ; // default
				methodsPtr+=4;
				index+=4;

				int nb, i, _index;

				// Emitted as default, npairs, all keys, then all targets, rather than as
				// interleaved pairs as in the bytecode.
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = nb = Interpretor.s4(code, index) ; // npairs
				methodsPtr+=4;
				index+=4;
				
				// We copy the array of key. It's simpler, more efficient, but take more memory.
				i = nb;
				_index = index;
				// _index walks the keys, which sit every 8 bytes at the start of each pair.
				while (i>0) {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = Interpretor.s4(code, _index) ; // key
					methodsPtr+=4;
					_index+=8;
					i--;
				}

				i = nb;
				// Backing up 4 makes the +8 at the top of each pass land on a pair's offset: with
				// pairs starting at P, the reads are at P+4, then P+12.
				index-=4;
				while (i>0) {
					index+=8;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)internalBranch(mi, startIndex, Interpretor.s4(code, index)) ;
					methodsPtr+=4;
					i--;
				}
				// With npairs 2 index ends at P+12, so +4 reaches P+16, the next opcode.
				index+=4;
			} break;

			// returns and athrow
			case 172: case 173: case 174:
			case 175: case 176: case 177:
			case 194: {
				// Each return and athrow is followed by a -1 word.
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ;
				methodsPtr+=4;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1 ;
				methodsPtr+=4;
			} break;

			case 178 : { // getstatic
				// Resolves the Fieldref at this instruction's pool index; on null an error is
				// already pending, so the scan stops.
				FieldInfo field = resolveField5432(mi, index);
				if (field==null) break scan;
				
				if (! field.isStatic()) {
					interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
					break scan;
				}

				long faddr = field.addr;
				// The opcode word depends on the field: category 2, reference, or other; every
				// getstatic form is five words: opcode, type id, field address, big-endian flag
				// and -1.
				if( field.category==2 ) {
				    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 258 ;
				    methodsPtr+=4;
				} else if( field.isReference ) {
				    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 263 ;
				    methodsPtr+=4;
				} else {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 178 ;
					methodsPtr+=4;
				}

				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = field.type.id; methodsPtr+=4;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)faddr; methodsPtr+=4;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = field.isBigEndian()?1:0; methodsPtr+=4;
        		solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1; methodsPtr+=4;

			} break;
			case 179 : { // putstatic

			    FieldInfo field = resolveField5432(mi, index);
				if (field==null) break scan;

			    if (! field.isStatic()) {
			    	interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
			        break scan;
			    }
			    // A final field may only be written from a method whose type is the field's type;
			    // any other writer gets IllegalAccessError.
			    if( field.isFinal() && field.type != mi.type) {
			    	interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IllegalAccessError"), 0);
			    	break scan;
			    }

			    long faddr = field.addr;

			    // When the long at field.range_ equals 1, the two longs after it are copied into
			    // the instruction as well; otherwise only the first long's low word is stored and
			    // their space is skipped.
			    if (solriTro.lang.Memories.getLong(field.range_) == 1) {
				    if(field.category==2) {
				        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 259 ;
				        methodsPtr+=4;

        				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = field.type.id; methodsPtr+=4;
        				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)faddr; methodsPtr+=4;
        				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = field.isBigEndian()?1:0; methodsPtr+=4;

        				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int) solriTro.lang.Memories.getLong(field.range_); methodsPtr+=4;
        				solriTro.lang.Memories.setLong((int)(methodsPtr), solriTro.lang.Memories.getLong(field.range_+8)); methodsPtr+=8;
        				solriTro.lang.Memories.setLong((int)(methodsPtr), solriTro.lang.Memories.getLong(field.range_+8+8)); methodsPtr+=8;

				    } else {
				        int internOpcode;
					    if(field.isReference) {
					        internOpcode = 275 ;
					    } else {
					    	internOpcode = 179 ;
					    }
				        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = internOpcode ;
				        methodsPtr+=4;

           				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = field.type.id; methodsPtr+=4;
           				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)faddr; methodsPtr+=4;
           				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = field.isBigEndian()?1:0; methodsPtr+=4;

        				int min = (int) solriTro.lang.Memories.getLong(field.range_+8);
        				int max = (int) solriTro.lang.Memories.getLong(field.range_+8+8);
        				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int) solriTro.lang.Memories.getLong(field.range_); methodsPtr+=4;
        				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = min; methodsPtr+=4;
        				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = max; methodsPtr+=4+8;
				    }
			    } else {
				    int internOpcode;
				    if(field.category==2) {
				        internOpcode = 259 ;
				    } else {
					    if(field.isReference) {
					        internOpcode = 275 ;
					    } else {
					    	internOpcode = 179 ;
					    }
				    }
				    
				    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = internOpcode ;
				    methodsPtr+=4;

        			solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = field.type.id; methodsPtr+=4;
        			solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)faddr; methodsPtr+=4;
        			solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = field.isBigEndian()?1:0; methodsPtr+=4;

        			solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int) solriTro.lang.Memories.getLong(field.range_); methodsPtr+=20;
			    }
			    // All three putstatic forms reach this word after exactly nine words (four header
			    // words, then five for the range value and bounds, written or skipped), so each
			    // occupies ten.
			    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1; methodsPtr+=4; 

			} break;

			case 180 : { // getfield
			    FieldInfo field = resolveField5432(mi, index);
				if (field==null) break scan;

			    if (field.isStatic()) {
		        	interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
			        break scan;
			    }

			    long faddr = field.addr;
			    // Two words: an opcode chosen as for getstatic by category and referenceness, then
			    // the field address.
			    if(field.category==2) {
			        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 260 ;
			        methodsPtr+=4;
			    } else if(field.isReference) {
			        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 262 ;
			        methodsPtr+=4;
				} else {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 180 ;
					methodsPtr+=4;
				}
	           	solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)faddr; methodsPtr+=4;
			} break;

			case 181 : { // putfield
			    FieldInfo field = resolveField5432(mi, index);
				if (field==null) break scan;

			    if (field.isStatic()) {
			    	interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
			        break scan;
			    }

			    if( field.isFinal() && field.type != mi.type) {
			    	interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IllegalAccessError"), 0);
			    	break scan;
			    }

			    long faddr = field.addr;

		        // As with putstatic the range longs are copied only when the first equals 1; each
		        // form spans six words, e.g. the plain form writes opcode and address and then
		        // skips 16 bytes.
		        if (solriTro.lang.Memories.getLong(field.range_) == 1) {
				    if( field.category==2 ) {
				        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 257 ;
				        methodsPtr+=4;

	           			solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)faddr; methodsPtr+=4;

	           			solriTro.lang.Memories.setLong((int)(methodsPtr), solriTro.lang.Memories.getLong(field.range_+8)); methodsPtr+=8;
	           			solriTro.lang.Memories.setLong((int)(methodsPtr), solriTro.lang.Memories.getLong(field.range_+8+8)); methodsPtr+=8;
				    } else {
				        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 256 ;
				        methodsPtr+=4;

	           			solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)faddr; methodsPtr+=4;

	           			int min = (int) solriTro.lang.Memories.getLong(field.range_+8);
        				int max = (int) solriTro.lang.Memories.getLong(field.range_+8+8);
        				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = min; methodsPtr+=4;
        				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = max; methodsPtr+=4+8;
				    }
			    } else {
			    	int internOpcode;
				    if( field.category==2 ) {
				    	internOpcode = 261 ;
				    } else if(field.isReference) {
				    	internOpcode = 274 ;
				    } else {
				    	internOpcode = 181 ;
				    }
				    
		        	solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = internOpcode ;
				    methodsPtr+=4;

		        	solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)faddr; methodsPtr+=20;
			    }
			} break;

			case 182 : { // invokevirtual
				final MethodInfo method = resolveMethod5433(mi, index, false);
				if( method==null ) break scan;
				
				// A method in an invalid state is reported and replaced by a call to the error
				// method from manageNotLinkedMethod, and the scan goes on.
				if (method.invalidState) { S3Messages.tryToLinkNoSelectedMethod(method); methodsPtr = manageNotLinkedMethod(methodsPtr);
				} else {
	    			    if (method.isStatic()) {
				    	interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
				        break scan;
	    			    }
	    			    int vTableOffset = method.vtableOffset;
	    			    // The counterpart offset is always the all-ones 11-bit value 0x7FF in this
	    			    // case.
	    			    int counterPartVTableOffset = 0x7FF;

	    			    // Reuses nbArguments, which the argument loop no longer needs, for the
	    			    // callee's argument count.
	    			    nbArguments = method.nbArguments;
		
	    			    // 11 bits per vtable offset, 10 bits for the number of arguments
	    			    vTableOffset &= 0x7FF;
	    			    counterPartVTableOffset &= 0x7FF;
	    			    nbArguments &= 0x3FF;


                        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 182 ; methodsPtr+=4;
		                // Callee address as given by the calling method's type's loader.
		                solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)mi.type.loader.runtimeMethodAddr(method); methodsPtr+=4;
                        // Packs 11 + 11 + 10 bits into one word: vtable offset 5 and 2 arguments
                        // give (5<<21) | (0x7FF<<10) | 2 = 12581890; larger values lose their high
                        // bits to the masks above.
                        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = ( (vTableOffset<<21) | (counterPartVTableOffset<<10) | nbArguments );  methodsPtr+=4;
                        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1; methodsPtr+=4;
				}
			} break;

			case 183 : { // invokespecial
				final MethodInfo method = resolveMethod5433(mi, index, true);
				if (method==null) break scan;
				if (method.invalidState) { S3Messages.tryToLinkNoSelectedMethod(method); methodsPtr = manageNotLinkedMethod(methodsPtr);
				} else {
					    if (method.isStatic()) {
				        interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
				        break scan;
					    }

					    // An abstract target cannot be called through invokespecial, so
					    // AbstractMethodError is thrown with a type.namedescriptor message; a/B, m
					    // and ()V give a/B.m()V, slashes kept.
					    if(method.isAbstract()) {

				        // Build type.name + '.' + name + descriptor as java chars.
				        int typeLength = symbols.charsLength(method.type.name);
				        int mtdLength = symbols.charsLength(method.name);
				        int descLength = symbols.charsLength(method.descriptor);
				        int typeChars = solritro.os.Thread.currentThread().allocateArrayNoInit(typeLength, 2);
				        int methodChars = solritro.os.Thread.currentThread().allocateArrayNoInit(mtdLength, 2);
				        int descChars = solritro.os.Thread.currentThread().allocateArrayNoInit(descLength, 2);
					
				        symbols.chars__I_3C(method.type.name, typeChars);
				        symbols.chars__I_3C(method.name, methodChars);
				        symbols.chars__I_3C(method.descriptor, descChars);
					
				        // One extra char for the dot; typeLength then serves as the running write
				        // position.
				        int msg = solritro.os.Thread.currentThread().allocateArrayNoInit(typeLength+mtdLength+descLength+1, 2);
				        solriTro.lang.Array.copy16Bits(typeChars, 0, msg, 0, typeLength);
				        solriTro.lang.Memories.setChar(msg+((typeLength++)*2), '.');
					
				        solriTro.lang.Array.copy16Bits(methodChars, 0, msg, typeLength, mtdLength);
				        typeLength+=mtdLength;
					
				        solriTro.lang.Array.copy16Bits(descChars, 0, msg, typeLength, descLength);

				        int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(loader, msg);
				        interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/AbstractMethodError"), msgPtr);
				        break scan;
					    }


					    long mruntimeMethodAddr = mi.type.loader.runtimeMethodAddr(method);

					    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 183 ; methodsPtr+=4;
					    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)mruntimeMethodAddr; methodsPtr+=4;
                        // Four words as for the other invokes; the third word is 0 for
                        // invokespecial.
                        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 0; methodsPtr+=4;
                        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1; methodsPtr+=4;
				}
			} break;
    			    
			case 184 : { // invokestatic
				final MethodInfo method = resolveMethod5433(mi, index, false);
				if( method==null ) break scan;

				if (method.invalidState) { S3Messages.tryToLinkNoSelectedMethod(method); methodsPtr = manageNotLinkedMethod(methodsPtr);
				} else {
					    if (!method.isStatic()) {
				        interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
				        break scan;
					    }

					    int mtypeId = method.type.id;

					    long mruntimeMethodAddr = mi.type.loader.runtimeMethodAddr(method);

					    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 184 ; methodsPtr+=4;
					    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)mruntimeMethodAddr; methodsPtr+=4;
					    // For invokestatic the third word holds the declaring type's id.
					    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = mtypeId ; methodsPtr+=4;
                        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1; methodsPtr+=4;
                	}
			} break;

			case 185 : { // invokeinterface
				// resolveMethod5434 rejects class types and looks only in the named interface; the
				// emitted form has 0 as its third word.
				final MethodInfo method = resolveMethod5434(mi, index);
				if( method==null ) break scan;
				if (method.invalidState) { S3Messages.tryToLinkNoSelectedMethod(method); methodsPtr = manageNotLinkedMethod(methodsPtr);
				} else {
			  		long mruntimeMethodAddr = mi.type.loader.runtimeMethodAddr(method);
	
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 185 ; methodsPtr+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)mruntimeMethodAddr; methodsPtr+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 0 ; methodsPtr+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1; methodsPtr+=4;
				}
	
			} break;

			case 187 : { // new

			    Classfile cl = mi.classfile();

				// Pool index to raw offset of the Class entry, plus 1 to skip its tag byte as
				// resolveType5431 expects.
				int rawIndex = solriTro.lang.Memories.intMemory[(cl.cpEntryToRawdata + (cl.u2(index + 1)*4))>>2] + 1 ;

				Type type = resolveType5431(mi, rawIndex);
				if( type == null ) break scan;
				int typeId = type.id;

				// Interfaces and abstract classes cannot be instantiated, so new of one throws
				// InstantiationError and ends the scan.
				if (type.isInterface() || type.isAbstract()) {
					interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/InstantiationError"), 0);
				    break scan;
				} else {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 187 ; methodsPtr+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = typeId ; methodsPtr+=4;
				    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1; methodsPtr+=4;
				}
			                
			} break;

			// Allocation
			case 188 : { // newarray
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 188 ; methodsPtr+=4;

				// The element type is stored as a negative id.
				int id;
				// Each atype 4 to 11 becomes its negation, e.g. T_LONG 11 gives -11; 10 (T_INT)
				// and any other byte fall to default and give -10.
				switch( solriTro.lang.Memories.byteMemory[(code+(((index+1))*1))] ) {
				case 4 : id = -4; break;
				case 5 : id = -5; break;
				case 6 : id = -6; break;
				case 7 : id = -7; break;
				case 8 : id = -8; break;
				case 9 : id = -9; break;
				case 11 : id = -11; break;
				default : id = -10; break;
				}

				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = id ; methodsPtr+=4;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1; methodsPtr+=4;
	
			} break;
			case 189 : { // anewarray
                
			    Classfile cl = mi.classfile();
	
				int rawIndex = solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (cl.u2(index + 1)*4)))>>2] + 1 ;

				Type type = resolveType5431(mi, rawIndex);
				if( type == null ) break scan;
				int typeId = type.id;
				
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 189 ; methodsPtr+=4;
				solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = typeId ; methodsPtr+=4;
				
			    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1; methodsPtr+=4;
			
			}
			    
			    break;

			case 192 : // checkcast
			case 193 : { // instanceof
				// Writes opcode and type id only if the type resolves; the 8-byte advance happens
				// regardless, and a failure is caught by the exception check after the switch.
				addToMethodAreaInstanceof(methodsPtr, mi, index, _byte);
				methodsPtr+=8;
			} break;

			// wide writes nothing; it only sets previousIsWide for the next instruction.
			case 196 : { // wide
			} break;

			case 197 : { // multianewarray

			    Classfile cl = mi.classfile();

			    int rawIndex = solriTro.lang.Memories.intMemory[(cl.cpEntryToRawdata+cl.u2(index + 1)*4)>>2]+1;

			    Type type = resolveType5431(mi,  rawIndex);
			    if (type==null) break scan;

			    int typeId = type.id;

			    // The dimension count is the unsigned byte after the two-byte pool index.
			    int dimension = cl.u1(index + 3);

			    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 197 ; methodsPtr+=4;
			    solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = typeId ; methodsPtr+=4;
                solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = dimension ; methodsPtr+=4;
                solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1; methodsPtr+=4;
			} break;

			// A backward goto_w takes the same counterpart as goto, and a forward one is written
			// as plain goto (167), since the target word is a full address either way.
			case 200 : { // goto_w
				long jumpAddr = internalBranch(mi, index, Interpretor.s4(code, 1+index)) ;
				if( jumpAddr <= methodsPtr ) {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = threadRelatedOpcodeFor(_byte) ;
					methodsPtr+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)jumpAddr ;
					methodsPtr+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1 ;
					methodsPtr+=4;
				} else {
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 167 ;
					methodsPtr+=4;
					solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)jumpAddr ;
					methodsPtr+=4;
				}
			} break;

			// Any other opcode is copied as a single word with no operands.
			default:
                solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = _byte ; methodsPtr+=4;
			}

            // The switch cases have already moved index past their tables.
            if (_byte != 170 && _byte != 171) {
    			// Moves to the next opcode by the instruction's bytecode length; after wide the
    			// local index is one byte longer, and for iinc the constant too, hence +2.
    			index += OpcodesConstantes.externalOperandSize(_byte);

    			if (previousIsWide ) {
    				if( _byte == 132 ) index+=2;
    				else index++;
    			}
            }
			previousIsWide = _byte == 196;

			// The method has been rejected !!
			if (interpretor.exceptionCheck()) {
                solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr); return;
			}
		}

		// The handler table is written directly after the last instruction word.
		transferHandlersFrom(methodsPtr, mi);

		// The word 4 bytes past the method address receives the local count with split places
		// included.
		solriTro.lang.Memories.intMemory[((int)maddr+4)>>2] = nextSplitIndex;

        // 128 locals match the two 64-bit map words that setInternalReferenceness allocates.
        if( nextSplitIndex > 128 )
            NativeInterface.internalLimitsReached(solriTro.lang.support.SolritroStringSupport.internString("Too many locals (max 128)")) ;

		// Compute local reference map ...
		setInternalReferenceness(mi, referenceness, splitLocals, nextSplitIndex);


		// We put the refness and split place in a memory zone of right size.
        mi.splitLocals = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(solriTro.lang.Memories.intMemory[((splitLocals)-4)>>2], 4);
		// The temporaries live in the thread's alloca area and are freed before return, so their
		// contents go to runtime-allocated arrays; the length word just before an array gives
		// maxLocals for splitLocals, while referenceness gets nextSplitIndex entries so split
		// places have slots.
		int storedReferenceness = mi.referenceness = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(nextSplitIndex, 4);
		solriTro.lang.Array.copy32Bits(splitLocals, 0, mi.splitLocals, 0, solriTro.lang.Memories.intMemory[((splitLocals)-4)>>2]);
		solriTro.lang.Array.copy32Bits(referenceness, 0, storedReferenceness, 0, solriTro.lang.Memories.intMemory[((referenceness)-4)>>2]);
		// A split place holds the opposite referenceness of its original local.
		int i = solriTro.lang.Memories.intMemory[((splitLocals)-4)>>2];
		while (--i>=0) {
		    int newLocal = solriTro.lang.Memories.intMemory[(splitLocals + (i*4))>>2];
		    // Only the first slot of a two-slot split place is set here, e.g. reference local 1
		    // split to 4 gives storedReferenceness[4] = 0.
		    if (newLocal!=0) solriTro.lang.Memories.intMemory[(storedReferenceness+(newLocal*4))>>2] = solriTro.lang.Memories.intMemory[(referenceness+(i*4))>>2]==0 ? 1:0;
		}

		// From here maxLocals counts split places, e.g. 4 locals plus one two-slot split place
		// give 6.
		mi.maxLocals = nextSplitIndex;

        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr); return;

	}

	/**
	 * Gives _var a split place the first time only and returns the updated next free index; a
	 * split for basetype values reserves two slots, one for a reference. With maxLocals 4,
	 * splitting reference local 1 for an int load assigns 4 and returns 6, and a later split of
	 * basetype local 2 for aload assigns 6 and returns 7.
	 */
	private int splitLocal(int _var, int splitLocals, int nextSplitIndex,
			boolean splitFromReferenceToBasetype) {

		if (solriTro.lang.Memories.intMemory[((splitLocals+(_var*4)))>>2]==0) {
			solriTro.lang.Memories.intMemory[((splitLocals+(_var*4)))>>2] = nextSplitIndex;
			if (splitFromReferenceToBasetype) {
				nextSplitIndex+=2;
			} else {
				nextSplitIndex++;
			} 
		}
		return nextSplitIndex;
	}

	/**
	 * Writes the opcode word at mi and the constant at mi+4, reading opcode and pool index from
	 * the class raw data; class and string constants get an internal opcode instead. Returns false
	 * only when interning a string fails for lack of memory.
	 */
	public boolean addToMethodAreaLdc(long mi, MethodInfo m, int index) {
	    Classfile cl = m.classfile();
	    int bytes = cl.rawdata;

	    int opcode = solriTro.lang.Memories.byteMemory[bytes+index*1] & 0x00FF;
	    solriTro.lang.Memories.intMemory[(int)mi>>2] = opcode ;
	    
	    int poolIndex;
	    // ldc has a one-byte pool index, ldc_w and ldc2_w a two-byte one.
	    if( opcode == 18 ) poolIndex = Interpretor.u1(bytes, index+1);
	    else poolIndex = Interpretor.u2(bytes, index+1);
	    int rawIndex = solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (poolIndex*4)))>>2];

	    // The entry's first byte is its class-file tag.
	    int tag = cl.u1(rawIndex);

	    switch (tag) {
	        case 3: // CONSTANT_Integer
	        case 4: // CONSTANT_Float
	        solriTro.lang.Memories.intMemory[((int)mi+4)>>2] = Interpretor.s4(bytes, rawIndex+1) ;
	        break;
	        case 5: // CONSTANT_Long
	        case 6: // CONSTANT_Double
	        // Rebuilds the 64-bit value from two signed halves; the low half is masked so its sign
	        // does not spread, e.g. high 0 and low -1 give 0x00000000FFFFFFFF rather than -1.
	        solriTro.lang.Memories.setLong((int)(mi+4), ((long)Interpretor.s4(bytes, rawIndex+1))<<32 | (long)(Interpretor.s4(bytes, rawIndex+5) & 0x00000000FFFFFFFFL));
	        break;
	        case 7: { // CONSTANT_Class
	            Type type = resolveType5431(m, rawIndex+1);
	            // On failure the opcode word keeps the bytecode opcode, no value is written, and
	            // the pending error is left for the caller's check.
	            if (type==null) break;
	            if( opcode == 18 )
	                solriTro.lang.Memories.intMemory[(int)mi>>2] = 276 ;
	            else
	                solriTro.lang.Memories.intMemory[(int)mi>>2] = 277 ;
	            
	            solriTro.lang.Memories.intMemory[((int)mi+4)>>2] = type.reifiedJavaTypePtr();
	        }
	        break;
	        case 8: { // CONSTANT_String
	            int cpEntry = Interpretor.u2(bytes, rawIndex+1);
	            // A string index at or past the pool length, or one not naming a Utf8 entry (tag
	            // 1), is left untranslated: true is returned with no value word written.
	            if( cpEntry >= solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata)-4)>>2] ) return true;
	            int indexUtf8 = solriTro.lang.Memories.intMemory[(cl.cpEntryToRawdata + (cpEntry*4))>>2];

	            if( cl.u1(indexUtf8) != 1 ) return true;

	            // A Utf8 entry is a tag byte, a two-byte length, then the bytes, hence the skip of
	            // 3.
	            int length = Interpretor.u2(bytes, indexUtf8+1);
	            indexUtf8+=3;

	            int addr = m.type.loader.internedString___3BII(cl.rawdata, indexUtf8, length);
	            // 0 means the string could not be interned for lack of memory.
	            if (addr==0) {
	                // There is no memory !!!
					if (S3OptionsManager.verbose(1)) {
						S3ApplicationMode.messages.printS3Message(8);
					}
	                interpretor.throwOutOfMemoryError();
	                return false;
	            }
	            if( opcode == 18 )
	                solriTro.lang.Memories.intMemory[(int)mi>>2] = 266 ;
	            else
	                solriTro.lang.Memories.intMemory[(int)mi>>2] = 267 ;
	            
	            solriTro.lang.Memories.intMemory[((int)mi+4)>>2] = addr ;
	        }
	        break;
	        default :
	        break;
	    }
	    return true;
	}

	// Backward branches are replaced by their thread-related counterpart.
	private int threadRelatedOpcodeFor(int _byte) {
		// Opcodes outside the branch set come back unchanged; goto and goto_w share one
		// counterpart.
		switch (_byte) {
		case 153: return 269;
		case 154: return 271;
		case 155: return 272;
		case 156: return 273;
		case 157: return 227;
		case 158: return 228;
		case 159: return 230;
		case 160: return 232;
		case 161: return 233;
		case 162: return 234;
		case 163: return 235;
		case 164: return 236;
		case 165: return 229;
		case 166: return 231;
		case 167:
		case 200: return 237;
		case 198: return 268;
		case 199: return 270;
		default:
			return _byte;
		}
	}

	/**
	 * Turns a branch at index with a signed offset into a code-relative bytecode offset: codeStart
	 * 100, index 110 and offset -6 give 4.
	 */
	private long internalBranch(MethodInfo m, int index, int offset) {
		return internalBranchIP(m, index-m.codeStart+offset);
	}

	/**
	 * Reads the exception table that follows the code (a two-byte count, then eight-byte entries
	 * of start, end, handler and catch type) and writes it at mi as a count word followed by
	 * 28-byte entries; nothing is written when the count is 0.
	 */
	private void transferHandlersFrom(long mi, MethodInfo m) {
	    int code = m.code;
	    int index = m.codeEnd+1;
	    int handlersLength = Interpretor.u2(code, index);
	    if (handlersLength==0) {
	        return;
	    }
	    Classfile cl = m.classfile();
	    
	    solriTro.lang.Memories.intMemory[(int)mi>>2] = handlersLength;
	    // Records the table's address in the method area so handlers can be found from the method.
	    solriTro.lang.Memories.intMemory[((int)m.addr+16)>>2] = (int)mi;
	    mi += 4;

	    index+=2;

	    int end = index+handlersLength*8;
	    int rawIndex;
	    for (int i=index; i<end; i+=8) {
	        int handlerSP = (int)mi;
	        // Start, end and handler pcs become absolute addresses stored as longs at offsets 0, 8
	        // and 16; the catch type id goes at 24.
	        solriTro.lang.Memories.setLong((handlerSP + 0), internalBranchIP(m, Interpretor.u2(code, i)));
	        solriTro.lang.Memories.setLong((handlerSP + 8), internalBranchIP(m, Interpretor.u2(code, i + 2)));
	        solriTro.lang.Memories.setLong((handlerSP + 16), internalBranchIP(m, Interpretor.u2(code, i + 4)));

	        rawIndex = solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (Interpretor.u2(code, i + 6)*4)))>>2];
	        // A raw offset of 0 stores the id from getLangThrowableId in place of a resolved type;
	        // if resolution fails the type word is not written.
	        if (rawIndex != 0) {
	                Type type = resolveType5431(m, rawIndex+1);
	                if (type!=null) {
                        solriTro.lang.Memories.intMemory[(handlerSP + 24)>>2] = type.id;
	                }
	        } else {
                solriTro.lang.Memories.intMemory[(handlerSP + 24)>>2] = m.type.loader.getLangThrowableId();
	        }
	        // Advances by 28 whether or not a type id was written.
	        mi += 28;
	    }
	}

	/**
	 * Finds operandIP among the bytecode offsets in m.externalIPs, searching positions 0 to
	 * length-1, and adds the matching 64-bit offset from m.internalIPs to the method address plus
	 * 40, where the emitted words begin. A branch reaches the right instruction only when these
	 * recorded offsets match the word counts written by transferBytecodesFrom.
	 */
	private long internalBranchIP(MethodInfo m, int operandIP) {
		int numberOp = Search.orderedIntArrayEqual(m.externalIPs, 0, solriTro.lang.Memories.intMemory[((m.externalIPs)-4)>>2]-1, operandIP);
		return ( m.addr + solriTro.lang.Memories.getLong((int)(m.internalIPs+(numberOp*8))) + 40L);
	}

	/**
	 * Writes a four-word invokestatic of the loader's error method in place of an unlinkable call
	 * and returns the advanced pointer; if GetErrorMethod raises FatalError nothing is written and
	 * methodsPtr comes back unchanged.
	 */
	private long manageNotLinkedMethod(long methodsPtr) {
		MethodInfo errorMethod = null;
		try {
			errorMethod = Interpretor.GetErrorMethod(loader);
		} catch (FatalError e) {
			// No error method: the call is left unlinked.
		}
		if (errorMethod != null) {
	        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = 184 ; methodsPtr+=4;
	        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = (int)errorMethod.addr; methodsPtr+=4;
	        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = errorMethod.type.id ; methodsPtr+=4;
	        solriTro.lang.Memories.intMemory[(int)methodsPtr>>2] = -1; methodsPtr+=4;
		}
		
		return methodsPtr;
	}

	/**
	 * Resolves the Methodref at the instruction's pool index for invokevirtual, invokespecial and
	 * invokestatic. The method is looked up in the referenced class, then in its interfaces from
	 * last to first; it is returned only when found, accessible to m's type and free of the
	 * special and abstract errors below, and otherwise one Java error is thrown and null returned.
	 */
	public MethodInfo resolveMethod5433(MethodInfo m, int index, boolean special) {
	    int poolIndex = Interpretor.u2(m.code, index+1);

	    Classfile cl = m.classfile();
	    // Raw offset of the Methodref entry: tag at +0, class index at +1, name-and-type index at
	    // +3.
	    int rawEntry = solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (poolIndex*4)))>>2];

	    Type type = resolveType5431(m, solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (Interpretor.u2(m.code, rawEntry+1)*4)))>>2]+1); // +1 skips the tag byte.
	    if( interpretor.exceptionCheck() ) return null;

	    // A Methodref naming an interface throws IncompatibleClassChangeError with the dotted
	    // interface name.
	    if( type.isInterface() ) {

	        int msgPtr = computeDisplayableDescription(type);

	        interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), msgPtr);
	    	return null;
	    }

	    int name_and_type_index = cl.u2(rawEntry + 3);
	    int methodName = cl.getUtf8PointedBy(solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (name_and_type_index*4)))>>2], 1, this.symbols);
	    int descriptor = cl.getUtf8PointedBy(solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (name_and_type_index*4)))>>2], 3, this.symbols);
	    MethodInfo method = type.lookForMethod(methodName, descriptor);

	    if (method == null) {
	    	// Method is not in the right class, but in an interface ?
	        Interface[] interfaces;
	        // -1 keeps the loop from running when the type has no interfaces.
	        int length = -1;
	        if( (interfaces=type.interfaces)!=null ) {
	        	length = interfaces.length ;
	        }
	        for (int i=length; --i>=0;) {
	            method = interfaces[i].lookForMethod(methodName, descriptor);
	            if (method != null) {
	                break;
	            }
	        }
	    }

	    boolean specialError = false;
	    boolean abstractError = false;

	    if( method!=null ) {
	        // An initialization method reached through invokespecial must be declared by the
	        // referenced class itself.
	        specialError = special && method.isInitializationMethod() && type != method.type;
	        // An abstract method found for a referenced class that is not abstract counts as an
	        // error.
	        abstractError = method.isAbstract() && !type.isAbstract();

	    	if(!specialError && !abstractError && method.isAccessibleTo(m.type)) {
	    		return method;
	    	}
	    }

	    int msgPtr = computeDisplayableDescription(methodName, descriptor, type, false);

	    // Found but abstract gives AbstractMethodError, found but inaccessible gives
	    // IllegalAccessError, and not found or a special mismatch gives NoSuchMethodError.
	    if (method!=null && !specialError) {
	        if( abstractError ) {
	            interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/AbstractMethodError"), msgPtr);
	        } else {
	            interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IllegalAccessError"), msgPtr);
	        }
	    } else {
	        interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/NoSuchMethodError"), msgPtr);
			// The verbose trace prints type::name and descriptor only when no method was found at
			// all.
			if (method==null && S3OptionsManager.verbose(4)) {
		        S3Messages.printInternName(type.name());
		        S3Messages.print(solriTro.lang.support.SolritroStringSupport.internString("::"));
		        S3Messages.printInternName(methodName);
		        S3Messages.printInternName(descriptor);
		        S3Messages.println(solriTro.lang.support.SolritroStringSupport.internString(" could not get linked."));
			}
	    }

	    return null;
	}

	/**
	 * Resolves an InterfaceMethodref for invokeinterface: a class type throws
	 * IncompatibleClassChangeError with its slash-separated name, a missing method throws
	 * NoSuchMethodError, and only the named type's own lookup is tried. Each return passes through
	 * i2j_return with the alloca mark taken on entry.
	 */
	public MethodInfo resolveMethod5434(MethodInfo m, int index) {
        int allocaPtr = solriTro.lang.support.SolritroRuntimeSupport.currentAllocaPtr();
		int poolIndex = Interpretor.u2(m.code, index+1);
		    
		Classfile cl = m.classfile();
		int rawEntry = solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (poolIndex*4)))>>2];
		
		Type type = resolveType5431(m, solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (Interpretor.u2(m.code, rawEntry+1)*4)))>>2]+1); // +1 skips the tag byte.
		if( interpretor.exceptionCheck() ) return (MethodInfo) solriTro.lang.support.SolritroRuntimeSupport.i2j_return(allocaPtr);

		if( type.isClass() ) {
			
		    int typeLength = symbols.charsLength(type.name());
		    int typeName = solritro.os.Thread.currentThread().allocateArrayNoInit(typeLength, 2);
		    symbols.chars__I_3C(type.name(), typeName);
		    
		    interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), NativeInterface.newString__List_s3_load_Loader_2_3C(loader, typeName));
			return (MethodInfo) solriTro.lang.support.SolritroRuntimeSupport.i2j_return(allocaPtr);
		}
		
		int name_and_type_index = cl.u2(rawEntry + 3);

		int methodName = cl.getUtf8PointedBy(solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (name_and_type_index*4)))>>2], 1, this.symbols);
		int descriptor = cl.getUtf8PointedBy(solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (name_and_type_index*4)))>>2], 3, this.symbols);

		MethodInfo method = type.lookForMethod(methodName, descriptor);

		if( method==null ) {
	
			int msgPtr = computeDisplayableDescription(methodName, descriptor, type, false);

			interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/NoSuchMethodError"), msgPtr);
			
			// At verbose level 4 the calling method, not the missing one, is printed.
			if (S3OptionsManager.verbose(4)) {
				S3Messages.printMethod(m);
			    S3Messages.println(solriTro.lang.support.SolritroStringSupport.internString(" could not get linked."));
			}
			return (MethodInfo) solriTro.lang.support.SolritroRuntimeSupport.i2j_return(allocaPtr);
		}
		
		return (MethodInfo) solriTro.lang.support.SolritroRuntimeSupport.i2j_return(method, allocaPtr);
     }

	// The type is looked up through the loader of the referencing method's type.
	public Type resolveType5431(MethodInfo m, int rawEntry) {
        // rawEntry must point just past a Class entry's tag byte, since the name is read at offset
        // 0 from there.
        int allocaPtr = solriTro.lang.support.SolritroRuntimeSupport.currentAllocaPtr();

	    Classfile cl = m.classfile();

	    int className = cl.getUtf8PointedBy(rawEntry, 0, this.symbols);
	    // Looked up through the loader of m's type, not the interpretor's loader.
	    Type result = m.type.loader.lookForAnyTypeNamed(className, true);

	    // An unknown class throws ClassNotFoundException with its slash-separated internal name.
	    if( result == null ) {
	    	int classChars = solritro.os.Thread.currentThread().allocateArrayNoInit(symbols.charsLength(className), 2); 
	    	symbols.chars__I_3C(className, classChars);

	        interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/ClassNotFoundException"), NativeInterface.newString__List_s3_load_Loader_2_3C(loader, classChars));
	    	return (Type) solriTro.lang.support.SolritroRuntimeSupport.i2j_return(allocaPtr);
	    }

	    // Non-public types are only accessible from the same package.
	    if( (result.accessFlag() & 1)==0 && m.type.packageName() != result.packageName()) {
	    	// The message replaces slashes with dots, e.g. a/b/C becomes a.b.C.
	    	int msgLength = symbols.charsLength(className);
	    	int msg = solritro.os.Thread.currentThread().allocateArrayNoInit(msgLength, 2);
	    	symbols.chars__I_3C(className, msg);
	    	for (int i=msgLength;--i>=0;) if( solriTro.lang.Memories.getChar(msg+(i*2)) == '/' ) { solriTro.lang.Memories.setChar(msg+(i*2), '.'); }
	        
	        interpretor.throwNew(loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IllegalAccessError"), NativeInterface.newString__List_s3_load_Loader_2_3C(loader, msg));
	    	return (Type) solriTro.lang.support.SolritroRuntimeSupport.i2j_return(allocaPtr);
	    }

	    return (Type) solriTro.lang.support.SolritroRuntimeSupport.i2j_return(result, allocaPtr);
	}

	/**
	 * Resolves the Fieldref at the instruction's pool index in the referenced class only; the
	 * field is returned when found and accessible, otherwise NoSuchFieldError or
	 * IllegalAccessError is thrown with a type.name:descriptor message and null returned.
	 */
	public FieldInfo resolveField5432(MethodInfo m, int index) {

	    int poolIndex = Interpretor.u2(m.code, index+1);
	    	
	    Classfile cl = m.classfile();
		
		int rawEntry = solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (poolIndex*4)))>>2];
	    
	    Loader loader = m.type.loader;
	    
	    // The class index sits at +1 in the Fieldref; the Class entry's raw offset plus 1 skips
	    // its tag.
	    Type type = resolveType5431(m, solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (Interpretor.u2(m.code, rawEntry+1)*4)))>>2]+1); // +1 skips the tag byte.
	    if( interpretor.exceptionCheck() ) return null;

	    int name_and_type_index = cl.u2(rawEntry + 3);

	    int fieldName = cl.getUtf8PointedBy(solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (name_and_type_index*4)))>>2], 1, this.symbols);
	    int descriptor = cl.getUtf8PointedBy(solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (name_and_type_index*4)))>>2], 3, this.symbols);

	    FieldInfo field = type.lookForField(fieldName, descriptor);

	    if(field!=null && field.isAccessibleTo(m.type)) {
	   		return field;
	    }

	    int msgPtr = computeDisplayableDescription(fieldName, descriptor, type, true);
	    if (field==null)
	        interpretor.throwNew(this.loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/NoSuchFieldError"), msgPtr);
	    else
	        interpretor.throwNew(this.loader, solriTro.lang.support.SolritroStringSupport.internString("java/lang/IllegalAccessError"), msgPtr);

	    return null;
	}

	/**
	 * Creates a Java string of the type name with dots for slashes; the temporary char array is
	 * freed once the string exists.
	 */
	private int computeDisplayableDescription(Type type) {
		int typeLength = symbols.charsLength(type.name());
		int typeChars = solriTro.lang.support.SolritroRuntimeSupport.allocateArrayNoInit(typeLength, 2);
	    symbols.chars__I_3C(type.name(), typeChars);
	    for (int i=typeLength;--i>=0;) if( solriTro.lang.Memories.getChar(typeChars+(i*2)) == '/' ) { solriTro.lang.Memories.setChar(typeChars+(i*2), '.'); }

		int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(loader, typeChars);
        solriTro.lang.support.SolritroRuntimeSupport.free(typeChars);
        return msgPtr;
	}

	private int computeDisplayableDescription(int name, int descriptor, Type type, boolean withSep) {
		int nameLength = symbols.charsLength(name);
		int descLength = symbols.charsLength(descriptor);
		int typeLength = symbols.charsLength(type.name());
	    int size = typeLength+nameLength+descLength+1;
	    if (withSep)
	        size++;
	    
	    int msg = solriTro.lang.support.SolritroRuntimeSupport.allocateArrayNoInit(size, 2);
	    // convert slashes in dots...
	    
	    int typeChars = solriTro.lang.support.SolritroRuntimeSupport.allocateArrayNoInit(typeLength, 2);
	    symbols.chars__I_3C(type.name(), typeChars);
	    for (int i=typeLength;--i>=0;) if( solriTro.lang.Memories.getChar(typeChars+(i*2)) == '/' ) { solriTro.lang.Memories.setChar(typeChars+(i*2), '.'); }
	    solriTro.lang.Array.copy16Bits(typeChars, 0, msg, 0, typeLength);
        solriTro.lang.support.SolritroRuntimeSupport.free(typeChars);
	    
	    // typeLength serves as the running write position from here on.
	    solriTro.lang.Memories.setChar(msg+((typeLength++)*2), '.');
	    
	    int nameChars = solriTro.lang.support.SolritroRuntimeSupport.allocateArrayNoInit(nameLength, 2);
	    symbols.chars__I_3C(name, nameChars);
	    solriTro.lang.Array.copy16Bits(nameChars, 0, msg, typeLength, nameLength);
        solriTro.lang.support.SolritroRuntimeSupport.free(nameChars);
	    typeLength+=nameLength;
	    
	    if (withSep)
	        solriTro.lang.Memories.setChar(msg+((typeLength++)*2), ':');
	    
	    int descChars = solriTro.lang.support.SolritroRuntimeSupport.allocateArrayNoInit(descLength, 2);
	    symbols.chars__I_3C(descriptor, descChars);
	    solriTro.lang.Array.copy16Bits(descChars, 0, msg, typeLength, descLength);
        solriTro.lang.support.SolritroRuntimeSupport.free(descChars);
	    
	    // Each temporary is freed right after its copy; msg itself is freed once the string has
	    // been built from it.
	    int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(loader, msg);
        solriTro.lang.support.SolritroRuntimeSupport.free(msg);
        return msgPtr;
	}

	/**
	 * Writes the opcode and resolved type id for checkcast or instanceof; on a failed resolution
	 * nothing is written and the pending error is left for the caller.
	 */
	private void addToMethodAreaInstanceof(long mi, MethodInfo m, int index, int opcode) {

        Classfile cl = m.classfile();

		int rawIndex = solriTro.lang.Memories.intMemory[((cl.cpEntryToRawdata + (cl.u2(index + 1)*4)))>>2] + 1 ;

		Type type = resolveType5431(m, rawIndex);
		if( type == null ) return;

		solriTro.lang.Memories.intMemory[(int)mi>>2] = opcode ;
		solriTro.lang.Memories.intMemory[((int)mi+4)>>2] = type.id ;
		
	}

	// Builds the local reference bitmaps of the method, split places included.
	private void setInternalReferenceness(MethodInfo m, int referenceness, int splittedLocals, int maxLength) {
        // mref and localReferenceMaps, allocated after this mark, are freed on return.
        int allocaPtr = solriTro.lang.support.SolritroRuntimeSupport.currentAllocaPtr();
		// One byte per local, split places included; 1 marks a reference.
		int mref = solritro.os.Thread.currentThread().allocateArray(maxLength, 1);

		// Only locals below maxLocals carry referenceness; -1, a local never used, is recorded as
		// not a reference.
		int length = solriTro.lang.Memories.intMemory[(referenceness-4)>>2];
		for (int i=-1;++i<length;) {

			solriTro.lang.Memories.byteMemory[mref+(i*1)] = (solriTro.lang.Memories.intMemory[(referenceness+(i*4))>>2]==1 ? (byte)1 : (byte)0);

			if (solriTro.lang.Memories.intMemory[((splittedLocals)+(i*4))>>2]!=0) {
				// The local has a split place holding the other kind of value.
				int place = solriTro.lang.Memories.intMemory[((splittedLocals)+(i*4))>>2];

				if( solriTro.lang.Memories.byteMemory[mref+(i*1)] != (byte)0 ) {
					// Reference local: its split place holds a basetype (two slots).
					solriTro.lang.Memories.byteMemory[mref+(place*1)] = (byte)0; 
					solriTro.lang.Memories.byteMemory[mref+((place+1)*1)] = (byte)0; 
				} else {
					// Basetype local: its split place holds a reference.
					solriTro.lang.Memories.byteMemory[mref+(place*1)] = (byte)1;
				}
			}
		}

		// Room for two 64-bit words, 128 locals, the limit checked by the caller.
		int localReferenceMaps = solritro.os.Thread.currentThread().allocateArray(2, 8);
		int localReferenceMapIndex = 0;
		
		int remainingReferenceInMap = Long.SIZE;
		long referenceMap = 0;

		int localIdx = 0;
		while (localIdx < maxLength) { 

			// A full word is stored only when another local follows, so one word is stored per
			// started group of 64: 64 locals give one, 65 give two, and 0 locals give one zero
			// word.
			if( remainingReferenceInMap == 0 ) {
		        solriTro.lang.Memories.setLong(localReferenceMaps+((localReferenceMapIndex++)*8), referenceMap) ;
				remainingReferenceInMap = Long.SIZE;
				referenceMap = 0;
			}

			if( solriTro.lang.Memories.byteMemory[mref+(localIdx*1)] != (byte)0 ) {
				// Java masks a long shift count to its low 6 bits, so local 70 sets bit 6 of the
				// second word.
				referenceMap |= (1L<<localIdx);
			}

			remainingReferenceInMap--;
			localIdx++;
		}
		
        solriTro.lang.Memories.setLong(localReferenceMaps+((localReferenceMapIndex++)*8), referenceMap) ;

		// The packed words are attached to the method through its address.
		MethodInfoSP.setLocalReferenceMap((int)m.addr, localReferenceMaps);
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr); return;
	}

}
