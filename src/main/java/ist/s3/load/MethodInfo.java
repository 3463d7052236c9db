/*
 * Keeps the loader's view of one method and builds the runtime method structure that the
 * interpretor allocates. At construction the descriptor is parsed into a slot count, a bitmap of
 * reference slots, type symbols and a return kind. setCodeRangeAndGlobalAddress must run before
 * any address lookup: it scans the bytecode to pair each instruction's bytecode offset
 * (externalIPs) with its byte offset in the internal code (internalIPs), which starts 40 bytes
 * after addr. It also sizes and obtains the structure and writes its header words. The
 * line-number, local-variable and local-range tables are located in the classfile on demand and
 * translated through those two tables. The AOP methods find PRE, POST and XCPT stub methods by
 * derived name and descriptor, and dispose releases the runtime arrays.
 */
package ist.s3.load;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.proc.OpcodesConstantes;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.tools.Search;

/**
 * Int-typed fields such as externalIPs, internalIPs, argumentsTypesSymbols, referenceness and
 * splitLocals hold addresses of arrays in runtime memory, which dispose frees one by one.
 */
public class MethodInfo extends MemberInfo {

   /**
    * externalIPs holds, per instruction, its bytecode offset from codeStart as 32-bit ints.
    * internalIPs holds, at the same index, its byte offset from addr+40 as 64-bit longs. Both
    * arrays have one entry per instruction, with a WIDE prefix merged into the instruction that
    * follows it.
    */
   public int externalIPs,internalIPs;    // WARNING references

   /**
    * Flags are read from word 0 of the method structure, so this needs addr set. Without the
    * native or 0x400 bit, the result is the last word of the structure: addr 1000 and
    * internalLength 96 give 1092. Otherwise the structure is treated as the single point addr.
    */
   public long addrEnd() {
      if ( ((Memories.intMemory[(int)addr+0>>2]&Classfile.AccNative)==0) &&
           ((Memories.intMemory[(int)addr+0>>2]&0x400)==0) ) {
         return addr+internalLength-4L;
      }
      else {
         return addr;
      }
   }

   /**
    * Computed by computeIPsAndInternalLength as a 40-byte header plus the internal code plus the
    * handler table, or as a flat 60 for methods without a bytecode body.
    */
   public int internalLength;             //Length of the internal method structure
   public boolean invalidState;
   /**
    * classfileMethodIndex selects an entry of classfile.methods for computeUpperState, and stays
    * -1 with the four-argument constructor. codeStart and codeEnd are offsets from code, and
    * codeEnd is inclusive: the scans run while index<=end, and the exception table length is read
    * at codeEnd+1.
    */
   public int classfileMethodIndex=-1, maxStack, maxLocals, codeEnd, codeStart;
   public int code;                       // code bytecodes Word pointer

   public boolean isMicroJvmSpecific;

   /**
    * Holds one of the four constants below. BasetypeReturn2 is for 'J' and 'D', NoReturn for 'V',
    * ReferenceReturn for array-like and class types, and BasetypeReturn1 for every other
    * primitive.
    */
   public int returness;
   public static final int NoReturn=0,BasetypeReturn1=1,BasetypeReturn2=2,ReferenceReturn=3;

   public boolean needFastCast=false;

   /**
    * Filled by linkAOPStubs, each sized exactly to the stubs found, and null before it runs.
    */
   public MethodInfo aopStubsPRE[],aopStubsPOST[],aopStubsXCPT[];

   public int simulatedStackSize;

   /**
    * A value stays -1 when the attribute is absent, so the lazy getters scan the attributes again
    * on every call.
    */
   public int lineNumberTableStart=-1,        //Classfile offset of the attribute header, -1 if unknown
              localVariableTableStart=-1,     //Classfile offset of the attribute header, -1 if unknown
              localRangeTableStart=-1;
   /**
    * Filled by initializeLocalRangeTable in reverse classfile order; dispose disposes each entry
    * before freeing the array.
    */
   public LocalRangeInfo localRangeInfos[];

   public long argumentsReferenceMap; // if bit_i == 1, then argument_i is a reference

   /**
    * Both are indexed by local slot. A nonzero splitLocals entry is the slot that
    * initializeLocalVariableTable substitutes when a variable's kind differs from the slot's
    * recorded referenceness.
    */
   public int referenceness,splitLocals; //contains local j's referenceness / splitness. WARNING: references.

   public void internalReferenceness(int referenceness) {
   }

   public static final int NotPartOfAVTable=-1, AbstractAddr=-2, NativeAddr=-1;
   /**
    * Set to NotPartOfAVTable by both constructors.
    */
   public int vtableOffset;

   public static final int Slot_Unknown=-1, Slot_Basetype=0, Slot_Reference=1;

   /**
    * Equals the number of bits in argumentsReferenceMap, one per slot. Descriptors needing more
    * slots trigger NativeInterface.internalLimitsReached.
    */
   public static final int MAX_ARGUMENTS=64;
   /**
    * Counts slots, not parameters: the receiver takes one, 'J' and 'D' take two, and every other
    * type takes one.
    */
   public int nbArguments;
   public int argumentsTypesSymbols;     //WARNING references; slot 0 holds the return type

   /**
    * Tests the same 0x400 bit that addrEnd and i2j_toString test in word 0 of the method
    * structure.
    */
   public boolean isAbstract() {
      return (accessFlag&0x400)!=0;
   }

   // indicates the upper called methods state:

   public static final int UPPER_JAVA=0, UPPER_FNI=1, UPPER_UNKNOWN=-1;
   /**
    * Cache for computeUpperState. It is filled on the first isJavaUpper or isFNIUpper query of an
    * upper method, and stays UNKNOWN if the attribute scan stops early.
    */
   public int upperState=UPPER_UNKNOWN;

   /**
    * computeArgumentsAndReturn must run after super(...), since it reads descriptor and isStatic()
    * from the member fields that call sets.
    */
   public MethodInfo(int accessFlag,int name,int descriptor,Type type) {
      super(accessFlag,name,descriptor,type);
      vtableOffset=NotPartOfAVTable;
      computeArgumentsAndReturn();
   }

   /**
    * Only this constructor sets classfileMethodIndex, which computeUpperState uses to find the
    * method_info in the classfile.
    */
   public MethodInfo(int accessFlag,int name,int descriptor,Type type,int classfileMethodIndex) {
      super(accessFlag,name,descriptor,type);
      this.classfileMethodIndex=classfileMethodIndex;
      vtableOffset=NotPartOfAVTable;
      computeArgumentsAndReturn();
   }

   @Override
   public void dispose() {
      int i;
      if (localRangeInfos!=null) {
         i=localRangeInfos.length;
         while (--i>=0) {
            localRangeInfos[i].dispose();
         }
         SolritroRuntimeSupport.free(localRangeInfos);
         localRangeInfos=null;
      }
      if (internalIPs!=0) {
         SolritroRuntimeSupport.free(internalIPs);
         internalIPs=0;
      }
      if (externalIPs!=0) {
         SolritroRuntimeSupport.free(externalIPs);
         externalIPs=0;
      }
      SolritroRuntimeSupport.free(argumentsTypesSymbols);
      if (referenceness!=0) {
         SolritroRuntimeSupport.free(referenceness);
         referenceness=0;
      }
      if (splitLocals!=0) {
         SolritroRuntimeSupport.free(splitLocals);
         splitLocals=0;
      }
   }

