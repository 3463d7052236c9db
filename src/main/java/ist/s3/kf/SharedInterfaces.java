package ist.s3.kf;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroArraySupport;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.load.ArrayS3;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.InternalSymbols;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.ArrayUtils;

public class SharedInterfaces extends solriTro.lang.Object {

	private int						resourceNames;
	private int						names;
	private int						interfaces;
	private FeatureLoader	loader;

	private static Type		PROXY_CLASS;

	private static int		ERROR_MESSAGE_COMMON;
	private static int		ERROR_MESSAGE_NO_PUBLIC_DEFAULT_CONSTRUCTOR;
	private static int		ERROR_MESSAGE_NO_ABSTRACT;
	private static int		ERROR_MESSAGE_DOES_NOT_EXTEND_PROXY;
	private static int		ERROR_MESSAGE_DOES_NOT_IMPLEMENT_PROXY;
	private static int		ERROR_MESSAGE_NO_PROXY;
	private static int		ERROR_MESSAGE_TYPE_NOT_ALLOWED;
	private static int		ERROR_MESSAGE_MUST_BE_INTERFACE;
	private static int		ERROR_MESSAGE_NOT_FOUND;

	public SharedInterfaces(FeatureLoader loader) {
		this.loader = loader;
		interfaces = SolritroRuntimeSupport.allocateArray(0, 4);

		// names and resourceNames start empty and grow in step with interfaces, so index i of all
		// three arrays describes the same interface.
		names = SolritroRuntimeSupport.allocateArrayMultiDim(new int[] { 0, 0 }, 1, 1, 0);
		resourceNames = SolritroRuntimeSupport.allocateArrayMultiDim(new int[] { 0, 0 }, 1, 1, 0);
	}

