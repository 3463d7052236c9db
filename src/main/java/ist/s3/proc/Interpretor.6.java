package ist.s3.proc;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import solritro.os.OS;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.allocator.ObjectSP;
import ist.s3.debug.breakpoint.Breakpoint;
import ist.s3.kf.Module;
import ist.s3.load.Classfile;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.MethodInfoSP;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.tool.DebugUtil;

public class Interpretor extends S3InterpretedThread {
        
    public int max_locals;
    
    public int                  exceptionObject;

    /**
     * The instruction pointer is a memory address in the bytecode as stored
     * in the MethodInfo.
     * It is NOT an index in the instruction stream.
     */
    public long ip;
    
    /** Base pointer for local variables */
    public long bp;
    
    /** Stack pointer on top of the stack */
    public long sp;

    private final S3 s3;
    
            
    public void printStackTrace(int exception, int ips) {
        int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        int MAX_MethodName_Description=S3Memories.getPropertyInt(SolritroStringSupport.internString("S3."), SolritroStringSupport.internString("StackTraceLineNbChars"), 256);
        int buffer = solritro.os.Thread.currentThread().allocateArrayNoInit(MAX_MethodName_Description,2);
        Loader loader = getLoader();
        SymbolsTable symbols = loader.symbols;
        if(exception != 0){
            int classId = Memories.intMemory[exception + 4 >> 2];
            Type jt = NativeInterface.getLoaderFromId(classId).getTypeFromId(classId);
            int length = symbols.charsLength(jt.name);
            S3Messages.err(SolritroStringSupport.internString("Exception in thread "));
            if(applicationThread <= 0) S3Messages.err(SolritroStringSupport.internString("<noname>"));
            else {
                solriTro.lang.String nameString=NativeInterface.javaStringToNativeString(Memories.intMemory[applicationThread + 80 >> 2]);
                S3Messages.err(SolritroStringSupport.internString("\""));
                S3Messages.err(nameString);
                S3Messages.err(SolritroStringSupport.internString("\""));
                nameString.dispose();
            }
            S3Messages.err( SolritroStringSupport.internString(" (id="));
            S3Messages.err(ptr);
            S3Messages.err(SolritroStringSupport.internString("): "));
            if(length > MAX_MethodName_Description) length = MAX_MethodName_Description;
            symbols.chars__I_3C(jt.name, buffer);
            int i = MAX_MethodName_Description - length - 1;
            while (++i < MAX_MethodName_Description) {
                char c = Memories.getChar(buffer + i*2);
                if(c == '/') c='.';
                S3Messages.err(c);
            }
            S3Messages.err( SolritroStringSupport.internString(": "));
            solriTro.lang.String msg=NativeInterface.javaStringToNativeString(Memories.intMemory[exception + 72 >> 2]);
            S3Messages.err(msg);
            S3Messages.errln();
            msg.dispose();
        }
        printIPsMethodNames(ips);
        solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
    }
    
	public Processor processor() {
		return S3.INSTANCE.processor;
	}
    
    public void push(int value32bits){
        sp += 4;
        Memories.intMemory[(int)sp >>2] = value32bits;
    }
    
    public void pushObject(int obj) {
        push(obj);
    }

    public void push(long value64bits) {
        Memories.setLong((int) sp + 4, value64bits);
        sp += 8;
    }
    
    public void dup(){
        sp += 4;
        Memories.intMemory[(int)sp >>2] = Memories.intMemory[((int)sp) - 4 >>2];
    }
    