   // Parses the descriptor: arguments size, reference map, argument/return type symbols and return kind
   private void computeArgumentsAndReturn() {
      int allocaPtr=SolritroRuntimeSupport.currentAllocaPtr();
      int size;
      long referenceness;
      // Static methods start with no slot. Instance methods reserve slot 0 for the receiver and
      // mark it as a reference.
      if (isStatic()) {
         size=0;
         referenceness=0L;
      }
      else {
         // 'this' is a reference in slot 0
         size=1;
         referenceness=1L;
      }
      SymbolsTable symbols=S3.INSTANCE.symbols;
      // The descriptor's characters are copied into a thread-local char buffer so that they can be
      // indexed directly.
      int length=symbols.charsLength(descriptor);
      int chars=solritro.os.Thread.currentThread().allocateArray(length,2);
      symbols.chars__I_3C(descriptor,chars);
      // Starts at 1 to skip the opening '('.
      int index=1;
      // Scratch type table. Each argument uses at least one descriptor character and the return
      // type at least one, so length-2 entries bound argument count plus return. For "(I)V" that
      // is 2: slot 0 for V and slot 1 for I.
      int argsTypesSymbolRef=SolritroRuntimeSupport.allocateArrayNoInit(length-2,4);
      // Starts at 1 because slot 0 is kept for the return type, which is filled after the loop.
      int argsTypesIndex=1;
      boolean notDone=true;
      while (notDone) {
         char c=Memories.getChar(chars+index*2);
         switch (c) {
            // Ends the argument loop, but the index++ at the bottom still runs, so the return
            // switch starts on the character after ')'.
            case ')':
               notDone=false;
               break;
            case 'B':
               size++;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=JavaSymbols.B_BaseType;
               break;
            case 'C':
               size++;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=JavaSymbols.C_BaseType;
               break;
            // Doubles and longs take two slots but a single type-symbol entry, and set no
            // reference bit.
            case 'D':
               size+=2;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=JavaSymbols.D_BaseType;
               break;
            case 'F':
               size++;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=JavaSymbols.F_BaseType;
               break;
            case 'I':
               size++;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=JavaSymbols.I_BaseType;
               break;
            case 'J':
               size+=2;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=JavaSymbols.J_BaseType;
               break;
            case 'S':
               size++;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=JavaSymbols.S_BaseType;
               break;
            case 'Z':
               size++;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=JavaSymbols.Z_BaseType;
               break;
            // The reference bit is set at the slot position before size grows. The symbol keeps
            // every leading '[' and, for class elements, the 'L...;' part: "[[I" yields "[[I",
            // with index left on 'I' for the index++ below.
            case '[': {
               int from=index;
               referenceness|=1L<<size;
               size++;
               for (; Memories.getChar(chars+index*2)=='['; index++) {}
               c=Memories.getChar(chars+index*2);
               if (c=='L') {
                  for (; Memories.getChar(chars+index*2)!=';'; index++) {}
               }
               int to=index+1;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=symbols.getCharArrayIndex___3CII(chars,from,to);
               break;
            }
            // Handled exactly like '[': a reference slot whose symbol spans the prefix run and its
            // element type.
            case '{': {
               int from=index;
               referenceness|=1L<<size;
               size++;
               for (; Memories.getChar(chars+index*2)=='{'; index++) {}
               c=Memories.getChar(chars+index*2);
               if (c=='L') {
                  for (; Memories.getChar(chars+index*2)!=';'; index++) {}
               }
               int to=index+1;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=symbols.getCharArrayIndex___3CII(chars,from,to);
               break;
            }
            // Same scheme as '[' for the '|' prefix.
            case '|': {
               int from=index;
               referenceness|=1L<<size;
               size++;
               for (; Memories.getChar(chars+index*2)=='|'; index++) {}
               c=Memories.getChar(chars+index*2);
               if (c=='L') {
                  for (; Memories.getChar(chars+index*2)!=';'; index++) {}
               }
               int to=index+1;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=symbols.getCharArrayIndex___3CII(chars,from,to);
               break;
            }
            // Any other character is taken as the start of an 'L...;' class type. from skips the
            // 'L' and to stops before ';', so "Ljava/lang/String;" is interned as
            // "java/lang/String".
            default: {
               referenceness|=1L<<size;
               size++;
               int from=index+1;
               for (; Memories.getChar(chars+index*2)!=';'; index++) {}
               int to=index;
               Memories.intMemory[argsTypesSymbolRef+argsTypesIndex++*4>>2]=symbols.getCharArrayIndex___3CII(chars,from,to);
               break;
            }
         }
         index++;
      }
      int returnKind;
      // index now points at the return type. Its symbol goes to slot 0 and its kind to returnKind.
      switch (Memories.getChar(chars+index*2)) {
         case 'B':
            Memories.intMemory[argsTypesSymbolRef+0>>2]=JavaSymbols.B_BaseType;
            returnKind=BasetypeReturn1;
            break;
         case 'C':
            Memories.intMemory[argsTypesSymbolRef+0>>2]=JavaSymbols.C_BaseType;
            returnKind=BasetypeReturn1;
            break;
         case 'D':
            Memories.intMemory[argsTypesSymbolRef+0>>2]=JavaSymbols.D_BaseType;
            returnKind=BasetypeReturn2;
            break;
         case 'F':
            Memories.intMemory[argsTypesSymbolRef+0>>2]=JavaSymbols.F_BaseType;
            returnKind=BasetypeReturn1;
            break;
         case 'I':
            Memories.intMemory[argsTypesSymbolRef+0>>2]=JavaSymbols.I_BaseType;
            returnKind=BasetypeReturn1;
            break;
         case 'J':
            Memories.intMemory[argsTypesSymbolRef+0>>2]=JavaSymbols.J_BaseType;
            returnKind=BasetypeReturn2;
            break;
         case 'S':
            Memories.intMemory[argsTypesSymbolRef+0>>2]=JavaSymbols.S_BaseType;
            returnKind=BasetypeReturn1;
            break;
         case 'V':
            Memories.intMemory[argsTypesSymbolRef+0>>2]=JavaSymbols.V_BaseType;
            returnKind=NoReturn;
            break;
         case 'Z':
            Memories.intMemory[argsTypesSymbolRef+0>>2]=JavaSymbols.Z_BaseType;
            returnKind=BasetypeReturn1;
            break;
         // Array-like returns keep their full spelling, including the prefixes, as the argument
         // case does.
         case '[': {
            int from=index;
            for (; Memories.getChar(chars+index*2)=='['; index++) {}
            if (Memories.getChar(chars+index*2)=='L') {
               for (; Memories.getChar(chars+index*2)!=';'; index++) {}
            }
            int to=index+1;
            Memories.intMemory[argsTypesSymbolRef+0>>2]=symbols.getCharArrayIndex___3CII(chars,from,to);
            returnKind=ReferenceReturn;
            break;
         }
         case '{': {
            int from=index;
            for (; Memories.getChar(chars+index*2)=='{'; index++) {}
            if (Memories.getChar(chars+index*2)=='L') {
               for (; Memories.getChar(chars+index*2)!=';'; index++) {}
            }
            int to=index+1;
            Memories.intMemory[argsTypesSymbolRef+0>>2]=symbols.getCharArrayIndex___3CII(chars,from,to);
            returnKind=ReferenceReturn;
            break;
         }
         case '|': {
            int from=index;
            for (; Memories.getChar(chars+index*2)=='|'; index++) {}
            if (Memories.getChar(chars+index*2)=='L') {
               for (; Memories.getChar(chars+index*2)!=';'; index++) {}
            }
            int to=index+1;
            Memories.intMemory[argsTypesSymbolRef+0>>2]=symbols.getCharArrayIndex___3CII(chars,from,to);
            returnKind=ReferenceReturn;
            break;
         }
         // Class returns are interned without 'L' and ';', matching the argument default case.
         default: {
            int from=index+1;
            for (; Memories.getChar(chars+index*2)!=';'; index++) {}
            int to=index;
            Memories.intMemory[argsTypesSymbolRef+0>>2]=symbols.getCharArrayIndex___3CII(chars,from,to);
            returnKind=ReferenceReturn;
            break;
         }
      }
      // The final table is sized to the entries actually written (return plus arguments), and the
      // oversized scratch is freed.
      argumentsTypesSymbols=SolritroRuntimeSupport.allocateArrayNoInit(argsTypesIndex,4);
      Array.copy32Bits(argsTypesSymbolRef,0,argumentsTypesSymbols,0,argsTypesIndex);
      SolritroRuntimeSupport.free(argsTypesSymbolRef);
      // This checks slots (size), not parameters, against the 64-bit map width.
      if (size>MAX_ARGUMENTS) {
         NativeInterface.internalLimitsReached(SolritroStringSupport.internString("Too many arguments (max 64)"));
      }
      nbArguments=size;
      argumentsReferenceMap=referenceness;
      returness=returnKind;
      // Releases the thread-local descriptor buffer allocated after allocaPtr was taken.
      solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
   }