	/**
	 * Add the given interface <code>name</code> and its original <code>resourceName</code> from
	 * the <em>KF</em> file.
	 * 
	 * @param name
	 * @param resourceName
	 */
	public void add___3B_3B(int name, int resourceName) {

		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		// The copy has exactly the name's length. Dots become slashes so the symbol lookup sees
		// the slash form, e.g. "a.b.Foo" becomes "a/b/Foo".
		int slashSeparatedName = solritro.os.Thread.currentThread().allocateArray(Memories.intMemory[name - 4 >> 2], 1);
		for (int i = 0; i < Memories.intMemory[name - 4 >> 2]; i++) {
			if (Memories.byteMemory[name + i * 1] == '.') {
				Memories.byteMemory[slashSeparatedName + i * 1] = '/';
			} else {
				Memories.byteMemory[slashSeparatedName + i * 1] = Memories.byteMemory[name + i * 1];
			}
		}
		int nameId = loader.symbols.getByteArrayIndex___3B(slashSeparatedName);
		addInterface(nameId, name, resourceName);

		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	/**
	 * A duplicate name id returns before any array is touched, which keeps interfaces, names and
	 * resourceNames the same length. Each new entry reallocates all three arrays one slot larger,
	 * so adding n interfaces copies O(n²) slots in total.
	 */
	private void addInterface(int namePtr, int name, int resourceName) {
		if (contains(namePtr)) {
			return;
		}
		int nbInterfaces = Memories.intMemory[interfaces - 4 >> 2];
		int interfaces = SolritroRuntimeSupport.allocateArray(nbInterfaces + 1, 4);
		Array.copy32Bits(this.interfaces, 0, interfaces, 0, nbInterfaces);
		Memories.intMemory[interfaces + nbInterfaces * 4 >> 2] = namePtr;
		// Only the old outer array is freed. Its element pointers were copied into the new array
		// and now live there.
		SolritroRuntimeSupport.free(this.interfaces);
		this.interfaces = interfaces;

		int nbNames = Memories.intMemory[names - 4 >> 2];
		int names = SolritroRuntimeSupport.allocateArrayMultiDim(new int[] { nbNames + 1, 0 }, 1, 1, 0);
		Array.copy32Bits(SolritroArraySupport.getAddress(this.names), 0, SolritroArraySupport.getAddress(names), 0, nbNames);
		// The dotted form is stored, so error messages show the name as given, while interfaces
		// holds the id of the slash form.
		Memories.intMemory[names + nbNames * 4 >> 2] = ArrayUtils.clone(name);
		SolritroRuntimeSupport.free(this.names);
		this.names = names;

		int nbResourceNames = Memories.intMemory[resourceNames - 4 >> 2];
		int resourceNames = SolritroRuntimeSupport.allocateArrayMultiDim(new int[] { nbResourceNames + 1, 0 }, 1, 1, 0);
		Array.copy32Bits(SolritroArraySupport.getAddress(this.resourceNames), 0, SolritroArraySupport.getAddress(resourceNames), 0, nbResourceNames);
		Memories.intMemory[resourceNames + nbResourceNames * 4 >> 2] = ArrayUtils.clone(resourceName);
		SolritroRuntimeSupport.free(this.resourceNames);
		this.resourceNames = resourceNames;
	}

	/**
	 * For all interfaces found in the <em>KF</em> file:
	 * <ul>
	 * <li>the name must be a valid interface name</li>
	 * <li>a the proxy class must implement the interface</li>
	 * <li>the proxy class must extend ej.kf.Proxy</li>
	 * <li>the proxy class must be non-abstract</li>
	 * <li>the proxy class must have a public empty default constructor</li>
	 * <li>the interface methods argument types must be allowed in the sandbox</li>
	 * </ul>
	 * The first failing check raises an exception in the current thread.
	 */
	public void check() {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		initProxyClass();

		// Checks run in a fixed order for each interface. The first failure throws and returns, so
		// later interfaces are never checked and freeNameArrays runs only when every interface
		// passes.
		for (int i = 0; i < Memories.intMemory[interfaces - 4 >> 2]; i++) {
			int nameId = Memories.intMemory[interfaces + i * 4 >> 2];
			Type type = loader.lookForTypeNamed(nameId, 0, true);
			if (type == null) {
				int message = buildMessage(Memories.intMemory[names + i * 4 >> 2], Memories.intMemory[resourceNames + i * 4 >> 2], ERROR_MESSAGE_NOT_FOUND);
				S3Scheduler.currentThread().throwNew(S3.INSTANCE.kernel.loader, SolritroStringSupport.internString("java/lang/ClassNotFoundException"), message);
				solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
				return;
			}
			if (!type.isInterface()) {
				int message = buildMessage(Memories.intMemory[names + i * 4 >> 2], Memories.intMemory[resourceNames + i * 4 >> 2], ERROR_MESSAGE_MUST_BE_INTERFACE);
				S3Scheduler.currentThread().throwNew(S3.INSTANCE.kernel.loader, SolritroStringSupport.internString("java/lang/RuntimeException"), message);
				solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
				return;
			}

			// Find the proxy class
			Type proxy = getProxy(type);
			if (proxy == null) {
				int message = buildMessage(Memories.intMemory[names + i * 4 >> 2], Memories.intMemory[resourceNames + i * 4 >> 2], ERROR_MESSAGE_NO_PROXY);
				S3Scheduler.currentThread().throwNew(S3.INSTANCE.kernel.loader, SolritroStringSupport.internString("java/lang/ClassCastException"), message);
				solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
				return;
			}

			// Is the proxy instance of the interface?
			if (!proxy.checkcast(type)) {
				// The specific message is " must implement " followed by the dotted interface
				// name. buildMessage then puts the proxy's symbol name in front, e.g.
				// "a/b/FooProxy must implement a.b.Foo (class is referenced by the file R)".
				int specificMessage = solritro.os.Thread.currentThread().allocateArray(Memories.intMemory[ERROR_MESSAGE_DOES_NOT_IMPLEMENT_PROXY - 4 >> 2]
						+ Memories.intMemory[Memories.intMemory[names + i * 4 >> 2] - 4 >> 2], 1);
				Array.copy8Bits(ERROR_MESSAGE_DOES_NOT_IMPLEMENT_PROXY, 0, specificMessage, 0, Memories.intMemory[ERROR_MESSAGE_DOES_NOT_IMPLEMENT_PROXY - 4 >> 2]);
				Array.copy8Bits(Memories.intMemory[names + i * 4 >> 2], 0, specificMessage, Memories.intMemory[ERROR_MESSAGE_DOES_NOT_IMPLEMENT_PROXY - 4 >> 2],
						Memories.intMemory[Memories.intMemory[names + i * 4 >> 2] - 4 >> 2]);
				int proxyName = solritro.os.Thread.currentThread().allocateArray(S3.INSTANCE.symbols.charsLength(proxy.name()), 1);
				S3.INSTANCE.symbols.bytes__I_3B(proxy.name(), proxyName);
				int message = buildMessage(proxyName, Memories.intMemory[resourceNames + i * 4 >> 2], specificMessage);
				S3Scheduler.currentThread().throwNew(S3.INSTANCE.kernel.loader, SolritroStringSupport.internString("java/lang/RuntimeException"), message);
				solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
				return;
			}

			// Check proxy extends ej.kf.Proxy
			if (!proxy.checkcast(PROXY_CLASS)) {
				int proxyName = solritro.os.Thread.currentThread().allocateArray(S3.INSTANCE.symbols.charsLength(proxy.name()), 1);
				S3.INSTANCE.symbols.bytes__I_3B(proxy.name(), proxyName);
				int message = buildMessage(proxyName, Memories.intMemory[resourceNames + i * 4 >> 2], ERROR_MESSAGE_DOES_NOT_EXTEND_PROXY);
				S3Scheduler.currentThread().throwNew(S3.INSTANCE.kernel.loader, SolritroStringSupport.internString("java/lang/RuntimeException"), message);
				solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
				return;
			}

			// Is the proxy abstract?
			if (proxy.isAbstract()) {
				int proxyName = solritro.os.Thread.currentThread().allocateArray(S3.INSTANCE.symbols.charsLength(proxy.name()), 1);
				S3.INSTANCE.symbols.bytes__I_3B(proxy.name(), proxyName);
				int message = buildMessage(proxyName, Memories.intMemory[resourceNames + i * 4 >> 2], ERROR_MESSAGE_NO_ABSTRACT);
				S3Scheduler.currentThread().throwNew(S3.INSTANCE.kernel.loader, SolritroStringSupport.internString("java/lang/RuntimeException"), message);
				solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
				return;
			}

			// Load the methods descriptions or create them.
			if (proxy.methods == null) {
				proxy.getMethods();
			}
			MethodInfo init = NativeInterface.getMethodLocally(proxy, InternalSymbols.init, InternalSymbols._V);

			// Does the proxy have a public default constructor?
			if (init == null || init.nbOfOperands() != 3) {
				int proxyName = solritro.os.Thread.currentThread().allocateArray(S3.INSTANCE.symbols.charsLength(proxy.name()), 1);
				S3.INSTANCE.symbols.bytes__I_3B(proxy.name(), proxyName);
				int message = buildMessage(proxyName, Memories.intMemory[resourceNames + i * 4 >> 2], ERROR_MESSAGE_NO_PUBLIC_DEFAULT_CONSTRUCTOR);
				S3Scheduler.currentThread().throwNew(S3.INSTANCE.kernel.loader, SolritroStringSupport.internString("java/lang/RuntimeException"), message);
				solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
				return;
			}

			// Load the methods descriptions or create them.
			if (type.methods == null) {
				type.getMethods();
			}

			// Check allowed argument types
			for (int j = 0; j < type.methods.length; j++) {
				MethodInfo method = type.methods[j];
				// Entry 0 of argumentsTypesSymbols is skipped. Only entries from index 1 on are
				// tested.
				for (int k = 1; k < Memories.intMemory[method.argumentsTypesSymbols - 4 >> 2]; k++) {
					int typeName = Memories.intMemory[method.argumentsTypesSymbols + k * 4 >> 2];
					if (!isAllowedType(typeName)) {
						// The message names the element type without array dimensions, the leading
						// 'L' or the trailing ';'.
						int message = buildMessage(getElementTypeName(typeName), Memories.intMemory[resourceNames + i * 4 >> 2], ERROR_MESSAGE_TYPE_NOT_ALLOWED);
						S3Scheduler.currentThread().throwNew(S3.INSTANCE.kernel.loader, SolritroStringSupport.internString("java/lang/RuntimeException"), message);
						solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
						return;
					}
				}
			}
		}
		// After this call the fields still hold the released arrays, so names and resourceNames
		// must not be read again.
		freeNameArrays();
		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	private void initProxyClass() {
		if (PROXY_CLASS == null) {
			// The temporary byte array is needed only for the symbol lookup and is freed right
			// after it.
			int proxyName = SolritroStringSupport.internString("ej/kf/Proxy").toByteArray();
			int proxyClassPtr = S3.INSTANCE.symbols.getByteArrayIndex___3B(proxyName);
			SolritroRuntimeSupport.free(proxyName);
			// The type is looked up through the kernel loader, not the feature loader, so every
			// proxy is checked against the kernel's Proxy type. It is resolved once and shared by
			// all instances.
			PROXY_CLASS = S3.INSTANCE.kernel.loader.lookForTypeNamed(proxyClassPtr, 0, false);
		}
	}

	/**
	 * Is the specified type allowed ? If it is an array, get the element type.
	 * <ul>
	 * <li>The type must be a primitive type</li>
	 * <li>OR a shared interface of this collection</li>
	 * <li>OR a kernel type (a standard library class)</li>
	 * </ul>
	 * 
	 * @param typeNameDescriptor
	 *          the symbol of the type descriptor
	 * @return true if this type is a primitive type, is a standard library clas or if the type is a
	 *         shared interface of this collection.
	 */
	private boolean isAllowedType(int typeNameDescriptor) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int typeName = solritro.os.Thread.currentThread().allocateArray(S3.INSTANCE.symbols.charsLength(typeNameDescriptor), 1);
		S3.INSTANCE.symbols.bytes__I_3B(typeNameDescriptor, typeName);
		// Only the first byte is needed, because a primitive descriptor is a single letter. 'V' is
		// accepted as well.
		switch (Memories.byteMemory[typeName + 0]) {
		case 'V':
		case 'B':
		case 'Z':
		case 'C':
		case 'F':
		case 'I':
		case 'J':
		case 'S':
		case 'D':
			return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
		default:
			Type type = loader.lookForAnyTypeNamed(typeNameDescriptor, false);

			if (type == null) {
				return SolritroRuntimeSupport.i2j_return(false, allocaPtr);
			}

			// Check the final element if the type is an array type.
			if (type instanceof ArrayS3) {
				Type finalType = ((ArrayS3) type).finalElementType();
				// A null final element type means an array of primitives, which is always allowed.
				if (finalType == null) {// primitive type
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				// An array type is allowed exactly when its final element type is allowed,
				// whatever its dimension.
				return SolritroRuntimeSupport.i2j_return(isAllowedType(finalType.name()), allocaPtr);
			}

			if (S3.INSTANCE.kernel.isAPIType(type)) {
				return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
			}

			// This lets an argument refer to any interface of this collection, including ones
			// checked later in the loop.
			if (contains(type.name())) {
				return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
			}

			return SolritroRuntimeSupport.i2j_return(false, allocaPtr);
		}
	}

	private int buildMessage(int name, int resourceName, int specificMessage) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		// The extra 1 is the closing ')'. For example a 7-byte name, 10-byte specific message,
		// 34-byte common text and 5-byte resource name give 57 bytes.
		int msgLength = Memories.intMemory[name - 4 >> 2] + Memories.intMemory[resourceName - 4 >> 2] + Memories.intMemory[specificMessage - 4 >> 2]
				+ Memories.intMemory[ERROR_MESSAGE_COMMON - 4 >> 2] + 1;
		int message = solritro.os.Thread.currentThread().allocateArray(msgLength, 1);
		int offset = 0;
		Array.copy8Bits(name, 0, message, 0, Memories.intMemory[name - 4 >> 2]);
		offset = Memories.intMemory[name - 4 >> 2];
		Array.copy8Bits(specificMessage, 0, message, offset, Memories.intMemory[specificMessage - 4 >> 2]);
		offset = offset + Memories.intMemory[specificMessage - 4 >> 2];
		Array.copy8Bits(ERROR_MESSAGE_COMMON, 0, message, offset, Memories.intMemory[ERROR_MESSAGE_COMMON - 4 >> 2]);
		offset = offset + Memories.intMemory[ERROR_MESSAGE_COMMON - 4 >> 2];
		Array.copy8Bits(resourceName, 0, message, offset, Memories.intMemory[resourceName - 4 >> 2]);
		offset = offset + Memories.intMemory[resourceName - 4 >> 2];
		Memories.byteMemory[message + offset * 1] = ')';
		// The parts are laid out as name, specific message, common text, resource name, ')'.
		return SolritroRuntimeSupport.i2j_return(NativeInterface.newString__List_s3_load_Loader_2_3B(loader, message), allocaPtr);
	}

	/**
	 * Get the element type name of the given type name descriptor.
	 * 
	 * @param typeDescriptorPtr
	 *          the type descriptor
	 * @return a byte array containing the element type name, without the array dimensions, the
	 *         leading <code>L</code> and the trailing <code>;</code>.
	 */
	private int getElementTypeName(int typeDescriptorPtr) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int size = S3.INSTANCE.symbols.charsLength(typeDescriptorPtr);
		int typeDescriptor = solritro.os.Thread.currentThread().allocateArray(size, 1);
		S3.INSTANCE.symbols.bytes__I_3B(typeDescriptorPtr, typeDescriptor);
		// For "[[La/b/Foo;" (11 bytes) the dimension is 2, the offset becomes 3 and the size 10,
		// which leaves the 7 bytes "a/b/Foo". This assumes an 'L' descriptor ending in ';'.
		int offset = getArrayDimension(typeDescriptor);

		// removes the L
		offset++;
		size--;

		// removes the ;
		int newSize = size - offset;
		int baseTypeName = SolritroRuntimeSupport.allocateArray(newSize, 1);
		Array.copy8Bits(typeDescriptor, offset, baseTypeName, 0, newSize);
		return SolritroRuntimeSupport.i2j_return(baseTypeName, allocaPtr);
	}

