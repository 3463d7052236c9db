package ist.s3.lang.java;

import com.fenreren.drivers.network.NetworkSystem;
import com.fenreren.drivers.network.S3NetworkSystem;
import com.fenreren.drivers.network.ServerSocket;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import solritro.os.OSSupport;
import ist.s3.S3;
import ist.s3.SupportNumber;
import ist.s3.allocator.ObjectSP;
import ist.s3.constants.Constants;
import ist.s3.constants.InvalidConstantError;
import ist.s3.kf.Module;
import ist.s3.load.ArrayS3;
import ist.s3.load.Loader;
import ist.s3.load.NativesPool;
import ist.s3.load.Type;
import ist.s3.monitoring.jtwp.JTWPManager;
import ist.s3.proc.ConventionCallSP;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.tool.NewResource;
import ist.tools.ArrayOfChars;

public class JavaNativesPool extends NativesPool implements JavaNativesPoolConstants{

	public static long currentTimeMillisOffset; 

	/**           
	 * The network system
	 */
	public static NetworkSystem networkSystem;

	/**
	 * SP -4
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_max(Interpretor interpretor) {
		int b = interpretor.pop();
        int a = interpretor.pop();
        interpretor.push((a > b) ? a : b);
	}

	/**
	 * SP -4
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_min(Interpretor interpretor) {
		int b = interpretor.pop();
        int a = interpretor.pop();
        interpretor.push((a < b) ? a : b);
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_abs(Interpretor interpretor) {
		int a = interpretor.pop();
		//-Integer.MIN_VALUE is still Integer.MIN_VALUE (and negative),
		//so Integer.MIN_VALUE is returned unchanged.
		interpretor.push((a < 0 && a > Integer.MIN_VALUE) ? -a : a);
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void XMath_acos(Interpretor interpretor) {
		interpretor.processor().acos();
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void XMath_asin(Interpretor interpretor) {
		interpretor.processor().asin();
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void XMath_atan(Interpretor interpretor) {
		interpretor.processor().atan();
	}

	/**
	 * SP -4
	 * SP -2
	 * @param interpretor
	 */
	public static void XMath_atan2(Interpretor interpretor) {
		interpretor.processor().atan2();
		interpretor.sp -= 8L;
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Math_copySignD(Interpretor interpretor) {
		double sign = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		double magnitude = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		double res = interpretor.processor().copySignD(sign, magnitude);
		interpretor.push(solriTro.lang.Double.doubleToLongBits(res));
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_copySignF(Interpretor interpretor) {
		float sign = solriTro.lang.Float.intBitsToFloat(interpretor.pop());
		float magnitude = solriTro.lang.Float.intBitsToFloat(interpretor.pop());
		float res = interpretor.processor().copySignF(sign, magnitude);
		interpretor.push(solriTro.lang.Float.floatToIntBits(res));
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Math_nextAfterD(Interpretor interpretor) {
		double direction = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		double start = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		double res = interpretor.processor().nextAfterD(start, direction);
		interpretor.push(solriTro.lang.Double.doubleToLongBits(res));
	}
	
	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_nextAfterF(Interpretor interpretor) {
		double direction = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		float start = solriTro.lang.Float.intBitsToFloat(interpretor.pop());
		float res = interpretor.processor().nextAfterF(start, direction);
		interpretor.push(solriTro.lang.Float.floatToIntBits(res));
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Math_scalbD(Interpretor interpretor) {
		int scaleFactor = interpretor.pop();
		double d = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		double res = interpretor.processor().scalbD(d, scaleFactor);
		interpretor.push(solriTro.lang.Double.doubleToLongBits(res));
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_scalbF(Interpretor interpretor) {
		int scaleFactor = interpretor.pop();
		float f = solriTro.lang.Float.intBitsToFloat(interpretor.pop());
		float res = interpretor.processor().scalbF(f, scaleFactor);
		interpretor.push(solriTro.lang.Float.floatToIntBits(res));
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Double_longBitsToDouble(Interpretor interpretor) {}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Double_doubleToLongBits(Interpretor interpretor) {
		long l = Memories.getLong((int)interpretor.sp - 4);
		if (interpretor.processor().isAnyDoubleNaN(l)) {
			Memories.setLong((int)interpretor.sp - 4, interpretor.processor().getCanonicalDoubleNan());
			return; 
		}
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Double_doubleToRawLongBits(Interpretor interpretor) {}

	/**
	 * SP -2 
	 * @param interpretor
	 */
	public static void Float_intBitsToFloat(Interpretor interpretor) {}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Float_floatToIntBits(Interpretor interpretor) {
		int integer = Memories.intMemory[((int)interpretor.sp)>>2];
		if (interpretor.processor().isAnyFloatNaN(integer)) { 
			Memories.intMemory[((int)interpretor.sp)>>2] = interpretor.processor().getCanonicalFloatNan();
			return; 
		}
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Float_floatToRawIntBits(Interpretor interpretor) {}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Reference_initReferenceNative(Interpretor interpretor) {
		int obj = interpretor.pop();
		int receiver = interpretor.pop();
		if (receiver == 0){
			interpretor.throwNew(interpretor.getLoader(),SolritroStringSupport.internString("java/lang/NullPointerException"),0);
			return;
		}
		Memories.intMemory[(receiver + 72)>>2] = obj;
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void SoftReference_getTimestamp(Interpretor interpretor) {
		interpretor.push(OSSupport.currentTime());
	}
	
	protected static int createServerSocket(int endPointAddress, int port) {
		ServerSocket server = networkSystem.newServerSocket(endPointAddress, port);
		if (server == null) {
			return -2;
		}
		if(server.bind()<0) {
			ServerSocket.dispose(server);
			return -2;
		}
		return server.rid;
	}

	//keeps a reference to the native resource implementation package
	public static void entryPointResource () {
		new NewResource();
	}

	/**
	 * SP +4
	 * @param interpretor
	 */
	public static void Object_thisContext(Interpretor interpretor) {
		int bp = (int)interpretor.bp; 
		int checkedObjectSP = ConventionCallSP.getS3StackFrameSP(bp);  //get the receiver address (that is now in the stack as a param)
		interpretor.push(checkedObjectSP);
	}
	
	/**
	 * SP -2
	 * SP +2
	 * @param interpretor
	 */
	public static void Object_getAOPStub(Interpretor interpretor) {
		int classSP = interpretor.pop();
		int rec = interpretor.pop();
		if (classSP == 0){
			interpretor.throwNew(interpretor.getLoader(),SolritroStringSupport.internString("java/lang/NullPointerException"),0);
			return;
		}
		int aopStub = ObjectSP.getAOPStub(rec, Memories.intMemory[(classSP + 72)>>2]);
		interpretor.push((aopStub == 0)? 0 : aopStub);
	}
	
	public static void System_trace(Interpretor interpretor) {
		int datagramPtr = interpretor.pop();
		int traceType = interpretor.pop();
		int familyId = interpretor.pop();
		int flag = 2;
		int cmdId = 1;
		
		int datagramLength = NativeInterface.getArrayLength(datagramPtr);
		int datagram = SolritroRuntimeSupport.allocateArray(datagramLength, 1);
		NativeInterface.getBytesFromArray(datagramPtr, 0, datagram, 0, datagramLength);

		JTWPManager jtwpManager = S3.INSTANCE.jtwpManager;
		if (jtwpManager != null) {
			int threadId = interpretor.uuid;
			long time = OSSupport.currentTime();
			jtwpManager.sendJTWPQuery(cmdId, flag, threadId, time, familyId, traceType, datagram);
		}

		SolritroRuntimeSupport.free(datagram);
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Hashtable_getIndexOfKey0(Interpretor interpretor) {
		interpretor.push(-2);
	}

	public static void Util_newArray(Interpretor interpretor) {
		ComIs2tToolsArrayTools_createNewArrayFromType(interpretor);
	}

	public static void ComIs2tToolsArrayTools_createNewArrayFromType(Interpretor interpretor) {
		int newLength = interpretor.pop();
		int typeId = interpretor.pop();
		if (typeId == 0) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			return;
		}
		Type arrayType = NativeInterface.getTypeFromId(Memories.intMemory[(typeId + 72) >>2]);
		if (!arrayType.isArray()) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/ArrayStoreException"), 0);
			return;
		}
		Type elementType = ((ArrayS3) arrayType).elementsType();
		int type;
		if (elementType != null) 
			type = elementType.id;
		else 
			type = ((ArrayS3) arrayType).elementsTypeId;
		int result = NativeInterface.newArray(arrayType.loader, type, newLength, 0);
		interpretor.push(result);
	}

	private static void throwInvalidConstantError(Interpretor interpretor, int errorCode, int name, int value) {
		int result = interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("com/is2t/bon/InvalidConstantError"), 0);
		if (result == 0) {
			int sp = interpretor.exceptionObject; 
			Memories.intMemory[(sp + 88)>>2] = errorCode;
			Memories.intMemory[(sp + 92)>>2] = name;
			Memories.intMemory[(sp + 96)>>2] = value;
		}
	}

	/**
	 * SP +2
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getBoolean(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			boolean result = Constants.getConstantBoolean(loader, name);
			interpretor.push(result ? 1 : 0);
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +2
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getByte(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			byte result = Constants.getConstantByte(loader, name);
			interpretor.push(result);
		}
		catch (InvalidConstantError e) {   
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +2
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getChar(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			char result = Constants.getConstantChar(loader, name);
			interpretor.push(result);
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +2
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getShort(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop();

		try  {
			short result = Constants.getConstantShort(loader, name);
			interpretor.push(result);
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +4
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getInt(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			int result = Constants.getConstantInt(loader, name);
			interpretor.push(result);
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +4
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getLong(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			long result = Constants.getConstantLong(loader, name);
			interpretor.push(result); 
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +2
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getFloat(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			float result = Constants.getConstantFloat(loader, name);
			interpretor.push(solriTro.lang.Float.floatToIntBits(result));
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +4
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getDouble(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop();
		try  {
			double result = Constants.getConstantDouble(loader, name);
			interpretor.push(solriTro.lang.Double.doubleToLongBits(result));
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP 
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getString(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			int result = Constants.getConstantString(loader, name);
			try  {
				int str = loader.internedString___3CII(result, 0, Memories.intMemory[(result - 4)>>2]);
				if (str != 0) {
					interpretor.pushObject(str);
				}
			}
			finally {
				SolritroRuntimeSupport.free(result); 
			}
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	public static void Constants_getClass(Interpretor interpretor) {
		int name = interpretor.pop();
		try {
			Loader loader = getConstantLoader(interpretor);
			int result = Constants.getConstantString(loader, name);
			try  {
				ArrayOfChars.hardReplace(result, '.', '/');
				int index = loader.symbols.getCharArrayIndex___3C(result);
				Type clazz = loader.lookForTypeNamed(index, 0, true); 
				if (clazz != null) {
					int reifiedJavaType = clazz.getReifiedJavaType();
					if (reifiedJavaType != 0)
						interpretor.pushObject(reifiedJavaType);
					return;  
				}
		        //No type has the name given by the constant.
				throw Constants.newInvalidConstantError(loader, 12, name, result);     
			}
			finally {
				SolritroRuntimeSupport.free(result);
			}
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	private static Loader getConstantLoader(Interpretor interpretor) {
		Module owner = interpretor.getCodeOwnerAtDepth(0);
		return owner.getLoader();
	}
	
	private static void NativeResource_getOwner(Interpretor interpretor) {
		int nativeResource = interpretor.popObject();	
		int owner = S3.INSTANCE.nativeResourceManager.getOwner(interpretor, nativeResource);
		interpretor.pushObject(owner);
	}

	private static void NativeResource_getNativeResource(Interpretor interpretor) {
		long closeFunction = interpretor.popLong();
		long resource = interpretor.popLong();
		int nativeResource = S3.INSTANCE.nativeResourceManager.getNativeResource(closeFunction, resource);
		interpretor.pushObject(nativeResource);
	}

	private static void NativeResource_getDescription(Interpretor interpretor) {
		int buffer = interpretor.popObject();
		int nativeResource = interpretor.popObject();
		S3.INSTANCE.nativeResourceManager.getNativeResourceDescription(nativeResource, buffer);
	}

	private static void NativeResource_getRegisteredNativeResourcesCount(Interpretor interpretor) {
		int count = S3.INSTANCE.nativeResourceManager.getRegisteredNativeResourcesCount();
		interpretor.push(count);
	}
	
	/**
	 * SP -4
	 * SP -1
	 * @param interpretor
	 */
	public static void SupportNumber_toStringDouble (Interpretor interpretor) {
		double value = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		solriTro.lang.String string = SupportNumber.toString(value);
		int result = NativeInterface.newString(interpretor.getLoader(), string);
		string.dispose();
		interpretor.push(result);

	}
	
	/**
	 * SP-2
	 * SP-1
	 * SP+2
	 * @param interpretor
	 */
	public static void SupportNumber_parseDoubleNative (Interpretor interpretor) {
		int strPtr = interpretor.pop();
		if (strPtr == 0) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			return;
		}
		solriTro.lang.String str = NativeInterface.javaStringToNativeString(strPtr);
		try {
			double d = SupportNumber.parseDouble(str);
			interpretor.push(solriTro.lang.Double.doubleToLongBits(d));			
		}
		catch (NumberFormatException e) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NumberFormatException"), 0);
		}
		str.dispose();
	}
	
	/**
	 * SP-1
	 * SP-1
	 * @param interpretor
	 */
	public static void SupportNumber_toStringFloat (Interpretor interpretor) {
		float value = solriTro.lang.Float.intBitsToFloat(interpretor.pop());
		solriTro.lang.String string = SupportNumber.toString(value);
		int result = NativeInterface.newString(interpretor.getLoader(), string);
		string.dispose();
		interpretor.push(result);

	}
	
	/**
	 * SP-1
	 * SP-1
	 * SP+1
	 * @param interpretor
	 */
	public static void SupportNumber_parseFloatNative (Interpretor interpretor) {
		int strPtr = interpretor.pop();
		if (strPtr == 0) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			return;
		}
		solriTro.lang.String str = NativeInterface.javaStringToNativeString(strPtr);
		try {
			float f = SupportNumber.parseFloat(str);
			interpretor.push(solriTro.lang.Float.floatToIntBits(f));
		}
		catch (NumberFormatException e) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NumberFormatException"), 0);
		}
		str.dispose();
	}
	
	/**
	 * SP-1
	 * SP -1
	 *
	 * @param interpretor
	 */
	public static void SupportNumber_parseInt (Interpretor interpretor) {
		int strPtr = interpretor.pop();
		if (strPtr == 0) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			return;
		}
		solriTro.lang.String str = NativeInterface.javaStringToNativeString(strPtr);
		int result = solriTro.lang.Integer.parseInt(str);
		interpretor.push(result);
		str.dispose();
	}

	/**
	 * SP-1
	 * SP-2
	 * SP-4
	 * @param interpretor
	 */
	public static void SupportNumber_toStringLongNative(Interpretor interpretor) {
		int dest_bytes = interpretor.pop();
		int radix = interpretor.pop();
		long val = interpretor.popLong();
		int length = (radix > 9) ? 21 : 65;
		solriTro.lang.String string= SupportNumber.toString(val, radix);
		int offset = length - string.length;
		for (int i=0; i<string.length; i++)
			NativeInterface.putIntValueIntoArrayAtIndex(dest_bytes, i+offset, -5 ,string.charAt(i));
		interpretor.push(string.length);
		string.dispose();
	}
	
	/**
	 * SP -1 
	 * SP -3
	 * SP+2
	 * @param interpretor
	 */
	public static void SupportNumber_parseLong(Interpretor interpretor) {
		int radix = interpretor.pop();
		int length = interpretor.pop();
		int offset = interpretor.pop();
		int chars = interpretor.pop();
		if (chars == 0){
			interpretor.throwNew(interpretor.getLoader(),SolritroStringSupport.internString("java/lang/NullPointerException"),0);
			return;
		}
		int bytes = NativeInterface.javaStringToByteArray(chars, offset, length, -5);
		try {
			long result = SupportNumber.parseLong(bytes, length, radix);
			interpretor.push(result);
		}
		catch (NumberFormatException e) {
			interpretor.throwNew(interpretor.getLoader(),SolritroStringSupport.internString("java/lang/NumberFormatException"),0);
		}
		SolritroRuntimeSupport.free(bytes);
	}
	
	/**
	 * SP +0
	 */
	public static void i2j_clinitCall() {
		networkSystem = new S3NetworkSystem();
		networkSystem.openNetworkSystem();		
		currentTimeMillisOffset = 0;			
	}
	
}