   // Fills externalIPs / internalIPs and computes the size of the internal method structure
   private void computeIPsAndInternalLength() {
      // Saved to release the thread-local localsReferenceness buffer at the end, on both return
      // paths.
      int allocaPtr=SolritroRuntimeSupport.currentAllocaPtr();
      // Only methods with a bytecode body are scanned. Abstract, native and Java-upper methods get
      // empty IP tables and a flat 60-byte structure at the end.
      if (!isAbstract() && !isNative() && !isJavaUpper()) {
         int nb=externalNbOfOperands();
         internalIPs=SolritroRuntimeSupport.allocateArray(nb,8);
         externalIPs=SolritroRuntimeSupport.allocateArray(nb,4);
         // Kind of each local slot as far as the scan has seen it: Slot_Reference, Slot_Basetype
         // or Slot_Unknown.
         int localsReferenceness=solritro.os.Thread.currentThread().allocateArray(maxLocals,4);
         int argi=0;
         // Argument slots are seeded from argumentsReferenceMap. The two slots of a long or double
         // both become Slot_Basetype because neither bit is set.
         for (; argi<nbArguments; argi++) {
            if ((argumentsReferenceMap&1L<<argi)!=0L) {
               Memories.intMemory[localsReferenceness+argi*4>>2]=Slot_Reference;
            }
            else {
               Memories.intMemory[localsReferenceness+argi*4>>2]=Slot_Basetype;
            }
         }
         // Non-argument locals get their kind from their first one-byte load or store on slots 0
         // to 3.
         for (; argi<maxLocals; argi++) {
            Memories.intMemory[localsReferenceness+argi*4>>2]=Slot_Unknown;
         }
         int index=codeStart;
         int end=codeEnd;
         int ip=-1;
         int internalIndex=0;
         boolean previousIsWide=false;
         // One instruction per pass; index moves past its opcode and operands, including switch
         // padding and tables.
         while (index<=end) {
            int op=Memories.byteMemory[code+index*1]&0xff;
            // A WIDE prefix gets no entry of its own; its successor is recorded at the prefix's
            // offset.
            if (op!=0xc4 /*WIDE*/) {
               if (previousIsWide) {
                  // the instruction starts at its wide prefix
                  Memories.intMemory[externalIPs+(++ip)*4>>2]=index-codeStart-1;
               }
               else {
                  Memories.intMemory[externalIPs+(++ip)*4>>2]=index-codeStart;
               }
               // The internal offset is recorded before this instruction's own size is added, so
               // it marks where the instruction starts.
               Memories.setLong(internalIPs+ip*8,internalIndex);
            }
            // short loads/stores on locals 0..3 of the other kind take an extra word
            switch (op) {
               // These are the JVM's one-byte primitive load and store forms on local 0 (iload_0,
               // lload_0, fload_0, dload_0 and the matching stores). A first use marks the slot
               // basetype, and a use against a slot already marked reference costs 4 extra
               // internal bytes.
               case 26: case 30: case 34: case 38:
               case 59: case 63: case 67: case 71:
                  // Only the first use of an unknown slot fixes its kind; later uses are checked
                  // against it.
                  if (Memories.intMemory[localsReferenceness+0>>2]==Slot_Unknown) {
                     Memories.intMemory[localsReferenceness+0>>2]=Slot_Basetype;
                  }
                  if (Memories.intMemory[localsReferenceness+0>>2]!=Slot_Basetype) {
                     internalIndex+=4;
                  }
                  break;
               // Same rule for local 1, whose kind word is at byte offset 4 of
               // localsReferenceness.
               case 27: case 31: case 35: case 39:
               case 60: case 64: case 68: case 72:
                  if (Memories.intMemory[localsReferenceness+4>>2]==Slot_Unknown) {
                     Memories.intMemory[localsReferenceness+4>>2]=Slot_Basetype;
                  }
                  if (Memories.intMemory[localsReferenceness+4>>2]!=Slot_Basetype) {
                     internalIndex+=4;
                  }
                  break;
               // Same rule for local 2, kind word at byte offset 8.
               case 28: case 32: case 36: case 40:
               case 61: case 65: case 69: case 73:
                  if (Memories.intMemory[localsReferenceness+8>>2]==Slot_Unknown) {
                     Memories.intMemory[localsReferenceness+8>>2]=Slot_Basetype;
                  }
                  if (Memories.intMemory[localsReferenceness+8>>2]!=Slot_Basetype) {
                     internalIndex+=4;
                  }
                  break;
               // Same rule for local 3, kind word at byte offset 12.
               case 29: case 33: case 37: case 41:
               case 62: case 66: case 70: case 74:
                  if (Memories.intMemory[localsReferenceness+12>>2]==Slot_Unknown) {
                     Memories.intMemory[localsReferenceness+12>>2]=Slot_Basetype;
                  }
                  if (Memories.intMemory[localsReferenceness+12>>2]!=Slot_Basetype) {
                     internalIndex+=4;
                  }
                  break;
               // aload_0 and astore_0 expect a reference, so an unknown slot becomes
               // Slot_Reference, and a slot already marked basetype costs an extra word.
               case 42: case 75:
                  if (Memories.intMemory[localsReferenceness+0>>2]==Slot_Unknown) {
                     Memories.intMemory[localsReferenceness+0>>2]=Slot_Reference;
                  }
                  if (Memories.intMemory[localsReferenceness+0>>2]!=Slot_Reference) {
                     internalIndex+=4;
                  }
                  break;
               // Reference forms on local 1.
               case 43: case 76:
                  if (Memories.intMemory[localsReferenceness+4>>2]==Slot_Unknown) {
                     Memories.intMemory[localsReferenceness+4>>2]=Slot_Reference;
                  }
                  if (Memories.intMemory[localsReferenceness+4>>2]!=Slot_Reference) {
                     internalIndex+=4;
                  }
                  break;
               // Reference forms on local 2.
               case 44: case 77:
                  if (Memories.intMemory[localsReferenceness+8>>2]==Slot_Unknown) {
                     Memories.intMemory[localsReferenceness+8>>2]=Slot_Reference;
                  }
                  if (Memories.intMemory[localsReferenceness+8>>2]!=Slot_Reference) {
                     internalIndex+=4;
                  }
                  break;
               // Reference forms on local 3.
               case 45: case 78:
                  if (Memories.intMemory[localsReferenceness+12>>2]==Slot_Unknown) {
                     Memories.intMemory[localsReferenceness+12>>2]=Slot_Reference;
                  }
                  if (Memories.intMemory[localsReferenceness+12>>2]!=Slot_Reference) {
                     internalIndex+=4;
                  }
                  break;
               default:
                  break;
            }
            // Fixed-size instructions: externalOperandSize covers the opcode byte and its
            // operands, as the branch-offset arithmetic below relies on.
            if (op!=0xab /*LOOKUPSWITCH*/ && op!=0xaa /*TABLESWITCH*/) {
               index+=OpcodesConstantes.externalOperandSize(op);
               // After WIDE the local index grows by one byte, and wide iinc also widens its
               // constant, adding two bytes.
               if (previousIsWide) {
                  if (op==0x84/*IINC*/) {index+=2;}
                  else                  {index++;}
               }
               if (op!=0xc4 /*WIDE*/) {
                  // internalOperandSize counts 32-bit words including the opcode word;
                  // i2j_toString prints words 1 to size-1 as operands.
                  internalIndex+=OpcodesConstantes.internalOperandSize(op)*4;
                  // backward jumps take an extra word
                  switch (op) {
                     case 153: case 154: case 155: case 156: case 157: case 158:
                     case 159: case 160: case 161: case 162: case 163: case 164:
                     case 165: case 166: case 167: case 198: case 199: {
                        // index already points past the instruction, so index+1-size is the byte
                        // after the opcode, where the signed 16-bit branch offset lies. An offset
                        // <= 0 (a backward or self jump) costs one more internal word; a goto with
                        // offset -10 adds 4 bytes.
                        int jumpOffset=Interpretor.s2(code,index+1-OpcodesConstantes.externalOperandSize(op));
                        if (jumpOffset<=0) {
                           internalIndex+=4;
                        }
                        break;
                     }
                     case 200: {
                        // goto_w carries a 32-bit offset, read the same way.
                        int jumpOffset=Interpretor.s4(code,index+1-OpcodesConstantes.externalOperandSize(op));
                        if (jumpOffset<=0) {
                           internalIndex+=4;
                        }
                        break;
                     }
                     default:
                        break;
                  }
               }
            }
            else {
               // skip padding up to a 4 multiple, then the default offset
               int padding=3-(index-codeStart)%4;
               // Moves past the opcode and the padding to the next multiple of 4 counted from
               // codeStart. An opcode at relative offset 5 gives padding 3-1=2 and index+=3,
               // landing on 8. The next +4 skips the default target.
               index+=padding+1;
               index+=4;
               if (op==0xaa) {
                  // Internally a tableswitch takes 4+n words (opcode, default, low, high and n
                  // targets, where n=high-low+1), the layout i2j_toString prints.
                  int low=Interpretor.s4(code,index);
                  index+=4;
                  int high=Interpretor.s4(code,index);
                  index+=4+4*(high-low+1);
                  internalIndex+=(4+high-low+1)*4;
               }
               else {
                  // Internally a lookupswitch takes 3+2*npairs words: opcode, default, npairs,
                  // then all keys followed by all targets.
                  int npairs=Interpretor.s4(code,index);
                  index+=4+npairs*8;
                  internalIndex+=(3+2*npairs)*4;
               }
            }
            // Applies only to the instruction right after the prefix.
            previousIsWide=(op==0xc4 /*WIDE*/);
         }
         int handlersInternalLength=0;
         int htl;
         // The u2 right after the last code byte is the exception table length. When nonzero, the
         // internal handler table takes a 4-byte count plus 28 bytes per entry, which is the
         // layout i2j_toString walks.
         if ((htl=Interpretor.u2(code,end+1))!=0) {
            handlersInternalLength=4+htl*28;
         }
         // Example: 100 bytes of internal code and 2 handlers give 40+100+(4+56) = 200.
         internalLength=40+internalIndex+handlersInternalLength;
         solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
         return;
      }
      // Empty tables keep later lookups well defined: their length word is 0, so the reverse scans
      // find nothing.
      internalIPs=SolritroRuntimeSupport.allocateArray(0,8);
      externalIPs=SolritroRuntimeSupport.allocateArray(0,4);
      internalLength=60;
      solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
   }

   public boolean isInitializationMethod() {
      return (name==InternalSymbols.init);
   }

   public boolean isNative() {
      return (accessFlag&Classfile.AccNative)!=0;
   }

