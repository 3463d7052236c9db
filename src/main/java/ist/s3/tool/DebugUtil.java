/*
 * Prints debugging traces of the interpreter: the opcode at an instruction address, the method
 * that contains an address, indented call and exit lines, the raw stack of a thread, and a full
 * listing of one method's translated code with its exception handlers. Every address is a byte
 * address into Memories.intMemory, so it is shifted right by two to get an int index. The call and
 * exit printers share the thread's verboseCallSpace counter, so each call line must be matched by
 * an exit line to keep the indentation balanced. The method listing reads header words at fixed
 * byte offsets from method.addr, walks the offset table at internalIPs, then walks the handler
 * table.
 */
package ist.s3.tool;

import solriTro.lang.Memories;
import solriTro.lang.SystemOut;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.load.Classfile;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.OpcodesConstantes;
import ist.s3.symbols.SymbolsTable;

public class DebugUtil extends solriTro.lang.Object {

    
	/**
	 * Reports an error and returns if ip lies outside the methods area or holds an opcode with no
	 * mnemonic; otherwise prints the mnemonic and ip, and the enclosing method when printMethod is
	 * set.
	 */
	public static void printbytecodeAndMethod(int ip,boolean printMethod) {
		long methodsStartAddressLong =S3Memories.securePtr( S3Memories.Methods );

		// Both ends are inclusive, so ip equal to start plus MethodsSize is still accepted.
		if (ip < methodsStartAddressLong
				|| ip > methodsStartAddressLong + S3Memories.MethodsSize) {
			S3Messages.errlnFree(new solriTro.lang.StringBuilder().append(SolritroStringSupport.internString("bad ip ="))
					.append(ip).toStringAndFree());
			return;
		}
	
		
		// A byte address becomes a word index here; for example ip 4096 reads intMemory[1024].
		int opcode = Memories.intMemory[ip >> 2];
		solriTro.lang.String[] names = OpcodesConstantes.mnemonics();
		// The mnemonic table can hold null entries, so an in-range opcode with no name counts as
		// unknown.
		if ((opcode < 0) || (opcode >= names.length) || (names[opcode]==null) ){
			S3Messages.err(new solriTro.lang.StringBuilder().append(SolritroStringSupport.internString("unknown opcode: "))
					.append(opcode).toStringAndFree());
			return;
		}
		
		
		S3Messages.print(SolritroStringSupport.internString("\n"));
		S3Messages.print(names[opcode] );
		S3Messages.print(SolritroStringSupport.internString(" in (ip="));
		S3Messages.print(ip);
		S3Messages.print(SolritroStringSupport.internString(")  "));
		
		if (printMethod) {
			printMethodName(ip);
		}
	}
	
public static void printMethodName(long atIp) {
	
	// The output is the type name, a dot, the method name, then the descriptor with no separator,
	// ending in a newline.
	MethodInfo minfo = S3.INSTANCE.getMethodInfoWithIp(atIp);
	S3Messages.printInternName(minfo.type.name);
	S3Messages.print(SolritroStringSupport.internString("."));
	S3Messages.printInternName(minfo.name);
	S3Messages.printInternName(minfo.descriptor);
	SystemOut.println();
	
}
	


public static void printCalledMethodName(Interpretor thread,long atIp) {
// Pre-increment, so with verboseCallSpace at 0 the call line gets one space and the counter
// becomes 1.
printSpace(++thread.verboseCallSpace);
	S3Messages.print(SolritroStringSupport.internString("call "));
	
printMethodName(atIp);
}


public static void printExitedMethodName(Interpretor thread,long atIp) {

// Post-decrement, so an exit line is indented like its matching call; with the counter at 1 it
// prints one space and the counter returns to 0.
printSpace(thread.verboseCallSpace--);
	S3Messages.print(SolritroStringSupport.internString("exit "));
printMethodName(atIp);	
}

private static void printSpace(int nbSpaces){
	// Zero or a negative count prints nothing.
	while (--nbSpaces >= 0)
		
		S3Messages.print(SolritroStringSupport.internString(" "));
}

public static void printRawStack(Interpretor thread) {
	S3Messages.print(SolritroStringSupport.internString("\nsp="));
	S3Messages.print(thread.sp);
	S3Messages.println();
	S3Messages.print(SolritroStringSupport.internString("bp="));
	S3Messages.print(thread.bp);
	S3Messages.println();
	// The label starts at sp minus the stack base and counts down to 0 at the bottom entry.
	int i = -thread.stack + (int)thread.sp;
	for (long ip = thread.sp;ip >= thread.stack;--ip) {
		S3Messages.print(i);
		// Padding keeps labels in three columns: label 5 gets three spaces after it, and label 42
		// gets two.
		if (i < 10) {
			S3Messages.print(SolritroStringSupport.internString(" "));
		}
		if (i < 100) {
			S3Messages.print(SolritroStringSupport.internString(" "));
		}
		S3Messages.print(SolritroStringSupport.internString(" "));
		S3Messages.print(Memories.intMemory[(int)ip >> 2]);

		S3Messages.println();
		--i;
	}
	S3Messages.println(SolritroStringSupport.internString("------bottom-------"));
}