    private void putfield(int size) {
        int refInStack = ((int) sp - size);
        int receiver = Memories.intMemory[refInStack >> 2];
        if (receiver == 0) {
            throwNew(getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            throwJavaException();
            return;
        }
        int receiverObject=receiver;
        if (checkDeallocated__List_s3_allocator_ObjectSP_2(receiverObject)) {
    		throwJavaException();
    		return;
        }
        if(S3.debugIface != null && fireJdwpEvent(size == 4 ? 181 : 261)) { // INTERPRETOR: putfield
        	return;
        }
        if(!ObjectSP.isImmutable__List_s3_allocator_ObjectSP_2(receiverObject)){
	        int addr = receiverObject + Memories.intMemory[((int) ip + 4) >> 2];
	        if (size == 4) {
	            Memories.intMemory[addr >> 2] = Memories.intMemory[(int) sp >> 2];
	        } else {
	            sp -= 4;
	            Memories.setLong(addr, Memories.getLong((int) sp));
	        }
        }
        sp -= 8;
        ip += 24;
	}
    
    /**
     * @params asLong : true on long, false on integer - real, int and byte size.
     */
    private void putstatic(boolean asLong) {
    	// Check if class is initialized
    	int typeId = Memories.intMemory[((int) ip + 4) >> 2];
    	Type clazz = NativeInterface.getLoaderFromId(typeId).getTypeFromId(typeId);
    	if (clazz.needsInitialization()) {
    		// classInitialization needs to be done
    		classInitialize(clazz);
            if (exceptionObject != 0) {
                throwJavaException();
                return;
            }
    	}
        if(S3.debugIface != null && fireJdwpEvent(asLong ? 259 : 179)) { // INTERPRETOR: putstatic
        	return;
        }
        int addr = Memories.intMemory[((int) ip + 8) >> 2];
        int isBig = Memories.intMemory[((int) ip + 12) >> 2];
        int hasRange = Memories.intMemory[((int) ip + 16) >> 2];
        long min; 
        if (asLong) {
            min = Memories.getLong((int) ip + 20);
        } else {
            min = Memories.intMemory[((int)ip + 20) >> 2];
        }
        long value;
        if (asLong){
            value = Memories.getLong((int) sp - 4);
        } else {
            value = Memories.intMemory[(int) sp >> 2];
        }
        boolean isBigEndian = S3ApplicationMode.optionsManager.isBigEndian;
        if ((isBigEndian && isBig == 0) || (!isBigEndian && isBig == 1)) {
            value = switchEndianness(value, typeId);
        }
        long max;
        if(asLong){
            max = Memories.getLong((int) ip + 28);
        } else {
            max = Memories.intMemory[((int)ip + 24) >> 2];
        }
        if (hasRange == 1 && (value < min || value > max)) {
            throwNew(getLoader(), SolritroStringSupport.internString("solriTro/lang/ValueOutOfRangeException"), 0);
            throwJavaException();
            return;
        }
        if (s3.isKfEnabled) {
        	FieldInfo field = clazz.getFieldFromAddress(addr);
        	setContextStaticValue(field, value, asLong);
        } else {
        	setStaticValue(addr, value, asLong);
        }
        sp -= (asLong ? 8 : 4);
        ip += 40;
    }

    private void setContextStaticValue(FieldInfo field, long value, boolean asLong) {
    	if (field.isContextLocalStorage()) {
    		Module module = getCurrentContextOwner();
			module.setStaticValue(field, (int)value);
    	} else {
    		setStaticValue((int)field.addr, value, asLong);
    	}
    }

	private void setStaticValue(int addr, long value, boolean asLong) {
		if(asLong){
            Memories.setLong(addr, value);
        } else {
            Memories.intMemory[addr>>2] = (int) value;
        }
	}
    
    public int referencenessAtOpcode(long opcodeAddr, long currentBp){
        int opcode = Memories.intMemory[((int) opcodeAddr) >> 2];
        if(opcode == 202) { // breakpoint
            Breakpoint bp=s3.breakpointAt(opcodeAddr);
            opcode=bp.operandAtIp(opcodeAddr);
        }
        return referencenessAtOpcode(opcodeAddr, opcode, currentBp);
    }
    
    private int referencenessAtOpcode(long opcodeAddr, int opcode, long currentBp) {
        int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
    	int theStack=stack;
        int referenceness;
        switch (opcode) {
        case 178: // getstatic
        case 258:
        case 263: {
            referenceness = Memories.intMemory[((int) opcodeAddr) + 16 >> 2];
            break;
        }
        case 179: // putstatic
        case 259:
        case 275: {
            referenceness = Memories.intMemory[((int) opcodeAddr) + 36 >> 2];
            break;
        }
        case 182: // invokevirtual
        case 183: // invokespecial
        case 184: // invokestatic
        case 185: { // invokeinterface
            referenceness = Memories.intMemory[((int) opcodeAddr) + 12 >> 2];
            break;
        }
        case 189: // anewarray
        case 187: // new
        case 188: { // newarray
            referenceness = Memories.intMemory[((int) opcodeAddr) + 8 >> 2];
            break;
        }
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
        case 273: {
            referenceness = Memories.intMemory[((int) opcodeAddr) + 8 >> 2];
            break;
        }
        case 172: // ireturn
        case 173: // lreturn
        case 174: // freturn
        case 175: // dreturn
        case 176: // areturn
        case 177: { // return
            referenceness = Memories.intMemory[((int) opcodeAddr) + 4 >> 2];
            break;
        }
        case 197: { // multianewarray
            referenceness = Memories.intMemory[((int) opcodeAddr) + 12 >> 2];
            break;
        }
        case 194: {
            referenceness = Memories.intMemory[((int) opcodeAddr) + 4 >> 2];
            break;
        }
        default:
            testOnDefaultReferencenessProcess(opcodeAddr);
            referenceness = 0;
        }
        if (referenceness == -1) {
            // Build references map
            long maddr = Memories.getLong((int) currentBp + 24);
            ReferencesMap refComputor=(ReferencesMap)(solritro.os.Thread.currentThread().alloca(new ReferencesMap(this, maddr)));
            refComputor.compute();
            return SolritroRuntimeSupport.i2j_return(referencenessAtOpcode(opcodeAddr, currentBp), i2j_allocaPtr);
        }
        return SolritroRuntimeSupport.i2j_return(referenceness, i2j_allocaPtr);
    }
    
    // Fails fatally when the opcode address belongs to no known method
    private void testOnDefaultReferencenessProcess(long opcodeAddr) {
        MethodInfo m = getLoader().methodInfoWithIp(opcodeAddr);
        if(m == null) NativeInterface.fatalError(SolritroStringSupport.internString("Opcode with no referenceness..."));
    }
    
    /**
     * Throw java exception
     */
    public Type getMethodDeclarationType(MethodInfo m,int index) {
        int poolIndex = u2(m.code, index + 1);
        Classfile cf = m.classfile();
        int rawEntry = Memories.intMemory[cf.cpEntryToRawdata + poolIndex * 4 >> 2];
        return resolveType5431(m, Memories.intMemory[cf.cpEntryToRawdata + u2(m.code, rawEntry + 1) * 4 >> 2] + 1);
    }

    public Type resolveType5431(MethodInfo m, int rawEntry){
        int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // Get the type name in the constant pool symbols
        Classfile cl = m.classfile();
        int className = cl.getUtf8PointedBy(rawEntry, 0,symbols());
        
        // Get the corresponding class
        Type result = m.type.loader.lookForAnyTypeNamed(className, true);
        if(result==null){
           int classChars=solritro.os.Thread.currentThread().allocateArrayNoInit(symbols().charsLength(className), 2);
           symbols().chars__I_3C(className, classChars);
           throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ClassNotFoundException"), NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), classChars));
           return (Type) SolritroRuntimeSupport.i2j_return(i2j_allocaPtr);
        }
        // Test accessibility
        if( (result.accessFlag() & 1) ==0 && (m.type.packageName() != result.packageName())){
            // Class not accessible
            int msgLength=symbols().charsLength(className);
            int msg = solritro.os.Thread.currentThread().allocateArrayNoInit(msgLength, 2); 
            symbols().chars__I_3C(className, msg);
            for(int i=msgLength;--i>=0;){
                if(Memories.getChar(msg+i*2)=='/') Memories.setChar(msg+i*2,'.');
            }
            throwNew(getLoader(), SolritroStringSupport.internString("java/lang/IllegalAccessError"), NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), msg));
            return (Type) SolritroRuntimeSupport.i2j_return(i2j_allocaPtr);
        }
        return (Type) SolritroRuntimeSupport.i2j_return(result, i2j_allocaPtr);
    }

    private boolean codeCoverageEnabled() {
        return S3.codeCoverageEnabled() && !S3.INSTANCE.isSystemLoader(getLoader());
    }
       
    private void return_(int bottomOffset, int size) {
        int stack = this.stack;
        // Test if (the class was allocated) object have an AOP stub
        // if a stub is set, set the previous pointer to object
        int cc = (int) bp;
        long method = Memories.getLong(cc + 24);
        int methodSP = (int) method;
        if( (Memories.intMemory[cc + 0 >>2]&2) !=0 && (Memories.intMemory[methodSP+20>>2]==getLoader().getRootClassId())) {
            ist.s3.load.Class type=(ist.s3.load.Class)getLoader().getTypeFromId(Memories.intMemory[Memories.intMemory[((int) bp) - bottomOffset>>2] + 4>>2]);
            if(type.hasAOPStubsToInstanciate()){
                MethodInfo[] aopStubsConstructors=type.aopStubsConstructors;
                for(int i = 0, j=aopStubsConstructors.length; i<j; i++){
                    if(aopStubsConstructors[i]==null) continue;
                    ist.s3.load.Class aopStubType=(ist.s3.load.Class)aopStubsConstructors[i].type;
                    classInitialize(aopStubType);
                    if(exceptionCheck()){
                        throwJavaException();
                        return;
                    }
                    int obj = S3.INSTANCE.allocator.allocateObject(aopStubType.size, aopStubType.id);
                    if(exceptionCheck()){
                        throwJavaException();
                        return;
                    }
                    push(obj);
                    dup();
                    push(Memories.intMemory[((int) bp) - bottomOffset>>2]);
                    NativeInterface.callMethod(aopStubsConstructors[i].addr);
                    if(exceptionCheck()){
                        exceptionDescribe(exceptionObject);
                        exceptionClear();
                        return;
                    }
                    int aopStub = pop();
                    // pop the original object and put the aop stub in its aopStub field
                    int recDescriptor=Memories.intMemory[((int) bp) - bottomOffset >> 2];
                    int current=Memories.intMemory[recDescriptor + 24 >> 2];
                    if(current==0) Memories.intMemory[recDescriptor + 24 >> 2]=aopStub;
                    else {
                        int next=Memories.intMemory[current + 28 >> 2];
                        while(next != 0){
                            current = next;
                            next=Memories.intMemory[current + 28 >> 2];
                        }
                        Memories.intMemory[current + 28 >> 2]=aopStub;
                    }
                }
            }
        }
        if (MethodInfoSP.hasAOPStub(methodSP)) {
            Loader methodLoader=NativeInterface.getLoaderFromId(Memories.intMemory[methodSP+20>>2]);
            ist.s3.load.Class type=(ist.s3.load.Class)methodLoader.getTypeFromId(Memories.intMemory[methodSP+20>>2]);
            // Test if we leave a method with an aop post run
            MethodInfo minfo=methodLoader.methodInfoWithIp(Memories.intMemory[methodSP+20>>2],ip);
            if(minfo.aopStubsPOST != null){
                for(int i = 0, j=minfo.aopStubsPOST.length; i<j; i++){
                    MethodInfo aopStubPOST=minfo.aopStubsPOST[i];
                    classInitialize(aopStubPOST.type);
                    if(exceptionCheck()){
                        throwJavaException();
                        return;
                    }
                    // Methods addresses and aopStub addresses
                    int nbArgumentsSize=Memories.intMemory[methodSP + 12 >> 2] * 4;
                    int totalSize=Memories.intMemory[methodSP + 4 >> 2] * 4;
                    int previousArgsStart= ((int)(bp))-totalSize;
                    int resultOffset;
                    if (aopStubPOST.isStatic()) {
                    	// get current method arguments directly
                        Memories.memcpy(stack, previousArgsStart, stack, ((int)sp)+4,nbArgumentsSize);
                        sp += nbArgumentsSize;
                        resultOffset= nbArgumentsSize;
                    } else{
                        // Push the aop stub as receiver
                    	int originalReceiver = Memories.intMemory[previousArgsStart >> 2];
                        int receiver=ObjectSP.getAOPStub(originalReceiver,aopStubPOST.type.id);
                        if(receiver==0) continue;
                    	push(receiver);
                        resultOffset=4; // receiver is here
                        if(minfo.isConstructor()) {
                            // For a constructor, push whether this is the initial call on the object
                            int creation=(ConventionCallSP.isInitCreation(cc) ? 1 :0);
                            push(creation);
                            resultOffset+=4; // Add the space for the initial call marker
                        }
                        int nbArgumentsExceptReceiverSize=nbArgumentsSize-4;
                        Memories.memcpy(stack,previousArgsStart+4, stack, ((int)sp)+4,nbArgumentsExceptReceiverSize);
                        sp += nbArgumentsExceptReceiverSize;
                        resultOffset+=nbArgumentsExceptReceiverSize;
                    }
                    
                    switch (size) {
    					case 4:
    						push(Memories.intMemory[((int)sp) - resultOffset>>2]);
    						break;
    					case 8:
    						push(Memories.getLong(((int)sp) - resultOffset - 4));
    						break;
    					default:
    						// void
    					break;
                    }
                    NativeInterface.callMethod(aopStubPOST.addr);
                    if(exceptionCheck()){
                        exceptionDescribe(exceptionObject);
                        exceptionClear();
                    }
                }
            }
        }

        if (S3.debugIface != null) {
        	if (fireJdwpEvent(0xB1)) {
        		return;
        	}
        }
        if (S3OptionsManager.verbose(8)) {
            DebugUtil.printExitedMethodName(this, ip);
        }
        return_alloca(bp);
		if (S3.INSTANCE.microJvm.areMethodsSizeInitialized) {
			MemorySimulation.returnFromMethod(this, method);
		}
        int accessFlag=Memories.intMemory[methodSP+0>>2];
        if ((accessFlag&Classfile.AccSynchronized) != 0) {
            int rec;
            if((accessFlag&/*static*/8)!= 0){
    
                // Look for class descriptor
                int classId = Memories.intMemory[((int) method) + 20>>2];
                Type jt = getLoader().getTypeFromId(classId);
                rec=jt.reifiedJavaType();
                // throw exception
                if(exceptionObject != 0) {
                    throwJavaException();
                    return;
                }
            }else {						
                rec=Memories.intMemory[((int) bp) - max_locals * 4>>2];
            }
            if( !monitorexit(rec, true)) {
                return;
            }
        }
        int argumentsSizeMaxLocals=Memories.intMemory[((int) bp) + 20>>2];
        setMaxLocals(argumentsSizeMaxLocals&0xFFFF);
        long newSp=bp - bottomOffset - 4;
        OS.suspendOSPreemption();
        ip = Memories.getLong((int) bp+12) + 16;
        bp = Memories.getLong((int) bp+4);
        switch(size){
    		case 0 :
    			sp=newSp;
    		break;
    		case 4 :
    			Memories.intMemory[((int)newSp) +4>>2] = Memories.intMemory[(int) sp >> 2];
    			sp=newSp+4;
    			break;
    		case 8 :
    			Memories.setLong((int)newSp + 4, Memories.getLong((int)sp - 4));
    			sp = newSp + 8;
    			break;
    		default :
    		break;            
        }
        OS.resumeOSPreemption();

        if (codeCoverageEnabled()) {
        	popMethod();
        }
    }
}