   public boolean isFNINative() {
      return ((accessFlag&Classfile.AccNative)!=0) && isNotInApplicationNativesPools();
   }

   public boolean isJavaUpper() {
      if (isUpper()) {
         if (upperState==UPPER_UNKNOWN) {
            computeUpperState();
         }
         return (upperState==UPPER_JAVA);
      }
      else {
         return false;
      }
   }

   public boolean isFNIUpper() {
      if (isUpper()) {
         if (upperState==UPPER_UNKNOWN) {
            computeUpperState();
         }
         return (upperState==UPPER_FNI);
      }
      else {
         return false;
      }
   }

   // An upper method having a Code attribute is an FNI upper, otherwise a Java upper
   private void computeUpperState() {
      // Method_info layout: access_flags, name_index and descriptor_index take 6 bytes before
      // attributes_count. Each attribute then has a 6-byte header plus its length.
      Classfile classfile=type.classfile;
      int index;
      int attributesCount;

      // The methods table holds, per method, the classfile offset of its method_info.
      index = Memories.intMemory[classfile.methods+classfileMethodIndex*4>>2];

      index += 6;
      attributesCount = classfile.u2(index);
      index += 2;
      for (int at=0; at<attributesCount; at++) {
         //for fetching the name, we cannot use 'getUtf8At()', because it won't resolve the symbol
         int attName = classfile.getUtf8PointedBy(index,0,type.loader.symbols);
         // On a symbol-table overflow the scan stops and upperState stays UNKNOWN, so the next
         // query tries again.
         if (attName == 0) { S3.symbolsTableLimitsReached(); return;}
         // attribute_name_index + attribute_length take 6 bytes
         int attLength = classfile.u4_int(index+2)+6;
         if (attName == InternalSymbols.Code) {
            upperState=UPPER_FNI;
            return;
         }
         index += attLength;
      }
      // Reached only when no attribute is named Code.
      upperState=UPPER_JAVA;
   }

   private boolean isNotInApplicationNativesPools() {
      // A pool index of -1 means the kernel loader has no native pool entry for this method, which
      // isFNINative requires.
      return S3.INSTANCE.kernelLoader.getPoolIndex(this) == -1;
   }

   // ------------------   operands parsing (variable length) ----------------------------

   public int nbOfOperands() {
      // Counts instructions with a WIDE prefix merged into its successor. For "wide iload n;
      // ireturn", wide makes nb 1, iload raises it to 2 and its nb-- lowers it to 1, and ireturn
      // ends at 2. Switch skipping matches computeIPsAndInternalLength.
      int index=codeStart;
      int end=codeEnd;
      boolean previousIsWide=false;
      int nb=0;
      int op;
      while (index <= end) {
         op = Memories.byteMemory[code+index*1]&0xff;
         nb++;
         if (op != 0xab /*LOOKUPSWITCH*/ &&
             op != 0xaa /*TABLESWITCH*/) {
            index += OpcodesConstantes.externalOperandSize(op);

            if (previousIsWide) {
               //Take the wide into account.
               nb--;
               if (op == 0x84/*IINC*/ ) {index += 2;}
               else                     {index += 1;}
            }
         }
         else {
            //skip padding up to a 4 multiple, then the default offset
            index += 3-(index-codeStart)%4+1;
            // Skips the 4-byte default target; the padding was skipped on the line above.
            index += 4;
            if (op == 0xaa) {/*TABLESWITCH*/
               int low = Interpretor.s4(code,index);
               index += 4;
               int high = Interpretor.s4(code,index);
               index += 4;
               index += 4*(high - low + 1);
            }
            else {/*LOOKUPSWITCH*/
               int npairs = Interpretor.s4(code,index);
               index += 4;
               index += npairs*8;
            }
         }
         previousIsWide = (op == 0xc4 /*WIDE*/);
      }
      return nb;
   }

   /**
    * The same scan as nbOfOperands. computeIPsAndInternalLength uses it to size both IP tables, so
    * its count must match the entries that scan writes.
    */
   private int externalNbOfOperands() {
      int index=codeStart;
      int end=codeEnd;
      boolean previousIsWide=false;
      int nb=0;
      int op;
      while (index <= end) {
         op = Memories.byteMemory[code+index*1]&0xff;
         nb++;
         if (op != 0xab /*LOOKUPSWITCH*/ &&
             op != 0xaa /*TABLESWITCH*/) {
            index += OpcodesConstantes.externalOperandSize(op);

            if (previousIsWide) {
               //Take the wide into account.
               nb--;
               if (op == 0x84/*IINC*/ ) {index += 2;}
               else                     {index += 1;}
            }
         }
         else {
            //skip padding up to a 4 multiple, then the default offset
            index += 3-(index-codeStart)%4+1;
            index += 4;
            if (op == 0xaa) {/*TABLESWITCH*/
               int low = Interpretor.s4(code,index);
               index += 4;
               int high = Interpretor.s4(code,index);
               index += 4;
               index += 4*(high - low + 1);
            }
            else {/*LOOKUPSWITCH*/
               int npairs = Interpretor.s4(code,index);
               index += 4;
               index += npairs*8;
            }
         }
         previousIsWide = (op == 0xc4 /*WIDE*/);
      }
      return nb;
   }

   /**
    * The range fields must be set before computeIPsAndInternalLength reads them. internalLength
    * and the IP tables are then ready when this object is passed to allocateSpaceForMethod.
    */
   public void setCodeRangeAndGlobalAddress(int code,int start,int stop,Interpretor interpretor,int maxStack,int maxLocals) {
     this.maxStack=maxStack;
     this.maxLocals=maxLocals;
     this.code=code;
     this.codeEnd=stop;
     this.codeStart=start;

     computeIPsAndInternalLength();

     // A zero address leaves the structure unwritten; addr is still stored, so containsIp and the
     // dumps see 0.
     addr=S3Memories.securePtr(interpretor.allocateSpaceForMethod(this));
     if (addr!=0) {
        int    m=(int)addr;

        // Header words: 0 access flags, 12 slot count, 20 type id. i2j_toString resolves invoke
        // targets back to a MethodInfo through the flags and type id.
        Memories.intMemory[m+20>>2]=type.id;
        Memories.intMemory[m+12>>2]=nbArguments;
        Memories.intMemory[m+0>>2]=accessFlag;
        // Methods without code keep their name and descriptor symbols at offsets 40 and 44;
        // i2j_toString checks them.
        if ( isAbstract() || isNative() || isJavaUpper() ) {
           // name and descriptor are stored back in the method structure
           Memories.intMemory[(int)addr+40>>2]=name;
           Memories.intMemory[(int)addr+44>>2]=descriptor;
        }
        // Must come after word 0 is written, or the store of accessFlag would clear this bit.
        if (isConstructor()) {
           // constructor flag
           Memories.setBitwiseOrInt(m+0,Memories.intMemory[m+0>>2],0x20000);
        }
     }
   }

   /**
    * Walks the Code attribute tail after the bytecode: the exception table (8 bytes per entry),
    * then each sub-attribute (a 6-byte header plus its length). It records where the line-number
    * and local-variable attributes start.
    */
   public void initializeDebugAttributes() {
      Classfile cf;
      Loader loader;
      int length, i, attName, attLength, lntName, lvtName;

      cf = type.classfile;
      loader = type.loader;

      lntName = InternalSymbols.LineNumberTable;
      lvtName = InternalSymbols.LocalVariableTable;

      i = codeEnd+1;

      //Skip the exception table
      length = cf.u2(i);
      i += 2;
      while (--length>=0) {
         i += 8;
      }

      length = cf.u2(i);
      i += 2;
      while (--length>=0) {
         attName = cf.getUtf8PointedBy(i, 0, loader.symbols);
         // A symbol-table overflow stops the scan; fields not yet found stay -1.
         if (attName == 0) { S3.symbolsTableLimitsReached();return;}
         attLength = cf.u4_int(i+2);
         if (attName == lntName) {
            lineNumberTableStart = i;
         }else if(attName == lvtName) {
            localVariableTableStart = i;
         }
         // attLength excludes the 6-byte name-and-length header, so it is added here.
         i = i+attLength+6;
      }
   }

   /**
    * Offset +6 skips the attribute's name index and length, leaving the entry count. Each entry is
    * 4 bytes: start_pc and line_number.
    */
   public int getLineNumberTableLength() {
      if (lineNumberTableStart<0) {
         initializeDebugAttributes();
      }
      if (lineNumberTableStart<0) {
         return 0;
      }
      else {
         int length=type.classfile.u2(lineNumberTableStart+6);
         return length;
      }
   }