	public static void printMethod(MethodInfo method) {
	
		S3Messages.print(SolritroStringSupport.internString("@"));
		S3Messages.print(method.addr);
		S3Messages.print(SolritroStringSupport.internString("\nname      :"));
		S3Messages.print(method.name);
		S3Messages.print(SolritroStringSupport.internString("\ndescriptor:"));
		S3Messages.print(method.descriptor);
		S3Messages.print(SolritroStringSupport.internString("\n\n"));

			// Without a symbols table, the type, name and descriptor lines are skipped and only
			// the raw fields printed above remain.
			SymbolsTable symbols = S3.INSTANCE.symbols;
			if (symbols != null) {

				if (method.type != null) {
					S3Messages.printFree(symbols.toString(method.type.name));
				
				} else {
					S3Messages.print(SolritroStringSupport.internString("??notype??"));
				}
				S3Messages.print(SolritroStringSupport.internString("::"));
				S3Messages.printFree(symbols.toString(method.name));
				S3Messages.printFree(symbols.toString(method.descriptor));
			}
			S3Messages.print(SolritroStringSupport.internString("\n\n"));
		

		// For abstract, native or isJavaUpper methods, the words at byte offsets 40 and 44 of the
		// method block must equal the method's name and descriptor; any mismatch is printed as an
		// error.
		if ((method.isAbstract()) || (method.isNative()) || (method.isJavaUpper())) {
			int abstractMethodSP = (int) method.addr;
			int maddrBackPointer = Memories.intMemory[abstractMethodSP + 40 >> 2];
			int descriptorBackPointer = Memories.intMemory[abstractMethodSP + 44 >> 2];
			if (maddrBackPointer != method.name) {
				S3Messages.print(SolritroStringSupport.internString("ERROR : bad back pointer name\n"));
			}
			if (descriptorBackPointer != method.descriptor) {
				S3Messages.print(SolritroStringSupport.internString("ERROR : bad back_pointer descriptor\n"));
			}
		}

		// Without an offset table or a code address there are no instructions to list.
		if ((method.internalIPs == 0) || (method.addr == 0)) {
			
		} else {
			int methodSP = (int) method.addr;
			solriTro.lang.String[] mnemonics = OpcodesConstantes.mnemonics();

			S3Messages.print(SolritroStringSupport.internString("\nmaxStack:"));
			// The header stores maxStack at byte offset 8 and maxLocals at byte offset 4; each is
			// printed beside the MethodInfo field value for comparison.
			S3Messages.print(Memories.intMemory[methodSP + 8 >> 2]);
			S3Messages.print(SolritroStringSupport.internString("(external="));
			S3Messages.print(method.maxStack);
			S3Messages.print(SolritroStringSupport.internString(")"));
			S3Messages.print(SolritroStringSupport.internString("\nmaxLocals:"));
			S3Messages.print(Memories.intMemory[methodSP + 4 >> 2]);
			S3Messages.print(SolritroStringSupport.internString("(external="));
			S3Messages.print(method.maxLocals);
			S3Messages.print(SolritroStringSupport.internString(")\n\n"));

			// The word just before internalIPs holds the entry count, and each entry is an 8-byte
			// offset; the instruction sits at method.addr plus 40 plus that offset, for example
			// addr 1000 and offset 12 give 1052.
			for (int i = -1; ++i < Memories.intMemory[method.internalIPs - 4 >> 2];) {
				long addressOp = 40l + method.addr + Memories.getLong(method.internalIPs + i * 8);

				S3Messages.print(addressOp);
				S3Messages.print(SolritroStringSupport.internString(" : "));
				if (Memories.getLong(method.internalIPs + i * 8) < 10)
					S3Messages.print(SolritroStringSupport.internString(" "));

				if (Memories.getLong(method.internalIPs + i * 8) < 100)
					S3Messages.print(SolritroStringSupport.internString(" "));

				S3Messages.print(Memories.getLong(method.internalIPs + i * 8));

				S3Messages.print(SolritroStringSupport.internString(": "));
				int opcode = Memories.intMemory[(int) addressOp >> 2];
				// Only opcodes 0 to 255 index the mnemonic table; anything else is printed as a
				// wrong opcode.
				if ((opcode > 0xff) || (opcode < 0x0)) {
					S3Messages.print(SolritroStringSupport.internString("Wrong opcode: "));
					S3Messages.print(opcode);
				} else {
					S3Messages.print(mnemonics[opcode]);
					int opsize = 4 * OpcodesConstantes.internalOperandSize(opcode);
					
					
					for (int opi = 1; opi < opsize; opi++) {
						S3Messages.print(SolritroStringSupport.internString(" "));
						S3Messages.print(Memories.intMemory[(int) addressOp + opi * 4 >> 2]);
						// For the invoke opcodes 182 to 185, the first operand is the address of a
						// method block whose first word holds access flags.
						if ((opi ==1 ) && ((opcode == 182) || (opcode == 183)  || (opcode == 184) || (opcode == 185))) {
							int maddr = Memories.intMemory[(int)addressOp + opi*4 >> 2];
				int access = Memories.intMemory[maddr + 0 >> 2];
				if ((access & Classfile.AccNative) == 0) {
													
				// For a non-native target, the id at byte offset 20 and the block address are
				// passed to the loader to find the MethodInfo whose name is printed.
				int methodId = Memories.intMemory[maddr + 20 >> 2];
				MethodInfo refm =method.type.loader.methodInfoWithIp(methodId, maddr);
				if (refm != null) {
					// 0x400 is the JVM abstract flag, so the target address is printed only for
					// non-abstract methods.
					if ((access & 0x400) ==  0) {
					S3Messages.print(SolritroStringSupport.internString("("));
					S3Messages.print(maddr);
					S3Messages.print(SolritroStringSupport.internString(")"));
					}
					S3Messages.print(SolritroStringSupport.internString("("));
					if (symbols != null) {
						S3Messages.printInternName(refm.name);
					} else {
						S3Messages.print(SolritroStringSupport.internString("????"));
					}
					S3Messages.print(SolritroStringSupport.internString(")"));
				}
				else S3Messages.print(SolritroStringSupport.internString("(??-no linked method-??)"));
				}
				else S3Messages.print(SolritroStringSupport.internString("(native)"));
												
												
												}	
						
					}
					// Example: word 0x00A00C03 gives vtblOffset 5 from the top 11 bits,
					// counterpartVtableOffset 3 from the 11 middle bits, and args 3 from the low
					// 10 bits.
					if (opcode == 182) {
							// the second operand packs the vtable offset, the counterpart offset and the argument count
							S3Messages.print(SolritroStringSupport.internString(" (vtblOffset="));
							S3Messages.print(Memories.intMemory[(int) addressOp + 8 >> 2] >>> 21);
							S3Messages.print(SolritroStringSupport.internString(" counterpartVtableOffset="));
							S3Messages.print((Memories.intMemory[(int) addressOp + 8 >> 2] >>> 10) & 2047);
							S3Messages.print(SolritroStringSupport.internString(" args="));
							S3Messages.print(Memories.intMemory[(int) addressOp + 8 >> 2] & 1023);
							S3Messages.print(SolritroStringSupport.internString(")"));
						}

					// Tableswitch layout: default at byte offset 4, low at 8, high at 12, then
					// high minus low plus 1 targets from offset 16; low 2 and high 5 give 4
					// targets.
					if (opcode == 170) {
						S3Messages.print(SolritroStringSupport.internString("\n\t"));
						S3Messages.print(Memories.intMemory[(int) addressOp + 4 >> 2]);
						S3Messages.print(SolritroStringSupport.internString(" default\n\t"));
						int nb = (int)Memories.intMemory[(int) addressOp + 8 >> 2];
						S3Messages.print(nb);
						S3Messages.print(SolritroStringSupport.internString(" low "));
						S3Messages.print(SolritroStringSupport.internString("\n\t"));
						nb = (int)Memories.intMemory[(int) addressOp + 12 >> 2];
						S3Messages.print(nb);
						S3Messages.print(SolritroStringSupport.internString(" high"));
						nb = nb - Memories.intMemory[(int) addressOp + 8 >> 2] +1 ;
						for (int gotos = 0;gotos<nb;gotos++) {
							S3Messages.print(SolritroStringSupport.internString("\n\t"));
							S3Messages.print(Memories.intMemory[(int) addressOp + (4 + gotos) * 4 >> 2]);
						}
						
					}
					// Lookupswitch layout: default at byte offset 4 and the pair count at 8, then
					// all keys from offset 12, then all targets after the keys; with 2 pairs, keys
					// are at 12 and 16 and targets at 20 and 24.
					if (opcode == 171){
						S3Messages.print(SolritroStringSupport.internString("\n\t"));
						S3Messages.print(Memories.intMemory[(int) addressOp + 4 >> 2]);
						S3Messages.print(SolritroStringSupport.internString(" default\n\t"));
						int nb = (int)Memories.intMemory[(int) addressOp + 8 >> 2];
						S3Messages.print(nb);
						S3Messages.print(SolritroStringSupport.internString(" number of pairs"));
						for (int iii=0 ; iii < nb ; iii++) {
							S3Messages.print(SolritroStringSupport.internString("\n\tcase "));
							S3Messages.print(Memories.intMemory[(int) addressOp +(3+iii)*4 >> 2]);
							S3Messages.print(SolritroStringSupport.internString(" goto "));
							S3Messages.print(Memories.intMemory[(int) addressOp +(3+iii+nb)*4 >> 2]);
							
						}
					}
				}
				S3Messages.println(SolritroStringSupport.internString(""));
			}
		}

		// The word at byte offset 16 of the method block points to the handler table, or is 0 when
		// there is none; the table is a length word followed by 28-byte records.
		int handlerPtr = Memories.intMemory[(int) method.addr + 16 >> 2];
		if (handlerPtr != 0) {
			int length = Memories.intMemory[handlerPtr + 0 >> 2];
			handlerPtr += 4;
			for (int i = -1; ++i < length;) {
				int handlerSP = handlerPtr;
				// Each record holds the start pc at byte offset 0, the end pc at 8 and the target
				// at 16 (8-byte values), and the handler type id at 24, which the method type's
				// loader resolves.
				int hId = Memories.intMemory[handlerSP + 24 >> 2];
				Type h = method.type.loader.getTypeFromId(hId);
				long start_pc = Memories.getLong(handlerSP + 0);
				long end_pc = Memories.getLong(handlerSP + 8);
				long goto_ip = Memories.getLong(handlerSP + 16);

				// The pointer moves to the next record before printing because every field of this
				// record has already been read.
				handlerPtr += 28;

				S3Messages.print(SolritroStringSupport.internString("\nhandler : "));
				if (symbols != null) {
					S3Messages.printFree(symbols.toString(h.name));
				} else {
					S3Messages.print(SolritroStringSupport.internString("????"));
				}
				// The range is printed half-open, as [start..end[, followed by the jump target.
				S3Messages.print(SolritroStringSupport.internString("\n\t ["));
				S3Messages.print(start_pc);
				S3Messages.print(SolritroStringSupport.internString(".."));
				S3Messages.print(end_pc);
				S3Messages.print(SolritroStringSupport.internString("[  --> "));
				S3Messages.print(goto_ip);

			}
		}

	}
}
