package ist.s3.natives;

import com.fenreren.hil.S3Interface;
import com.sollalix.tools.IntToObjectTable;
import com.sollalix.tools.ObjectToObjectTable;

import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3ApplicationMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class NativesResolverI2jNatives {

	/**
	 * a table from NativeMethodInfo to java.lang.reflect.Method 
	 */
	static ObjectToObjectTable infoToMethod = new ObjectToObjectTable();

	/**
	 * a table from String (canonical class name) to java.lang.Class 
	 */	
	static ObjectToObjectTable infoToClass = new ObjectToObjectTable();
	
	/**
	 * The unique ClassLoader allowed to load 
	 * <code>infoToClass</code> classes
	 */
	static ClassLoader nativesClassLoader;
	
	/**
	 * the maximum number of parameters for invokable
	 * java.lang.reflect.Method.
	 */
	static final int PARAMETERS_LENGTH = 25;
	
	static final int ARRAYSP_HEADER_LENGTH = 76;
	
	public static ObjectToObjectTable immortalObjectToID = new ObjectToObjectTable();
	
	public static IntToObjectTable immortalIDToObject = new IntToObjectTable();
	
	public static Map<Object, Integer> nonImmortalObjectToHandle = new HashMap<>();
	
	public static Map<Integer, Object> nonImmortalHandleToObject = new HashMap<>();
	
	public static Object nativeResolverMonitor = new Object();
	
	private static ArrayCache ArrayCache = new ArrayCache();
	
	private static boolean AutomaticCopyOnNonImmortal;
			
	private final static String NoCopyOnNonImmortalProperty = "s3.hil.local.noAutomaticCopy";
	
	static {
		// Automatic copy is on unless the property is set. Any value disables it, "false"
		// included, and it is read once at class initialization.
		AutomaticCopyOnNonImmortal = (System.getProperty(NoCopyOnNonImmortalProperty)) == null;
	}
	
	/**
	 * the current NativesResolver used to complete parameters
	 */
	NativesResolver nativesResolver;
	
	/**
	 * holder for parameters when calling a Java method 
	 */
	Object[] parameters;
	
	/**
	 * index to the top of parameters stack
	 */
	int parametersPtr = -1;
	
	/**
	 * holder for the return of last invoked method
	 */
	Object returnValue;
	
	/**
	 * holder for the exception of last invoked method
	 */
	Throwable exception;
	
	/**
	 * Canonical classname of the mock classes to exclude (protected from mocks)
	 */
	String[] mockExcludes;
	
	
	
	public NativesResolverI2jNatives(NativesResolver nativesResolver)
	{
		this.nativesResolver = nativesResolver;
		parameters = new Object[PARAMETERS_LENGTH];				

		// we copy exclusion classname, a little modification occurs: '*' characters are removed
		solriTro.lang.String[] excludes = nativesResolver.mockExcludes;
		if(excludes != null)
		{
			mockExcludes = new String[excludes.length];
			// The reverse loop keeps each entry at its original index. Null entries stay null and
			// are skipped in isAvailable.
			for( int i = excludes.length ; --i >= 0 ; )
			{
				solriTro.lang.String excludeI = excludes[i];
				if( excludeI != null)
				{
					String exclude = SolritroStringSupport.toStringFromBytes(excludeI.toByteArray());
					exclude = exclude.replace("*", "");
					mockExcludes[i] = exclude;
				}
			}
		}
		initializeClassLoader();
	}
	
	private void initializeClassLoader() {
		if( nativesClassLoader == null )
		{
			if( S3ApplicationMode.optionsManager.mockClasspath != null)
			{
				String mockPathsString = SolritroStringSupport.toString(S3ApplicationMode.optionsManager.mockClasspath);
				// The path separator is ':' or ';', neither of which split treats as a regex
				// metacharacter.
				String[] mockPaths = mockPathsString.split(File.pathSeparator); // works 'cause no REGEX...
				URL[] mockURLs = fromPathsToURLs(mockPaths);
				// Built only on the first construction; the loader is static, so the mock
				// classpath seen then applies to every later instance. Its parent is the loader of
				// this class.
				nativesClassLoader = new NativesResolverClassLoader(mockURLs, getClass().getClassLoader(), null);
			}
			else
			{
				nativesClassLoader = ClassLoader.getSystemClassLoader();
			}			
		}
		
	}

	private static URL[] fromPathsToURLs( String [] mockPaths)
	{
		URL[] urls;
		int mockPathsLength = mockPaths.length;
		urls = new URL[mockPathsLength];
		int insertionPtr = -1;
		for(int i = mockPathsLength; --i >= 0 ; )
		{
			String mockPath = mockPaths[i];
			File mockPathFile = new File(mockPath);			
			if( mockPathFile.exists() )
			{
				try {
					// The pointer moves before toURL is attempted, so a MalformedURLException
					// still uses up a slot, which keeps a null entry.
					insertionPtr++;
					urls[insertionPtr] = mockPathFile.toURI().toURL();
				} catch (MalformedURLException e) {
					// a malformed URL is ignored, let continue
				}
			}
		}
		// Trims the array to the slots actually filled: with three paths of which two exist,
		// insertionPtr ends at 1 and the result has length 2. Paths are read from last to first,
		// so the URLs come out in the reverse order of the classpath string.
		System.arraycopy(urls, 0, urls = new URL[insertionPtr+1], 0, insertionPtr+1);
		return urls;
	}
	
	/**
	 * Returns if the given <code>Method</code> is available and
	 * resolves it.  
	 * 
	 * @param nativeInfo a <code>NativesInfo</code>
	 * @return <code>true</code> if the method is available,
	 * 		   otherwise <code>false</code> if the class is excluded
	 * 		   or any exception occurs.
	 */
	public boolean isAvailable( NativeMethodInfo nativeInfo )
	{		

		String type = SolritroStringSupport.toStringFromBytes(nativeInfo.className);
		type = type.replace("/", ".");

		if( mockExcludes != null )
		{
			for(int i = mockExcludes.length ; --i >= 0; )
			{
				String mockExclude = mockExcludes[i];
				// Empty entries are skipped because every name starts with "", so an empty entry
				// would exclude all classes. Since '*' was removed, "com.a.*" matches by the plain
				// prefix "com.a.".
				if(mockExclude != null && mockExclude.length() != 0 && type.startsWith(mockExclude))
				{
					return false;
				}
			}
		}
			
		Class c = (Class) infoToClass.at(type);
		if( c == null)
		{
			try{					
				// The second argument, true, runs the class's static initializer at resolution
				// time. Only classes that resolve are cached, keyed by the dotted name.
				c = Class.forName(type, true, nativesClassLoader);				
				infoToClass.atPut(type, c);		
			}catch(ClassNotFoundException e){				
				return false;
			}			
		}
		
		String methodName = SolritroStringSupport.toStringFromBytes(nativeInfo.methodName);	
		Vector paramsClassVect = new Vector();
		String descriptorString = SolritroStringSupport.toStringFromBytes(nativeInfo.methodDescriptor);
 		char[]descriptor = descriptorString.toCharArray();
 		// Index 1 skips the opening '('. Only parameter types are collected, and the return type
 		// after ')' is never read.
 		for( int i = 1, length = descriptor.length ; i < length ; i++ )
 		{
 			char d = descriptor[i];
 			Class paramClass;
 			switch( d )
 			{ 				
	 			case 'L' :
	 				int start = ++i;	 				
	 				while(descriptor[++i] != ';');
	 				try {
	 					// removing the L/your2/theClass; to forName. 
	 					paramClass = Class.forName(new String(descriptor, start, i - start).replace('/', '.'));
					} catch (Throwable e) {
						return false;
					}
					break;
 				case '[' :
 					start = i;	 				
 					while(descriptor[++i] == '['); // skip the [[[[[[[[[ as well											 
 					char elementType = descriptor[i];
	 				if(elementType == 'L') {
	 					while(descriptor[++i] != ';');
	 				}
	 				try {
	 					// the whole array descriptor is given to forName. 
	 					paramClass = Class.forName(new String(descriptor, start, i - start +1).replace('/', '.'));
					} catch (Throwable e) {
						return false;
					}
					break;
				case 'Z' :
					paramClass = boolean.class;
					break;
 				case 'B' :
					paramClass = byte.class;
					break;
				case 'C' :
					paramClass = char.class;
					break;
 				case 'S' :
					paramClass = short.class;
					break; 				
				case 'I' :
					paramClass = int.class;
					break; 				
				case 'F' :
					paramClass = float.class;
					break; 				
				case 'J' :
					paramClass = long.class;
					break; 				
				case 'D' :
					paramClass = double.class;
					break; 				
 				case ')' :
 					i = length; // exiting the loop
					continue;
 				default :
 					// Any character that is not a valid field descriptor start ends resolution
 					// with an unchecked exception instead of a false result.
 					throw new RuntimeException( /* Impossible state */ );
 			}
 			paramsClassVect.add(paramClass);
 		} 	
 		
 		Object[] methodDesc = paramsClassVect.toArray();
 		int methodDescLength = methodDesc.length;
 		Class[] methodDescClasses = new Class[methodDescLength];
 		for(int i = methodDescLength ; --i >= 0 ;) {
 			methodDescClasses[i] = (Class)methodDesc[i];
 		}
 		
		Method m = null;
 		try {
			// getMethod finds only public methods, inherited ones included.
			m = c.getMethod(methodName, methodDescClasses);			
		} catch (SecurityException e) {
			return false;
		} catch (NoSuchMethodException e) {
			return false;
		}		
		// invokeMethod depends on this entry, so isAvailable must have returned true for the same
		// info before it is called.
		infoToMethod.atPut(nativeInfo, m);
		return true;
	}
	
	/**
	 * Invokes the given <code>Method</code> with the previously
	 * pushed parameters.
	 * 
	 * @param nativeInfo a <code>NativeInfo</code> of the method
	 * 		  to invoke (STATIC ONLY YET).
	 * @return <code>true</code> if invocation terminates without
	 * 		   exception, otherwise returns <code>false</code>.
	 */

	public boolean invokeMethod(NativeMethodInfo nativeInfo)
	{
		// Without a prior successful isAvailable, method is null and invoke throws a
		// NullPointerException, which is not caught here.
		Method method = (Method) infoToMethod.at(nativeInfo);
		// Exactly the pushed parameters are passed: after three pushes parametersPtr is 2 and args
		// has length 3.
		final int length = parametersPtr+1;
		Object[] args = new Object[length];
		System.arraycopy(parameters, 0, args, 0, length);
		
		try {
			// A null receiver works only for static methods.
			returnValue = method.invoke(null/*static method*/, args);
			return true;
		} catch (IllegalArgumentException e) {
			exception = e;
			return false;
		} catch (IllegalAccessException e) {
			exception = e;
			return false;
		} catch (InvocationTargetException e) {
			// Keeps the exception the target method threw itself, not the reflection wrapper.
			// returnValue keeps its previous value on every failure path.
			exception = e.getTargetException();
			return false;
		}
	}

	/**
	 * Resets internal array of parameters
	 */
	public void resetParameters()
	{
		// Nulls every slot so that no argument stays reachable from this instance after a call.
		for(int i = PARAMETERS_LENGTH ; --i >= 0 ; )
		{
			parameters[i] = null;
		}
		parametersPtr = - 1;
	}
	
	/**
	 * Pushes the given boolean on stack.
	 */
	public void pushBoolean(boolean b)
	{
		// Every push pre-increments, so a 26th push without a reset overflows the 25-slot array.
		parameters[++parametersPtr] = b ? Boolean.TRUE : Boolean.FALSE;
	}
	
	/**
	 * Pushes the given byte on stack.
	 */
	public void pushByte(byte b)
	{
		parameters[++parametersPtr] = b;
	}

	/**
	 * Pushes the given char on stack.
	 */
	public void pushChar(char c)
	{
		parameters[++parametersPtr] = c;
	}
	
	/**
	 * Pushes the given short on stack.
	 */
	public void pushShort(short s)
	{

		parameters[++parametersPtr] = s;
	}
	
	/**
	 * Pushes the given int on stack.
	 */
	public void pushInt(int i)
	{
		parameters[++parametersPtr] = i;
	}
	
	/**
	 * Pushes the given float on stack.
	 */
	public void pushFloat(float f)
	{
		parameters[++parametersPtr] = f;
	}
	
	/**
	 * Pushes the given long on stack.
	 */
	public void pushLong(long l)
	{
		parameters[++parametersPtr] = l;
	}
	
	/**
	 * Pushes the given double on stack.
	 */
	public void pushDouble(double d)
	{
		parameters[++parametersPtr] = d;
	}
	
	/**
	 * Pushes a null array on the stack.
	 */
	public void pushNullArray()
	{
		parameters[++parametersPtr] = null;
	}	
	
	/**
	 * Pushes on the stack the array of boolean associated to the given handle.
	 * In the case the array previously exists it is used as-is, otherwise it
	 * is created, its properties refreshed, handle is then associated to it in table, 
	 * and finally the array is pushed on the stack. 
	 */
	public void pushBooleanArray(int booleansHandle, int booleansLength)
	{
		// The handle tables are static and shared by all instances, so every access goes through
		// the shared monitor.
		synchronized (nativeResolverMonitor) {
			Object array = nonImmortalHandleToObject.get(booleansHandle);
			// A handle that is already mapped reuses its array as it is. Content is copied in only
			// when the array is first reserved, and the two maps are always updated together.
			if(array == null){
				array = ArrayCache.reserveArray(boolean.class, booleansLength);
				nonImmortalHandleToObject.put(booleansHandle, array);
				nonImmortalObjectToHandle.put(array, booleansHandle);
				if(AutomaticCopyOnNonImmortal){
					S3Interface.refreshNonImmortalArrayContent(array ,booleansHandle);
				}
			}
			parameters[++parametersPtr] = array;
		}
	}
	
	/**
	 * Pushes on the stack the array of byte associated to the given handle.
	 * In the case the array previously exists it is used as-is, otherwise it
	 * is created, its properties refreshed, handle is then associated to it in table, 
	 * and finally the array is pushed on the stack. 
	 */
	public void pushByteArray(int bytesHandle, int bytesLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = nonImmortalHandleToObject.get(bytesHandle);
			if(array == null){
				array = ArrayCache.reserveArray(byte.class, bytesLength);
				nonImmortalHandleToObject.put(bytesHandle, array);
				nonImmortalObjectToHandle.put(array, bytesHandle);
				if(AutomaticCopyOnNonImmortal){
					S3Interface.refreshNonImmortalArrayContent(array ,bytesHandle);
				}
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * Pushes on the stack the array of char associated to the given handle.
	 * In the case the array previously exists it is used as-is, otherwise it
	 * is created, its properties refreshed, handle is then associated to it in table, 
	 * and finally the array is pushed on the stack. 
	 */
	public void pushCharArray(int charsHandle, int charsLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = nonImmortalHandleToObject.get(charsHandle);
			if(array == null){
				array = ArrayCache.reserveArray(char.class, charsLength);
				nonImmortalHandleToObject.put(charsHandle, array);
				nonImmortalObjectToHandle.put(array, charsHandle);
				if(AutomaticCopyOnNonImmortal){
					S3Interface.refreshNonImmortalArrayContent(array ,charsHandle);
				}
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * Pushes on the stack the array of short associated to the given handle.
	 * In the case the array previously exists it is used as-is, otherwise it
	 * is created, its properties refreshed, handle is then associated to it in table, 
	 * and finally the array is pushed on the stack. 
	 */
	public void pushShortArray(int shortsHandle, int shortsLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = nonImmortalHandleToObject.get(shortsHandle);
			if(array == null){
				array = ArrayCache.reserveArray(short.class, shortsLength);
				nonImmortalHandleToObject.put(shortsHandle, array);
				nonImmortalObjectToHandle.put(array, shortsHandle);
				if(AutomaticCopyOnNonImmortal){
					S3Interface.refreshNonImmortalArrayContent(array ,shortsHandle);
				}				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * Pushes on the stack the array of int associated to the given handle.
	 * In the case the array previously exists it is used as-is, otherwise it
	 * is created, its properties refreshed, handle is then associated to it in table, 
	 * and finally the array is pushed on the stack. 
	 */
	public void pushIntArray(int intsHandle, int intsLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = nonImmortalHandleToObject.get(intsHandle);
			if(array == null){
				array = ArrayCache.reserveArray(int.class, intsLength);
				nonImmortalHandleToObject.put(intsHandle, array);
				nonImmortalObjectToHandle.put(array, intsHandle);
				if(AutomaticCopyOnNonImmortal){
					S3Interface.refreshNonImmortalArrayContent(array ,intsHandle);
				}				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * Pushes on the stack the array of float associated to the given handle.
	 * In the case the array previously exists it is used as-is, otherwise it
	 * is created, its properties refreshed, handle is then associated to it in table, 
	 * and finally the array is pushed on the stack. 
	 */
	public void pushFloatArray(int floatsHandle, int floatsLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = nonImmortalHandleToObject.get(floatsHandle);
			if(array == null){
				array = ArrayCache.reserveArray(float.class, floatsLength);;
				nonImmortalHandleToObject.put(floatsHandle, array);
				nonImmortalObjectToHandle.put(array, floatsHandle);
			if(AutomaticCopyOnNonImmortal){
					S3Interface.refreshNonImmortalArrayContent(array ,floatsHandle);
				}				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * Pushes on the stack the array of long associated to the given handle.
	 * In the case the array previously exists it is used as-is, otherwise it
	 * is created, its properties refreshed, handle is then associated to it in table, 
	 * and finally the array is pushed on the stack. 
	 */
	public void pushLongArray(int longsHandle, int longsLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = nonImmortalHandleToObject.get(longsHandle);
			if(array == null){
				array = ArrayCache.reserveArray(long.class, longsLength);
				nonImmortalHandleToObject.put(longsHandle, array);
				nonImmortalObjectToHandle.put(array, longsHandle);
				if(AutomaticCopyOnNonImmortal){
					S3Interface.refreshNonImmortalArrayContent(array ,longsHandle);
				}				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * Pushes on the stack the array of double associated to the given handle.
	 * In the case the array previously exists it is used as-is, otherwise it
	 * is created, its properties refreshed, handle is then associated to it in table, 
	 * and finally the array is pushed on the stack. 
	 */
	public void pushDoubleArray(int doublesHandle, int doublesLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = nonImmortalHandleToObject.get(doublesHandle);
			if(array == null){
				array = ArrayCache.reserveArray(double.class, doublesLength);
				nonImmortalHandleToObject.put(doublesHandle, array);
				nonImmortalObjectToHandle.put(array, doublesHandle);
				if(AutomaticCopyOnNonImmortal){
					S3Interface.refreshNonImmortalArrayContent(array ,doublesHandle);
				}				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * @see NativesResolverS3Natives#pushBooleanArray(int, int)
	 */
	public void pushImmortalBooleanArray(int booleans, int booleansLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = immortalIDToObject.at(booleans);
			// Immortal arrays are created empty, with no content copy, and nothing shown here ever
			// removes them from the tables.
			if(array == null){
				array = new boolean[booleansLength];
				immortalIDToObject.atPut(booleans,array);
				immortalObjectToID.atPut(array, booleans);				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * @see NativesResolverS3Natives#pushByteArray(int, int)
	 */
	public void pushImmortalByteArray(int bytes, int bytesLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = immortalIDToObject.at(bytes);			
			if(array == null){
				array = new byte[bytesLength];
				immortalIDToObject.atPut(bytes,array);
				immortalObjectToID.atPut(array, bytes);				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * @see NativesResolverS3Natives#pushCharArray(int, int)
	 */
	public void pushImmortalCharArray(int chars, int charsLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = immortalIDToObject.at(chars);			
			if( array == null){
				array = new char[charsLength];
				immortalIDToObject.atPut(chars, array);
				immortalObjectToID.atPut(array, chars);				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * @see NativesResolverS3Natives#pushShortArray(int, int)
	 */
	public void pushImmortalShortArray(int shorts, int shortsLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = immortalIDToObject.at(shorts);
			if( array == null){
				array = new short[shortsLength];
				immortalIDToObject.atPut(shorts, array);
				immortalObjectToID.atPut(array, shorts);				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * @see NativesResolverS3Natives#pushIntArray(int, int)
	 */
	public void pushImmortalIntArray(int ints, int intsLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = immortalIDToObject.at(ints);
			if( array == null){
				array = new int[intsLength];
				immortalIDToObject.atPut(ints, array);
				immortalObjectToID.atPut(array, ints);				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * @see NativesResolverS3Natives#pushFloatArray(int, int)
	 */
	public void pushImmortalFloatArray(int floats, int floatsLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = immortalIDToObject.at(floats);
			if( array == null){
				array = new float[floatsLength];
				immortalIDToObject.atPut(floats, array);
				immortalObjectToID.atPut(array, floats);				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * @see NativesResolverS3Natives#pushLongArray(int, int)
	 */
	public void pushImmortalLongArray(int longs, int longsLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = immortalIDToObject.at(longs);
			if( array == null){
				array = new long[longsLength];
				immortalIDToObject.atPut(longs, array);
				immortalObjectToID.atPut(array, longs);				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}
	
	/**
	 * @see NativesResolverS3Natives#pushDoubleArray(int, int)
	 */
	public void pushImmortalDoubleArray(int doubles, int doublesLength)
	{
		synchronized (nativeResolverMonitor) {
			Object array = immortalIDToObject.at(doubles);
			if( array == null){
				array = new double[doublesLength];
				immortalIDToObject.atPut(doubles, array);
				immortalObjectToID.atPut(array, doubles);				
			}
			parameters[ ++parametersPtr ] = array;
		}
	}

	
	/**
	 * Pops the top of the parameters stack.
	 */
	public void pop()
	{
		// No bounds check: popping an empty stack indexes -1 and throws.
		parameters[parametersPtr] = null;
		parametersPtr--;
	}
	
	/**
	 * Pops the array on top of the stack. Its content is flushed back when
	 * automatic copy is enabled, then the array is released and its handle
	 * associations removed.
	 * 
	 * @return int the handle of the popped array, or 0 for a null array
	 */
	public int popArray()
	{
		// The top must be null or a non-immortal array pushed by a push…Array method, since its
		// handle is looked up in the non-immortal table.
		Object array = parameters[parametersPtr];
		if(array == null){
			parameters[parametersPtr--] = null;
			// A null array reports handle 0.
			return 0;
		}
		synchronized (nativeResolverMonitor) {
			Integer arrayHandle = nonImmortalObjectToHandle.get(array);
			if(AutomaticCopyOnNonImmortal){
				// The content is flushed before the array goes back to the cache, which may hand
				// the same array out again.
				S3Interface.flushNonImmortalContent(array, arrayHandle);
			}
			ArrayCache.releaseArray(array);
			nonImmortalHandleToObject.remove(arrayHandle);
			nonImmortalObjectToHandle.remove(array);
			parameters[parametersPtr--] = null;
			return arrayHandle;
		}
	}
	
	/**
	 * get the boolean return for last invoked method
	 * 
	 * @return boolean the boolean return by last invokation
	 */
	public boolean getBooleanReturn()
	{
		// The getters cast to the wrapper of the invoked method's return type. A mismatch throws
		// ClassCastException, and a void method leaves null, which throws NullPointerException.
		return ( ( Boolean ) returnValue ).booleanValue();
	}

	/**
	 * get the byte return for last invoked method
	 * 
	 * @return byte the byte return by last invokation
	 */
	public byte getByteReturn()
	{
		return ( ( Byte ) returnValue ).byteValue();
	}
	/**
	 * get the char return for last invoked method
	 * 
	 * @return char the char return by last invokation
	 */
	public char getCharReturn()
	{
		return ( ( Character ) returnValue ).charValue();
	}
	
	/**
	 * get the short return for last invoked method
	 * 
	 * @return short the short return by last invokation
	 */
	public short getShortReturn()
	{
		return ( ( Short ) returnValue ).shortValue();
	}

	/**
	 * get the int return for last invoked method
	 * 
	 * @return int the int return by last invokation
	 */
	public int getIntReturn()
	{
		return ( ( Integer ) returnValue ).intValue();
	}
	
	/**
	 * get the float return for last invoked method
	 * 
	 * @return float the float return by last invokation
	 */
	public float getFloatReturn()
	{
		return ( ( Float ) returnValue ).floatValue();
	}
	
	/**
	 * get the long return for last invoked method
	 * 
	 * @return long the long return by last invokation
	 */
	public long getLongReturn()
	{
		return ( ( Long ) returnValue ).longValue();
	}
	
	/**
	 * get the double return for last invoked method
	 * 
	 * @return double the double return by last invokation
	 */
	public double getDoubleReturn()
	{
		return ( ( Double ) returnValue ).doubleValue();	
	}

	/**
	 * get a byte array from the stack trace of the current exception.
	 * 
	 * @return int the handle of a byte array containing the stack trace
	 * 			of the exception
	 */
	public int getExceptionMessage()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream( baos );
		// Requires a failed invocation first, since exception is only set there. The trace is
		// encoded with the platform default charset of PrintStream.
		exception.printStackTrace( ps );
		return SolritroRuntimeSupport.allocateArray( baos.toByteArray() );
	}
	 
}