   /**
    * Output rows are two longs: the absolute internal address (addr+40 plus the instruction's
    * internal offset) and the line. The row count comes from the array length word at addr32-4, so
    * the array should hold two longs per table entry.
    */
   public void initializeLineNumberTable(int addr32) {
      /* addr32 is a 32 bits address. Pairs of longs:
         internal address of the instruction,
         line number associated with it */

      Classfile checkClassfile;
      int etab,length,i,j;
      int localsES;
      long  addrOffset,jj;

      if (lineNumberTableStart<0) {
         initializeDebugAttributes();
      }
      length = Memories.intMemory[addr32-4>>2];
      // +8 skips the 6-byte attribute header and the 2-byte entry count.
      etab = lineNumberTableStart+8;
      checkClassfile = type.classfile;
      localsES = internalIPs;
      addrOffset = 40 + addr;
      i = 0;
      j = 0;
      while ( i < length ) {
         jj = checkClassfile.u2(etab+j);
         // Maps the bytecode start_pc to an instruction index, then reads that instruction's
         // internal offset from internalIPs.
         jj = getInstructionIPFromExternalIP((int)jj);
         jj = (jj*8)+localsES;
         j = j+2;
         // i advances twice per entry, once for the address and once for the line.
         Memories.setLong(addr32+i++*8, (addrOffset+Memories.getLong((int)jj)));
         Memories.setLong(addr32+i++*8, checkClassfile.u2(etab+j));
         j = j+2;
      }
   }

   public int getLocalVariableTableLength() {
      if (localVariableTableStart<0) {
         initializeDebugAttributes();
      }
      int length;
      if (localVariableTableStart<0) {
         length = 0;
      }
      else {
         length=type.classfile.u2(localVariableTableStart+6);
      }
      return length;
   }

   /**
    * Each 10-byte classfile entry (start_pc, length, name_index, descriptor_index, index) becomes
    * five longs. The row count comes from the array length word, stepped by 5.
    */
   public void initializeLocalVariableTable(int addr32) {
      /* addr32 is a 32 bits address. Rows of 5 longs:
         0   start address (internal)
         1   name symbol
         2   descriptor symbol
         3   length
         4   index (redirected to the split local when the kind differs) */

      Classfile cf;
      SymbolsTable symbols;
      long  loAddrOffset,offset;
      int lengthOfLVT,a,b,i,lengthIntervals,
               fromExternalIp,toInstructionIp,descriptorSymbol,
               referencenessAddr,splitLocalsAddr;
      int allocaIndex;

      allocaIndex=SolritroRuntimeSupport.currentAllocaPtr();

      lengthOfLVT = Memories.intMemory[addr32-4>>2];
      a = localVariableTableStart+8;
      cf = type.classfile;
      symbols = type.loader.symbols;

      // Instruction count, used when a range ends past the last instruction.
      lengthIntervals = Memories.intMemory[internalIPs-4>>2];
      loAddrOffset = addr + 40;
      referencenessAddr = referenceness;
      splitLocalsAddr = splitLocals;
      for (i=0; i<lengthOfLVT; i+=5) {
         //  ------------ start_pc */
         fromExternalIp = cf.u2(a);
         // Absolute internal address of the instruction at start_pc.
         Memories.setLong(addr32+i*8, loAddrOffset+Memories.getLong(internalIPs+getInstructionIPFromExternalIP(fromExternalIp)*8));
         a += 2;

         //  ------------ range-length */
         toInstructionIp = getInstructionIPFromExternalIP(fromExternalIp+cf.u2(a));
         // A range ending at the code end matches no instruction start, so its end becomes the
         // last instruction's internal offset plus 1.
         if (toInstructionIp == -1) {
            // end of the range is past the last instruction
            offset = Memories.getLong(internalIPs+(lengthIntervals-1)*8)+1L;
         }
         else {
            offset = Memories.getLong(internalIPs+toInstructionIp*8);
         }
         // Stored as the absolute end minus the absolute start. Start internal offset 8 and end
         // offset 32 give 24.
         Memories.setLong(addr32+(i+3)*8, loAddrOffset+offset-Memories.getLong(addr32+i*8));
         a += 2;

         //  ------------ name */
         Memories.setLong(addr32+(i+1)*8, cf.getUtf8PointedBy(a, 0, symbols));
         a += 2;

         //  ------------ descriptor */
         descriptorSymbol = cf.getUtf8PointedBy(a, 0, symbols);
         a += 2;
         Memories.setLong(addr32+(i+2)*8, descriptorSymbol);

         // -----------    index   */
         b = cf.u2(a);
         a += 2;
         // Only split locals are redirected. A primitive descriptor on a slot not marked basetype,
         // or a reference descriptor ('L', '[', '|' or '{') on a slot not marked reference, is
         // moved to the split slot.
         if (Memories.intMemory[splitLocalsAddr+b*4>>2]!=0) {          // splitted local
            int descLength=symbols.charsLength(descriptorSymbol);
            int desc=solritro.os.Thread.currentThread().allocateArray(descLength,2);
            symbols.chars__I_3C(descriptorSymbol,desc);
            char first=Memories.getChar(desc+0);
            if (first!='L' && first!='[' && first!='|' && first!='{') {
               if (Memories.intMemory[referencenessAddr+b*4>>2] != Slot_Basetype) {
                  b = Memories.intMemory[splitLocalsAddr+b*4>>2];
               }
            }
            else if (Memories.intMemory[referencenessAddr+b*4>>2] != Slot_Reference) {
               b = Memories.intMemory[splitLocalsAddr+b*4>>2];
            }
         }

         Memories.setLong(addr32+(i+4)*8, b);
      }

      // Releases the descriptor buffers allocated for split locals during the loop.
      solritro.os.Thread.currentThread().freeAllocaObjects(allocaIndex);
   }

   /**
    * A linear scan from the end. Offsets increase with the index, so at most one entry matches,
    * and an offset inside an instruction gives -1.
    */
   private int getInstructionIPFromExternalIP(int ip) {
      //returns the instruction index for the bytecode offset, otherwise -1
      int j;

      j = Memories.intMemory[externalIPs-4>>2];--j;
      for (; j >= 0;--j) {
         if (Memories.intMemory[externalIPs+j*4>>2]==ip) {
            return j;
         }
      }

      return -1;
   }

   /**
    * The same scan over internal offsets relative to addr+40; it gives -1 when ip is not an
    * instruction start.
    */
   public int getInstructionIPFromInternalIP(long ip) {
      int j;

      j = Memories.intMemory[internalIPs-4>>2];--j;
      for (; j >= 0;--j) {
         if (Memories.getLong(internalIPs+j*8)==ip) {
            return j;
         }
      }
      return -1;
   }

   // ---------------    standard  formating utils   ----------------

   public solriTro.lang.String toStringMinimal() {
      // Formats "Type::namedescriptor". When the symbols table is absent the result is empty.
      solriTro.lang.StringBuilder stream=new solriTro.lang.StringBuilder();
      SymbolsTable        symbols;

      symbols = S3.INSTANCE.symbols;
      if (symbols != null) {
         if (type!=null) {
            stream.append(symbols.toString(type.name()));
         }
         else{
            stream.append(SolritroStringSupport.internString("??notype??"));
         }

         stream.append(SolritroStringSupport.internString("::"));
         stream.append(symbols.toString(name));
         stream.append(symbols.toString(descriptor));
      }

      return  stream.toStringAndFree();
   }


   @Override
   public String toString()
   {
        // Builds the runtime string with i2j_toString, then converts it and frees the runtime
        // copy.
        return SolritroStringSupport.toStringAndFree(i2j_toString());
   }