	/**
	 * Return the dimension of the given name type descriptor.
	 * 
	 * @param typeDescriptor
	 *          the name type descriptor
	 * @return the dimension, 0 if not an array type.
	 */
	private int getArrayDimension(int typeDescriptor) {
		// Returns 0 both for a non-array descriptor and for one made only of '[' characters.
		for (int offset = 0; offset < Memories.intMemory[typeDescriptor - 4 >> 2]; offset++) {
			if (Memories.byteMemory[typeDescriptor + offset * 1] != '[') {
				return offset;
			}
		}
		return 0;
	}

	/**
	 * Return the proxy class associated for the given interface. The proxy is looked up by the
	 * feature loader on the class <code>[interface]Proxy</code>.
	 * 
	 * @param type
	 *          an interface
	 * @return the proxy or null if there is no proxy.
	 */
	public Type getProxy(Type type) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int typeName = type.name();
		int typeNameLength = S3.INSTANCE.symbols.charsLength(typeName);
		// The 5 extra bytes hold the "Proxy" suffix: "a/b/Foo" (7 bytes) becomes the 12-byte
		// "a/b/FooProxy".
		int proxyName = solritro.os.Thread.currentThread().allocateArray(typeNameLength + 5, 1);
		S3.INSTANCE.symbols.bytes__I_3BI(typeName, proxyName, typeNameLength);
		Array.copy8Bits(solritro.os.Thread.currentThread().allocateArray(
				new byte[] { 'P', 'r', 'o', 'x', 'y' }
		), 0, proxyName, typeNameLength, 5);