   /**
    * A diagnostic dump: the address and raw symbols, the readable signature, the back-pointer
    * checks, each internal instruction with its operand words, then the handler table.
    */
   public solriTro.lang.String i2j_toString() {
      Loader loader = type.loader;
      solriTro.lang.StringBuilder stream=new solriTro.lang.StringBuilder();
      SymbolsTable        symbols;

      stream.append(SolritroStringSupport.internString("@"));
      stream.append(addr);
      stream.append(SolritroStringSupport.internString("\nname      :"));
      stream.append(name);
      stream.append(SolritroStringSupport.internString("\ndescriptor:"));
      stream.append(descriptor);
      stream.append(SolritroStringSupport.internString("\n\n"));

      symbols = S3.INSTANCE.symbols;
      if (symbols != null) {
         if (type!=null) {
            stream.append(symbols.toString(type.name));
         }
         else{
            stream.append(SolritroStringSupport.internString("??notype??"));
         }

         stream.append(SolritroStringSupport.internString("::"));
         stream.append(symbols.toString(name));
         stream.append(symbols.toString(descriptor));
      }

      stream.append(SolritroStringSupport.internString("\n\n"));

      // Reads the name and descriptor that setCodeRangeAndGlobalAddress stored at offsets 40 and
      // 44, and reports any mismatch.
      if ( isAbstract() || isNative() || isJavaUpper() ) {
         // check the name and descriptor stored back in the method structure
         int m=(int)addr;
         int    name2       = Memories.intMemory[m+40>>2];
         int    descriptor2 = Memories.intMemory[m+44>>2];

         if (name2!=name) {
            stream.append(SolritroStringSupport.internString("ERROR: bad back pointer name\n"));
         }
         if (descriptor2!=descriptor) {
            stream.append(SolritroStringSupport.internString("ERROR: bad back_pointer descriptor\n"));
         }
      }

      // The listing needs both the IP table and an allocated structure. Words 8 and 4 of the
      // structure are shown beside the classfile maxStack and maxLocals.
      if ((internalIPs!=0)&&(addr!=0)) {
         int m=(int)addr;
         int          j;
         int          op; // opcode
         solriTro.lang.String    mnemonics[];
         int                   index;
         long                  addressOpcode;

         mnemonics =OpcodesConstantes.mnemonics();

         stream.append(SolritroStringSupport.internString("\nmaxStack:"));
         stream.append(Memories.intMemory[m+8>>2]);
         stream.append(SolritroStringSupport.internString("(external="));
         stream.append(maxStack);
         stream.append(SolritroStringSupport.internString(")"));
         stream.append(SolritroStringSupport.internString("\nmaxLocals:"));
         stream.append(Memories.intMemory[m+4>>2]);
         stream.append(SolritroStringSupport.internString("(external="));
         stream.append(maxLocals);
         stream.append(SolritroStringSupport.internString(")\n\n"));

         // One line per instruction: absolute address, internal offset padded to three columns,
         // mnemonic and operand words.
         for ( index = -1, j = Memories.intMemory[internalIPs-4>>2];
                ++index < j; ) {
            addressOpcode=addr+40L+Memories.getLong(internalIPs+index*8);
            stream.append(addressOpcode);
            stream.append(SolritroStringSupport.internString(" : "));

            if (Memories.getLong(internalIPs+index*8)<10L) {
               stream.append(SolritroStringSupport.internString(" "));
            }
            if (Memories.getLong(internalIPs+index*8)<100L) {
               stream.append(SolritroStringSupport.internString(" "));
            }

            stream.append(Memories.getLong(internalIPs+index*8));
            stream.append(SolritroStringSupport.internString(": "));

            // The internal opcode is the first word of the instruction. Values outside 0..278 are
            // flagged instead of indexing mnemonics.
            op=Memories.intMemory[(int)addressOpcode>>2];

            if ((op>278)||(op<0)) {
               stream.append(SolritroStringSupport.internString("Wrong opcode: "));
               stream.append(op);
            }
            else{
               stream.append(mnemonics[op]);
               int mm=OpcodesConstantes.internalOperandSize(op);

               for (int ii=1; ii < mm; ++ii) {
                  stream.append(SolritroStringSupport.internString(" "));
                  stream.append(Memories.intMemory[(int)addressOpcode+ii*4>>2]);
                  // For the four invoke opcodes, operand word 1 is the callee's structure address.
                  // Its flags (word 0) and type id (word 20) lead back to the callee's MethodInfo
                  // for its name. The address itself is omitted for callees with the 0x400 bit.
                  if (((ii==1))&&(op==182/*INVOKEVIRTUAL*/ || op==183/*INVOKESPECIAL*/ || op==184/*INVOKESTATIC*/ || op==185/*INVOKEINTERFACE*/)) {
                     // displays the called method
                     int maddr = Memories.intMemory[(int)addressOpcode+ii*4>>2];
                     int mAccessFlags = Memories.intMemory[maddr+0>>2];
                     if ( (mAccessFlags&Classfile.AccNative) == 0 ) {
                        int refClassId = Memories.intMemory[maddr+20>>2];
                        MethodInfo refm = loader.methodInfoWithIp(refClassId, maddr);
                        if ( refm != null ) {
                           if (( (mAccessFlags&0x400) == 0 )) {
                              stream.append(SolritroStringSupport.internString("("));
                              stream.append(maddr);
                              stream.append(SolritroStringSupport.internString(")"));
                           }
                           stream.append(SolritroStringSupport.internString("("));
                           if (symbols != null) {
                              stream.append(symbols.toString(refm.name));
                           }
                           else {
                              stream.append(SolritroStringSupport.internString("????"));
                           }
                           stream.append(SolritroStringSupport.internString(")"));
                        }
                        else {
                           stream.append(SolritroStringSupport.internString("(??-no linked method-??)"));
                        }
                     }else{
                        stream.append(SolritroStringSupport.internString("(native)"));
                     }
                  }
               }

               // Operand word 2 is unpacked as bits 21 and up, then 11 bits from bit 10, then the
               // low 10 bits. Word (3<<21)|(5<<10)|2 prints vtblOffset=3,
               // counterpartVtableOffset=5 and args=2.
               if (op==182/*INVOKEVIRTUAL*/) {
                  stream.append(SolritroStringSupport.internString(" (vtblOffset="));
                  stream.append(Memories.intMemory[(int)addressOpcode+2*4>>2]>>>21);
                  stream.append(SolritroStringSupport.internString(" counterpartVtableOffset="));
                  stream.append((Memories.intMemory[(int)addressOpcode+2*4>>2]>>>10)&2047);
                  stream.append(SolritroStringSupport.internString(" args="));
                  stream.append(Memories.intMemory[(int)addressOpcode+2*4>>2] & 1023);
                  stream.append(SolritroStringSupport.internString(")"));
               }

               // Internal tableswitch words: 1 default, 2 low, 3 high, then high-low+1 targets
               // from word 4, as sized in computeIPsAndInternalLength.
               if (op==170/*TABLESWITCH*/) {
                  stream.append(SolritroStringSupport.internString("\n\t"));
                  stream.append(Memories.intMemory[(int)addressOpcode+1*4>>2]);
                  stream.append(SolritroStringSupport.internString(" default"));
                  stream.append(SolritroStringSupport.internString("\n\t"));
                  int low;
                  stream.append(low=Memories.intMemory[(int)addressOpcode+2*4>>2]);
                  stream.append(SolritroStringSupport.internString(" low "));
                  stream.append(SolritroStringSupport.internString("\n\t"));
                  int high;
                  stream.append(high=Memories.intMemory[(int)addressOpcode+3*4>>2]);
                  stream.append(SolritroStringSupport.internString(" high"));
                  int nb = high-low+1;
                  for (int gotos=0; gotos < nb; ++gotos) {
                     stream.append(SolritroStringSupport.internString("\n\t"));
                     stream.append(Memories.intMemory[(int)addressOpcode+(4+gotos)*4>>2]);
                  }
               }
               // Internal lookupswitch words: 1 default, 2 npairs, keys from word 3, and the
               // target for key i at word 3+npairs+i.
               if (op==171/*LOOKUPSWITCH*/) {
                  stream.append(SolritroStringSupport.internString("\n\t"));
                  stream.append(Memories.intMemory[(int)addressOpcode+1*4>>2]);
                  stream.append(SolritroStringSupport.internString(" default"));
                  stream.append(SolritroStringSupport.internString("\n\t"));
                  int nb;
                  stream.append(nb=Memories.intMemory[(int)addressOpcode+2*4>>2]);
                  stream.append(SolritroStringSupport.internString(" number of pairs"));
                  for (int iii=0; iii < nb; ++iii) {
                     stream.append(SolritroStringSupport.internString("\n\tcase "));
                     stream.append(Memories.intMemory[(int)addressOpcode+(3+iii)*4>>2]);
                     stream.append(SolritroStringSupport.internString(" goto "));
                     stream.append(Memories.intMemory[(int)addressOpcode+(3+iii+nb)*4>>2]);
                  }
               }
            }
            stream.append(SolritroStringSupport.internString("\n"));
         }
      }

      // handlers
      Type    h;
      long  start_pc,end_pc,goto_ip;
      int    hId;
      int    handlerSP;
      int    hdl;

      // Word 16 points to the handler table: a count word, then 28-byte entries holding start, end
      // and target as longs at 0, 8 and 16, and the catch type id at 24.
      hdl = Memories.intMemory[(int)addr+16>>2];

      if (hdl!=0) {
         int tblLength = Memories.intMemory[hdl+0>>2];
         hdl=hdl+4;
         int tblI=-1;
         while (++tblI<tblLength) {
            handlerSP=hdl;
            hId=Memories.intMemory[handlerSP+24>>2];
            h = loader.getTypeFromId(hId);
            start_pc = Memories.getLong(handlerSP+0);
            end_pc   = Memories.getLong(handlerSP+8);
            goto_ip  = Memories.getLong(handlerSP+16);
            hdl=hdl+28;
            stream.append(SolritroStringSupport.internString("\nhandler : "));
            stream.append(symbols.toString(h.name));
            stream.append(SolritroStringSupport.internString("\n\t ["));
            stream.append(start_pc);
            stream.append(SolritroStringSupport.internString(".."));
            stream.append(end_pc);
            stream.append(SolritroStringSupport.internString("[  --> "));
            stream.append(goto_ip);
         }
      }
      return  stream.toStringAndFree();
   }

   /**
    * Appends "Type.namedescriptor". Each temporary symbol string is disposed right after it is
    * appended.
    */
   public static void toString(MethodInfo m,solriTro.lang.StringBuilder stream) {
      solriTro.lang.String str;

      str = S3.INSTANCE.symbols.toString(m.type.name);
      stream.append(str);
      str.dispose();

      stream.append(SolritroStringSupport.internString("."));

      str = S3.INSTANCE.symbols.toString(m.name);
      stream.append(str);
      str.dispose();

      str = S3.INSTANCE.symbols.toString(m.descriptor);
      stream.append(str);
      str.dispose();
   }

   public boolean isRightAddr(int addr) {
      return (this.addr==addr);
   }

   /**
    * An inclusive range from addr to addrEnd(), so methods without code only match their exact
    * address.
    */
   public boolean  containsIp(long ip) {
      return ( (addr <= ip) && (ip <=addrEnd() ) );
   }

   /**
    * Finds the relative bytecode ip from an absolute address (ip)
    */
   public int externalRelativeIpForAbsoluteIp( long ip ) {
    // Converts an absolute internal address to the bytecode offset of the instruction that starts
    // there, or -1. The index is checked against the externalIPs length before it is read.
    int t=indexOfOperandAtIp(ip);
    if (t<0) {
       return -1;
    }
    else {
       if (t>=Memories.intMemory[externalIPs-4>>2]) {
          return -1;
       }
       else { return Memories.intMemory[externalIPs+t*4>>2];
       }
    }
   }

   /**
    * The searched key is relative to addr+40: with addr 1000, ip 1064 looks for internal offset
    * 24. orderedLongArrayEqual works on internalIPs because the offsets increase.
    */
   public int indexOfOperandAtIp(long ip) {
      if ( !((ip+40 >= addr) &&  (ip <=addrEnd())) ) {
         return -1;
      }
      return Search.orderedLongArrayEqual(internalIPs,0,Memories.intMemory[internalIPs-4>>2]-1,(long)((ip-(addr+40))));
   }

   /**
    * Reads the entry count at +6, after the 6-byte attribute header, like the other debug tables.
    */
   public int getLocalRangeTableLength() {
      if (localRangeTableStart<0) {
         initializeDebugAttributes();
      }
      if (localRangeTableStart<0) {
         return 0;
      }
      else {
         int length=type.classfile.u2(localRangeTableStart+6);
         return length;
      }
   }

   /**
    * Each entry is a u2 interval count, 4 bytes per interval, a u2 local index and two s8 values.
    * With 2 intervals the entry is 2+8+2+16 = 28 bytes. Entries are read forward but stored from
    * the last slot down, so classfile entry k lands at nbRange-1-k.
    */
   public void initializeLocalRangeTable() {
      int nbRange,i,ptr,nbInterval;
      long r1,r2;
      LocalRangeInfo rangeInfo;

      if (localRangeTableStart<0) {
         initializeDebugAttributes();
      }
      if (localRangeTableStart<0) {
         return;
      }
      nbRange = getLocalRangeTableLength();
      ptr = localRangeTableStart+8;
      // An existing array is reused as is.
      if (localRangeInfos==null) {
         localRangeInfos = new LocalRangeInfo[nbRange];
      }
      i = nbRange;
      while (--i>=0) {
         nbInterval = type.classfile.u2(ptr);
         int index = type.classfile.u2(ptr+2+4*nbInterval);
         r1 = type.classfile.s8(ptr+2+4*nbInterval+2);
         r2 = type.classfile.s8(ptr+2+4*nbInterval+10);
         rangeInfo = new LocalRangeInfo(this,index,nbInterval,r1,r2);
         rangeInfo.computeIntervals(ptr+2);
         localRangeInfos[i] = rangeInfo;
         ptr += 2+4*nbInterval+2+16;
      }
   }

   /**
    * Collects the ranges for localIndex, then looks for an interval holding index. The intervals
    * word array points to (start, length) pairs, and both bounds are inclusive. Because i counts
    * down, the last hit is the lowest selectedInfos slot. That slot is the match at the highest
    * localRangeInfos position, which is the earliest match in classfile order.
    */
   public LocalRangeInfo findRightRangeInfo(int localIndex,int index) {
      int i,j,rightRangePtr;
      LocalRangeInfo infos[],selectedInfos[];
      int selectedInfosPtr;

      if (localRangeInfos==null) {
         initializeLocalRangeTable();
      }
      if (localRangeTableStart<0) {
         return null;
      }
      infos =localRangeInfos;
      // Sized to the worst case, in which every range belongs to localIndex.
      selectedInfos = new LocalRangeInfo[localRangeInfos.length];
      selectedInfosPtr = -1;
      i = infos.length;
      while (--i>=0) {
         if (infos[i].index==localIndex) {
            selectedInfos[++selectedInfosPtr] = infos[i];
         }
      }

      if (selectedInfosPtr==-1) {
         return null;
      }
      else {
         rightRangePtr = -1;
         i=selectedInfosPtr+1;
         while (--i>=0) {
            j = selectedInfos[i].nbInterval;
            while (--j>=0) {
               // index within [start, start+length] of the interval
               if (
                  index>=Memories.intMemory[Memories.intMemory[selectedInfos[i].intervals+j*4>>2]+0>>2] &&
                  index<=Memories.intMemory[Memories.intMemory[selectedInfos[i].intervals+j*4>>2]+0>>2]+Memories.intMemory[Memories.intMemory[selectedInfos[i].intervals+j*4>>2]+4>>2]
               ) {
                  rightRangePtr = i;
               }
            }
         }

         if (rightRangePtr==-1) {
            return null;
         }
         else{
            return selectedInfos[rightRangePtr];
         }
      }
   }

   public boolean isConstructor() {
      return (name == JavaSymbols._init_);
   }

   /**
    * All three link passes must run first, because the fields below are null until they do. The
    * structure at addr is marked only when at least one stub was found.
    */
   public void linkAOPStubs(Class[] aopStubs, int aopStubsPtr) {
      linkAOPStubsPRE(aopStubs,aopStubsPtr);
      linkAOPStubsPOST(aopStubs,aopStubsPtr);
      linkAOPStubsXCPT(aopStubs,aopStubsPtr);

      if (aopStubsPRE.length>0 || aopStubsPOST.length>0 || aopStubsXCPT.length>0) {
         MethodInfoSP.setAOPStub((int)addr);
      }
   }

   //The AOP stubs of method m (constructors use the simple class name) are:
   // PREm(args)V, POSTm([Z]args[result])V and static XCPTm(args,Ljava/lang/Throwable;)V

   private int getExpectedAOPStubMethodName() {
      // Returns the char array of the method name, or of the simple class name for constructors.
      // Each caller frees it after building the stub name.
      int methodNameIntern,methodNameChars;
      if (name==JavaSymbols._init_) {
         methodNameIntern = type.simpleName();
      }
      else {
         methodNameIntern = name;
      }
      methodNameChars = type.loader.symbols.chars(methodNameIntern);
      return methodNameChars;
   }