		int proxyNamePtr = S3.INSTANCE.symbols.getByteArrayIndex___3B(proxyName);
		return (Type) SolritroRuntimeSupport.i2j_return(loader.lookForTypeNamed(proxyNamePtr, 0, true), allocaPtr);
	}

	/**
	 * Free fields <code>names</code> and <code>resourceNames</code> fields with their contents.
	 */
	private void freeNameArrays() {
		// Each element is freed before its outer array, because freeing the outer array first
		// would lose the pointers to the elements.
		for (int i = 0; i < Memories.intMemory[names - 4 >> 2]; i++) {
			SolritroRuntimeSupport.free(Memories.intMemory[names + i * 4 >> 2]);
		}
		for (int i = 0; i < Memories.intMemory[resourceNames - 4 >> 2]; i++) {
			SolritroRuntimeSupport.free(Memories.intMemory[resourceNames + i * 4 >> 2]);
		}
		SolritroRuntimeSupport.free(names);
		SolritroRuntimeSupport.free(resourceNames);
	}

	/**
	 * Return <code>true</code> if the interface with the specified name is contained in this
	 * collection; <code>false</code> otherwise.
	 * 
	 * @param name
	 *          the interface name.
	 * @return <code>true</code> if the interface with the specified name is contained in this
	 *         collection; <code>false</code> otherwise
	 */
	public boolean contains(int name) {
		// Symbol ids are compared with ==, so two names match only when they map to the same id.
		for (int i = 0; i < Memories.intMemory[interfaces - 4 >> 2]; i++) {
			if (name == Memories.intMemory[interfaces + i * 4 >> 2]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Instantiate all error messages string.
	 */
	public static void i2j_clinitCall() {
		// Every message starts with a space because buildMessage places it directly after a name.
		ERROR_MESSAGE_NOT_FOUND = SolritroStringSupport.internString(" not found").toByteArray();
		ERROR_MESSAGE_MUST_BE_INTERFACE = SolritroStringSupport.internString(" must be an interface").toByteArray();
		ERROR_MESSAGE_TYPE_NOT_ALLOWED = SolritroStringSupport.internString(" must be a either a shared interface or a kernel type").toByteArray();
		ERROR_MESSAGE_NO_PROXY = SolritroStringSupport.internString(" must have an proxy implementation").toByteArray();
		ERROR_MESSAGE_DOES_NOT_IMPLEMENT_PROXY = SolritroStringSupport.internString(" must implement ").toByteArray();
		ERROR_MESSAGE_DOES_NOT_EXTEND_PROXY = SolritroStringSupport.internString(" must extend ej.kf.Proxy").toByteArray();
		ERROR_MESSAGE_NO_ABSTRACT = SolritroStringSupport.internString(" must not be abstract").toByteArray();
		ERROR_MESSAGE_NO_PUBLIC_DEFAULT_CONSTRUCTOR = SolritroStringSupport.internString(" must have an empty default constructor").toByteArray();
		ERROR_MESSAGE_COMMON = SolritroStringSupport.internString(" (class is referenced by the file ").toByteArray();
	}

}