   /**
    * aopStubsPtr is the last valid index of aopStubs. Each stub class contributes at most one stub
    * (the break), which must match the static-ness and descriptor "(args)V".
    * foo(IJ)Ljava/lang/String; gives PREfoo(IJ)V. Constructors skip the search and get an empty
    * array.
    */
   private void linkAOPStubsPRE(Class[] aopStubs, int aopStubsPtr) {
      MethodInfo stubMethod,aopStubsPRE[];
      MethodInfo methods[];
      Class stubClass;
      SymbolsTable symbols;
      int i,methodName,descriptorChars,j;
      int stubInternName,aopStubsPREPtr,stubName;
      int startArgs,endArgs,argsLength;
      boolean isStatic;
      int expectedDescriptor;
      int chars,ptr;

      // Scratch array with one slot per stub class; it is copied into an exactly sized field and
      // freed.
      aopStubsPRE = new MethodInfo[aopStubsPtr+1];
      aopStubsPREPtr = -1;
      if (name != JavaSymbols._init_) {
         symbols = type.loader.symbols;
         methodName = getExpectedAOPStubMethodName();
         // A char array of "PRE" followed by the name, interned so it can be compared with stub
         // method names by symbol.
         stubName = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[methodName-4>>2]+3,2);
         Memories.setChar(stubName+0*2,'P');
         Memories.setChar(stubName+1*2,'R');
         Memories.setChar(stubName+2*2,'E');
         Array.copy16Bits(methodName,0,stubName,3,Memories.intMemory[methodName-4>>2]);
         stubInternName =  symbols.getCharArrayIndex___3CII(stubName,0,Memories.intMemory[stubName-4>>2]);
         SolritroRuntimeSupport.free(methodName); SolritroRuntimeSupport.free(stubName);

         isStatic = isStatic();
         expectedDescriptor = 0;
         i = -1;
         while (++i<=aopStubsPtr) {
            stubClass = aopStubs[i];
            methods = stubClass.methods;
            j = methods.length;
            while (--j>=0) {
               stubMethod = methods[j];
               if (stubMethod.name==stubInternName && stubMethod.isStatic()==isStatic) {

                  // 0 means not built yet, so the descriptor is derived once and only after the
                  // first name match.
                  if (expectedDescriptor==0) {
                     descriptorChars=symbols.chars(descriptor);
                     startArgs=1;
                     endArgs=startArgs-1;
                     // Finds the ')' that ends the parameter list; the parameters are the
                     // characters from index 1 up to it.
                     do {++endArgs;} while (Memories.getChar(descriptorChars+endArgs*2)!=')');
                     argsLength = endArgs-startArgs;
                     chars=SolritroRuntimeSupport.allocateArrayNoInit(1+argsLength+2,2);
                     ptr = -1;
                     ++ptr; Memories.setChar(chars+ptr*2,'(');
                     Array.copy16Bits(descriptorChars,startArgs,chars,ptr+1,argsLength);
                     ptr += argsLength;
                     ++ptr; Memories.setChar(chars+ptr*2,')');
                     ptr++;
                     Memories.setChar(chars+ptr*2,'V');
                     expectedDescriptor = symbols.getCharArrayIndex___3CII(chars,0,Memories.intMemory[chars-4>>2]);
                     SolritroRuntimeSupport.free(chars);
                  }

                  if (expectedDescriptor==stubMethod.descriptor) {
                     aopStubsPRE[++aopStubsPREPtr]=stubMethod;
                     break;
                  }
               }
            }
         }
      }
      this.aopStubsPRE = new MethodInfo[aopStubsPREPtr+1];
      System.arraycopy(aopStubsPRE,0,this.aopStubsPRE,0,aopStubsPREPtr+1);
      SolritroRuntimeSupport.free(aopStubsPRE);
   }

   /**
    * The POST stub must have the same static-ness and take the parameters, then the original
    * return value if it is not void, and return V. foo(IJ)Ljava/lang/String; gives
    * POSTfoo(IJLjava/lang/String;)V. A constructor Foo(I) gives POSTFoo(ZI)V.
    */
   private void linkAOPStubsPOST(Class[] aopStubs, int aopStubsPtr) {
      MethodInfo stubMethod,aopStubsPOST[];
      MethodInfo methods[];
      Class stubClass;
      SymbolsTable symbols;
      int i,methodName,descriptorChars,j;
      int stubInternName,aopStubsPOSTPtr,stubName;
      int startArgs,endArgs,argsLength;
      boolean isStatic;
      int expectedDescriptor;
      int startReturn,returnLength,chars,ptr;
      boolean isConstructor;

      aopStubsPOST = new MethodInfo[aopStubsPtr+1];
      aopStubsPOSTPtr = -1;
      symbols = type.loader.symbols;
      isConstructor = isConstructor();
      methodName = getExpectedAOPStubMethodName();
      stubName = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[methodName-4>>2]+4,2);
      Memories.setChar(stubName+0*2,'P');
      Memories.setChar(stubName+1*2,'O');
      Memories.setChar(stubName+2*2,'S');
      Memories.setChar(stubName+3*2,'T');
      Array.copy16Bits(methodName,0,stubName,4,Memories.intMemory[methodName-4>>2]);
      stubInternName =  symbols.getCharArrayIndex___3CII(stubName,0,Memories.intMemory[stubName-4>>2]);
      SolritroRuntimeSupport.free(methodName); SolritroRuntimeSupport.free(stubName);

      isStatic = isStatic();
      expectedDescriptor = 0;
      i = -1;
      while (++i<=aopStubsPtr) {
         stubClass = aopStubs[i];
         methods = stubClass.methods;
         j = methods.length;
         while (--j>=0) {
            stubMethod = methods[j];
            if (stubMethod.name==stubInternName && stubMethod.isStatic()==isStatic) {

               if (expectedDescriptor==0) {
                  descriptorChars=symbols.chars(descriptor);
                  startArgs=1;
                  endArgs=startArgs-1;
                  do {++endArgs;} while (Memories.getChar(descriptorChars+endArgs*2)!=')');
                  argsLength = endArgs-startArgs;
                  startReturn=endArgs+1;
                  returnLength = Memories.intMemory[descriptorChars-4>>2]-startReturn;
                  // A void return adds nothing to the stub's parameters.
                  if (Memories.getChar(descriptorChars+(startReturn)*2)=='V') returnLength = 0;
                  chars=SolritroRuntimeSupport.allocateArrayNoInit(1+(isConstructor?1:0)+argsLength+returnLength+2,2);
                  ptr = -1;
                  ++ptr; Memories.setChar(chars+ptr*2,'(');
                  // Constructors get an extra leading boolean parameter.
                  if (isConstructor) { ++ptr; Memories.setChar(chars+ptr*2,'Z'); }
                  Array.copy16Bits(descriptorChars,startArgs,chars,ptr+1,argsLength);
                  ptr += argsLength;
                  Array.copy16Bits(descriptorChars,startReturn,chars,ptr+1,returnLength);
                  ptr += returnLength;
                  ++ptr; Memories.setChar(chars+ptr*2,')');
                  ptr++;
                  Memories.setChar(chars+ptr*2,'V');
                  expectedDescriptor = symbols.getCharArrayIndex___3CII(chars,0,Memories.intMemory[chars-4>>2]);
                  SolritroRuntimeSupport.free(chars);
               }

               if (expectedDescriptor==stubMethod.descriptor) {
                  aopStubsPOST[++aopStubsPOSTPtr]=stubMethod;
                  break;
               }
            }
         }
      }

      this.aopStubsPOST = new MethodInfo[aopStubsPOSTPtr+1];
      System.arraycopy(aopStubsPOST,0,this.aopStubsPOST,0,aopStubsPOSTPtr+1);
      SolritroRuntimeSupport.free(aopStubsPOST);
   }

   private void linkAOPStubsXCPT(Class[] aopStubs, int aopStubsPtr) {
      MethodInfo stubMethod,aopStubsXCPT[];
      MethodInfo methods[];
      Class stubClass;
      SymbolsTable symbols;
      int i,methodName,descriptorChars,j,chars,ptr;
      int stubInternName,aopStubsXCPTPtr,stubName;
      int startArgs,endArgs,argsLength;
      int expectedDescriptor;
      int name,throwableLength;

      aopStubsXCPT = new MethodInfo[aopStubsPtr+1];
      aopStubsXCPTPtr = -1;
      symbols = type.loader.symbols;
      methodName = getExpectedAOPStubMethodName();
      stubName = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[methodName-4>>2]+4,2);
      Memories.setChar(stubName+0*2,'X');
      Memories.setChar(stubName+1*2,'C');
      Memories.setChar(stubName+2*2,'P');
      Memories.setChar(stubName+3*2,'T');
      Array.copy16Bits(methodName,0,stubName,4,Memories.intMemory[methodName-4>>2]);
      stubInternName =  symbols.getCharArrayIndex___3CII(stubName,0,Memories.intMemory[stubName-4>>2]);
      SolritroRuntimeSupport.free(methodName); SolritroRuntimeSupport.free(stubName);

      expectedDescriptor = 0;
      i = -1;
      while (++i<=aopStubsPtr) {
         stubClass = aopStubs[i];
         methods = stubClass.methods;
         j = methods.length;
         while (--j>=0) {
            stubMethod = methods[j];
            if (stubMethod.name==stubInternName) {

               if (expectedDescriptor==0) {
                  descriptorChars=symbols.chars(descriptor);
                  startArgs=1;
                  endArgs=startArgs-1;
                  do {++endArgs;} while (Memories.getChar(descriptorChars+endArgs*2)!=')');
                  argsLength = endArgs-startArgs;

                  name = type.loader.langThrowableName();
                  throwableLength = symbols.charsLength(name);
                  // Buffer size: '(' + parameters + 'L' + throwable name + ';' + ')' + 'V'.
                  chars=SolritroRuntimeSupport.allocateArrayNoInit(1+argsLength+(throwableLength+2)+2,2);
                  ptr = -1;
                  ++ptr; Memories.setChar(chars+ptr*2,'(');
                  Array.copy16Bits(descriptorChars,startArgs,chars,ptr+1,argsLength);
                  ptr += argsLength;
                  ++ptr; Memories.setChar(chars+ptr*2,'L');
                  // Writes the throwable name's characters right after the 'L', before ptr moves
                  // past them.
                  symbols.chars__I_3CI(name,chars,ptr+throwableLength+1);
                  ptr += throwableLength;
                  ++ptr; Memories.setChar(chars+ptr*2,';');
                  ++ptr; Memories.setChar(chars+ptr*2,')');
                  ++ptr;
                  Memories.setChar(chars+ptr*2,'V');
                  expectedDescriptor = symbols.getCharArrayIndex___3CII(chars,0,Memories.intMemory[chars-4>>2]);
                  SolritroRuntimeSupport.free(chars);
               }

               // Unlike PRE and POST, the stub must be static even when the method is not.
               if (expectedDescriptor==stubMethod.descriptor && stubMethod.isStatic()) {
                  aopStubsXCPT[++aopStubsXCPTPtr]=stubMethod;
                  break;
               }
            }
         }
      }
      this.aopStubsXCPT = new MethodInfo[aopStubsXCPTPtr+1];
      System.arraycopy(aopStubsXCPT,0,this.aopStubsXCPT,0,aopStubsXCPTPtr+1);
      SolritroRuntimeSupport.free(aopStubsXCPT);
   }
}
