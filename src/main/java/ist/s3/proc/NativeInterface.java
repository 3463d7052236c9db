/*
 * Bridges native runtime code and the Java object model the interpreter runs. It maps type ids to
 * loaders and types, finds classes, fields and methods, and reads, writes and builds Java arrays,
 * strings and objects directly in Memories. Objects and arrays are raw int addresses: the class id
 * is at offset 4, an array's length is at 72 and its elements start at 76, and a String's value,
 * offset and count are at 72, 76 and 80. Any step that allocates keeps live objects behind pin
 * handles and re-reads them through pinnedObject afterwards. Failures leave a pending exception on
 * the current thread and return 0, so callers check exceptionCheck after each call.
 */
package ist.s3.proc;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.kf.Feature;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.FieldInfo;
import ist.s3.load.Interface;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;

public class NativeInterface extends solriTro.lang.Object {

	/**
	 * Resolves the loader encoded in the id first, so an id whose loader is not in allLoaders
	 * yields null without any type lookup.
	 */
	public static Type getTypeFromIdOrNull (int id){
    Loader loader = getLoaderFromId(id);
    if (loader!=null) return loader.getTypeFromIdOrNull(id);
    return null;
  }

	/**
	 * Same path as getTypeFromIdOrNull, but calls the loader's strict lookup; the id's loader must
	 * be in allLoaders, because the result of getLoaderFromId is used directly.
	 */
	public static Type getTypeFromId (int id) {
    Loader loader = getLoaderFromId(id);
    return loader.getTypeFromId(id);
  }

	/**
	 * Returns 0 when the id resolves to no type or the type's name field is -1, and otherwise the
	 * value of getPublicClassName.
	 */
	public static int getPublicTypeName (int classID) {
		Type jt = getTypeFromIdOrNull(classID);
		if (jt!=null && jt.name!=-1) return jt.getPublicClassName();
		return 0;
	}

	/**
	 * Same guard as getPublicTypeName but returns getClassNameAsBytes, so callers must treat 0 as
	 * "no name".
	 */
	public static int getTypeName (int classID) {
		Type jt = getTypeFromIdOrNull(classID);
		if (jt!=null && jt.name!=-1) return jt.getClassNameAsBytes();
		return 0;
	}

	/**
	 * Delegates to the null-returning lookup, so an unknown loader id gives null here as well.
	 */
	public static Loader getLoaderFromId (int id) {
		Loader loader = getLoaderFromIdOrNull(id);
		return loader;
	}

	/**
	 * Derives the loader id from the type id with Loader.getLoaderIdFrom and scans allLoaders
	 * linearly; the first loader with that loaderId wins, and null means none matched.
	 */
	public static Loader getLoaderFromIdOrNull (int id) {
		int loaderId = Loader.getLoaderIdFrom(id);
		Loader[] loaders = S3.INSTANCE.allLoaders;
		int loadersLength = loaders.length;
		for (int i=0;i<loadersLength;i++) {
			if (loaders[i].loaderId==loaderId) return loaders[i];
		}
		return null;
	}

	/**
	 * Runs the method at methodAddr to completion inside the current interpreter, nested on its
	 * existing frame. The caller must already have pushed the arguments. On return, bp, ip,
	 * deadOnZeroBP and max_locals are put back to their saved values.
	 */
	public static void callMethod (long methodAddr) {
		Interpretor thread = S3Scheduler.currentThread();

		long bp = thread.bp;
		long ip = thread.ip;
    long sp = thread.sp;
		int maxLocals = thread.max_locals;

		// While the nested method runs, deadOnZeroBP is cleared and bp is stored negated; both are
		// restored once run returns.
		boolean previousDeadOnZeroBp = thread.deadOnZeroBP;
		thread.deadOnZeroBP = false;
		thread.bp=-bp;
    // Keeps only the low 32 bits of the address; after the call, the word at offset 12 from it
    // gives the number of 4-byte slots dropped from sp.
    int methodSP = (int)methodAddr;

    thread.invokeMethod(methodAddr);
    thread.run(); // interprets the invoked method until it returns

    thread.deadOnZeroBP = previousDeadOnZeroBp;
    thread.bp=bp;
	thread.ip=ip;

	// on exception, drop the method's arguments from the stack
	if (thread.exceptionCheck()) thread.sp=sp-(Memories.intMemory[(methodSP+12)>>2]*4);

	// Restored whether or not an exception is pending, so the caller's frame layout is the same as
	// before the call.
	thread.setMaxLocals(maxLocals);
	}

	/**
	 * returns the size in bytes of an array of <code>length</code> elements of type <code>eltType</code>
	 */
	public static int compactedLength (int eltType, int length) {
		// Codes -14, -11 and -7 take 8 bytes per element, -13, -8 and -4 take one byte, -9 and -5
		// take two, and any other code takes four. For example, code -9 with length 10 gives 20.
		int newLength;
		switch (eltType) {
			case -14:
			case -11:
			case -7:
				newLength = length*8;
				break;
			case -13:
			case -8:
			case -4:
				newLength = length*1;
				break;
			case -9:
			case -5:
				newLength = length*2;
				break;
			default:
				newLength = length*4;
				break;
		}
		// A product smaller than the length counts as overflow and raises OutOfMemoryError on the
		// current thread, though the product is still returned. For example, length 0x40000000
		// with 8-byte elements wraps to 0.
		if (newLength<length) S3Scheduler.currentThread().throwOutOfMemoryError();
		return newLength;
	}

	/**
	 * Prints a fixed error line, adds a second line when S3.InitializationState equals 1, prints
	 * msg only when verbose(7) is on, and then calls exit with -1.
	 */
	public static void fatalError (solriTro.lang.String msg) {
		S3Messages.errln(SolritroStringSupport.internString("An unsupported action by this virtual machine has occurred..."));
		if (S3.InitializationState==1) {
			S3Messages.errln(SolritroStringSupport.internString("Invalid Java library."));
		}
		if (S3OptionsManager.verbose(7)) S3Messages.errln(msg);
		solriTro.lang.System.exit((byte)-1);
  }

	/**
	 * Interns the whole char array in this loader's symbol table, taking its length from the int
	 * stored just before the first element, then looks the symbol up with preparation.
	 */
	public static Type findClass__List_s3_load_Loader_2_3C (Loader loader, int chars) {
		int ptr = loader.symbols.getCharArrayIndex___3CII(chars, 0, Memories.intMemory[(chars-4)>>2]);
		return findClass(loader, ptr);
	}

	/**
	 * Passing true asks the loader to prepare the type; findClassNoPreparation below makes the
	 * same lookup with false.
	 */
	public static Type findClass (Loader loader, int javaCharArray) {
		return loader.lookForAnyTypeNamed(javaCharArray, true);
	}

	private static Type findClassNoPreparation (Loader loader, int javaCharArray) {
		return loader.lookForAnyTypeNamed(javaCharArray, false);
	}

	/**
	 * Searches each feature's loader in array order and returns the first hit, falling back to the
	 * kernel loader, so a feature type is found before a kernel type of the same name.
	 */
	public static Type findClass (int className, boolean preparation) {
		for (int i=0;i<S3.INSTANCE.features.length;i++) {
			Feature feature = S3.INSTANCE.features[i];
			Type type = feature.loader.lookForAnyTypeNamed(className, preparation);
			if (type!=null) return type;
		}
		return S3.INSTANCE.kernelLoader.lookForAnyTypeNamed(className, preparation);
	}

	/**
	 * returns a native int array with the ids of all the types named <code>fullname</code>
	 * in the features and in the kernel
	 */
	public static int findAllClassesIdMatching (int fullname) {
		// Reserves one slot per feature plus one for the kernel when isKfEnabled is set, and a
		// single slot otherwise.
		int maxResultLength = S3.INSTANCE.isKfEnabled ? S3.INSTANCE.features.length+1 : 1;
		int result = SolritroRuntimeSupport.allocateArray(maxResultLength, 4);
		int ptr = 0;
		// The name is interned once in the global symbol table, and that one symbol is used for
		// every loader.
		int symbolName = S3.INSTANCE.symbols.getCharArrayIndex___3CII(fullname, 0, Memories.intMemory[(fullname-4)>>2]);
		for (int i=0;i<S3.INSTANCE.features.length;i++) {
			Loader loader = S3.INSTANCE.features[i].getLoader();
			Type type = loader.lookForAnyTypeNamed(symbolName, true);
			// After a failed lookup the thread's pending exception is cleared, so the search of
			// the remaining loaders goes on.
			if (type==null) {
				S3Scheduler.currentThread().exceptionClear();
			} else if (type.loader!=S3.INSTANCE.kernelLoader) {
				Memories.intMemory[(result+ptr++*4)>>2] = type.id;
			}
		}
		Type type = S3.INSTANCE.kernelLoader.lookForAnyTypeNamed(symbolName, true);
		if (type==null) {
			S3Scheduler.currentThread().exceptionClear();
		} else {
			Memories.intMemory[(result+ptr++*4)>>2] = type.id;
		}
		// When fewer ids were found than slots allocated, the ids are copied into an exact-size
		// array and the larger one is freed. For example, two features with a hit in one of them
		// plus a kernel hit gives 2 ids out of 3 slots.
		if (ptr<Memories.intMemory[(result-4)>>2]) {
			int newResult = SolritroRuntimeSupport.allocateArray(ptr, 4);
			Array.copy32Bits(result, 0, newResult, 0, ptr);
			SolritroRuntimeSupport.free(result);
			result = newResult;
		}
		return result;
	}

	/**
	 * Masks off bit 31 of the word at offset 72, so 0x80000005 reads as length 5; getArrayLength
	 * below does the same.
	 */
	public static int getArrayLength__List_s3_allocator_ArraySP_2 (int array) {
		return Memories.intMemory[(array+72)>>2] & 0x7fffffff;
	}

	public static int getArrayLength (int ptr) {
		return Memories.intMemory[(ptr+72)>>2] & 0x7fffffff;
	}

	/**
	 * Searches in two passes. The first checks the declared fields of the type and then of each
	 * superclass, nearest first. Only if none matches does the second pass search the interface
	 * hierarchy of each class in that chain, breadth-first. Returns null if nothing matches.
	 */
	public static FieldInfo getField (Type jt, int name, int descriptor) {
		Type current;
		for (current=jt;current!=null;current=current.superclass) {
			FieldInfo f = getFieldLocally(current, name, descriptor);
			if (f!=null) return f;
		}
		for (current=jt;current!=null;current=current.superclass) {
			FieldInfo f = getFieldWidthInterfaces(current.interfaces, name, descriptor);
			if (f!=null) return f;
		}
		return null;
	}

	/**
	 * a <code>descriptor</code> of 0 matches any field with the given name
	 */
	private static FieldInfo getFieldLocally (Type jt, int name, int descriptor) {
		// Scans from the last declared field backwards, so when several fields share the name and
		// descriptor is 0, the one latest in the array is returned.
		FieldInfo[] fs = jt.fields;
		int i = fs.length;
		while (--i>=0) {
			FieldInfo f = fs[i];
			if (f.name==name) {
				if (descriptor==0) return f;
				if (f.descriptor==descriptor) return f;
			}
		}
		return null;
	}

	private static FieldInfo getFieldWidthInterfaces (Interface[] interfaces, int name, int descriptor) {
		// Wraps the single interface array as a one-element level in alloca storage and starts the
		// breadth-first search. The alloca mark taken here is passed to i2j_return along with the
		// result.
		int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		Interface[][] level = (Interface[][]) solritro.os.Thread.currentThread().allocaArray(new Interface[1][]);
		level[0] = interfaces;
		return (FieldInfo) SolritroRuntimeSupport.i2j_return(getFieldWidthInterfacesArray(level, name, descriptor), i2j_allocaPtr);
	}

	/**
	 * breadth-first search of the field through the interfaces hierarchy
	 */
	private static FieldInfo getFieldWidthInterfacesArray (Interface[][] interfacesArray, int name, int descriptor) {
		// Each call checks every interface of the current level, skipping null arrays, then builds
		// the next level from their superinterface arrays and recurses. For example, with level
		// [[A, B]] where A extends C, A and B are checked first, then level [A.interfaces,
		// B.interfaces] holds C and is searched next. The search stops on a hit, or when no
		// interface in a level has a non-null interfaces array.
		int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		if (interfacesArray==null) return (FieldInfo) SolritroRuntimeSupport.i2j_return(i2j_allocaPtr);
		boolean upperLevelExist = false;
		int nb = 0;
		int length = interfacesArray.length;
		for (int i=-1;++i<length;) {
			Interface[] interfaces = interfacesArray[i];
			if (interfaces!=null) {
				int ilength = interfaces.length;
				for (int j=-1;++j<ilength;) {
					Interface interface_ = interfaces[j];
					FieldInfo f = getFieldLocally(interface_, name, descriptor);
					if (f!=null) return (FieldInfo) SolritroRuntimeSupport.i2j_return(f, i2j_allocaPtr);
					// nb counts every interface checked, giving each one a slot in the next level,
					// including interfaces whose own interfaces array is null.
					nb++;
					if (interface_.interfaces!=null) upperLevelExist = true;
				}
			}
		}
		if (!upperLevelExist) return (FieldInfo) SolritroRuntimeSupport.i2j_return(i2j_allocaPtr);
		Interface[][] upperLevel = (Interface[][]) solritro.os.Thread.currentThread().allocaArray(new Interface[nb][]);
		int index = -1;
		// This second walk visits interfaces in the same order as the first, so index ends at nb-1
		// and every slot of upperLevel is filled.
		for (int i=-1;++i<length;) {
			Interface[] interfaces = interfacesArray[i];
			if (interfaces!=null) {
				int ilength = interfaces.length;
				for (int j=-1;++j<ilength;) {
					index++;
					upperLevel[index] = interfaces[j].interfaces;
				}
			}
		}
		return (FieldInfo) SolritroRuntimeSupport.i2j_return(getFieldWidthInterfacesArray(upperLevel, name, descriptor), i2j_allocaPtr);
	}

	public static int getIntValueFromArrayAtIndex__List_s3_allocator_ArraySP_2II (int array, int index, int type) {
		return getIntValueFromArrayAtIndex(array, index, type);
	}

	/**
	 * Elements start at offset 76, and the code picks the read width and sign. Code -13
	 * zero-extends a byte, so 0xFF gives 255, while -8 and -4 sign-extend it to -1. Code -9 reads
	 * a signed short, -5 an unsigned char, and every other code a full int.
	 */
	public static int getIntValueFromArrayAtIndex (int array, int index, int type) {
		switch (type) {
			case -13:
				return Memories.byteMemory[array+76+index] & 0xff;
			case -9:
				return Memories.getShort(array+76+index*2);
			case -8:
			case -4:
				return Memories.byteMemory[array+76+index];
			case -5:
				return Memories.getChar(array+76+index*2);
			default:
				return Memories.intMemory[(array+76+index*4)>>2];
		}
	}

	public static long getLongValueFromArrayAtIndex__List_s3_allocator_ArraySP_2I (int array, int index) {
		return getLongValueFromArrayAtIndex(array, index);
	}

	/**
	 * Reads 8 bytes at offset 76 + index*8 whatever the element code.
	 */
	public static long getLongValueFromArrayAtIndex (int array, int index) {
		return Memories.getLong(array+76+index*8);
	}

	/**
	 * Copies from the last index down to the first, reading each source element with code -8 and
	 * narrowing it back to a byte. No 76 offset is added on the destination side, so destArray is
	 * written as raw bytes.
	 */
	public static void getBytesFromArray (int srcArrayPtr, int srcOffset, int destArray, int destOffset, int length) {
		while (--length>=0) {
			Memories.byteMemory[destArray+destOffset+length] = (byte) getIntValueFromArrayAtIndex(srcArrayPtr, srcOffset+length, -8);
		}
	}

	/**
	 * Looks up the init symbol with descriptor V_V through getMethod, so the match may come from a
	 * superclass or an interface too.
	 */
	public static MethodInfo getDefaultConstructor (Type jt) {
		return getMethod(jt, InternalSymbols.init, JavaSymbols.V_V);
	}

	/**
	 * Same two-pass order as getField: methods of the class and its superclasses first, then the
	 * interface hierarchies of each class in the chain.
	 */
	public static MethodInfo getMethod (Type jt, int name, int descriptor) {
		Type current;
		for (current=jt;current!=null;current=current.superclass) {
			MethodInfo m = getMethodLocally(current, name, descriptor);
			if (m!=null) return m;
		}
		for (current=jt;current!=null;current=current.superclass) {
			MethodInfo m = getMethodWidthInterfaces(current.interfaces, name, descriptor);
			if (m!=null) return m;
		}
		return null;
	}

	/**
	 * Name and descriptor must both match; unlike getFieldLocally, no wildcard descriptor is
	 * accepted. Scans from the last method to the first.
	 */
	public static MethodInfo getMethodLocally (Type jt, int name, int descriptor) {
		MethodInfo[] ms = jt.methods;
		int i = ms.length;
		while (--i>=0) {
			MethodInfo m = ms[i];
			if (m.name==name && m.descriptor==descriptor) return m;
		}
		return null;
	}

	/**
	 * Same alloca wrapping as getFieldWidthInterfaces, applied to methods.
	 */
	private static MethodInfo getMethodWidthInterfaces (Interface[] interfaces, int name, int descriptor) {
		int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		Interface[][] level = (Interface[][]) solritro.os.Thread.currentThread().allocaArray(new Interface[1][]);
		level[0] = interfaces;
		return (MethodInfo) SolritroRuntimeSupport.i2j_return(getMethodWidthInterfacesArray(level, name, descriptor), i2j_allocaPtr);
	}

	/**
	 * breadth-first search of the method through the interfaces hierarchy
	 */
	private static MethodInfo getMethodWidthInterfacesArray (Interface[][] interfacesArray, int name, int descriptor) {
		// Walks the levels breadth-first exactly like getFieldWidthInterfacesArray, matching
		// methods by name and descriptor. Null entries in a level are skipped, and recursion ends
		// when no interface has a superinterface array.
		int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		if (interfacesArray==null) return (MethodInfo) SolritroRuntimeSupport.i2j_return(i2j_allocaPtr);
		boolean upperLevelExist = false;
		int nb = 0;
		int length = interfacesArray.length;
		for (int i=-1;++i<length;) {
			Interface[] interfaces = interfacesArray[i];
			if (interfaces!=null) {
				int ilength = interfaces.length;
				for (int j=-1;++j<ilength;) {
					Interface interface_ = interfaces[j];
					MethodInfo m = getMethodLocally(interface_, name, descriptor);
					if (m!=null) return (MethodInfo) SolritroRuntimeSupport.i2j_return(m, i2j_allocaPtr);
					nb++;
					if (interface_.interfaces!=null) upperLevelExist = true;
				}
			}
		}
		if (!upperLevelExist) return (MethodInfo) SolritroRuntimeSupport.i2j_return(i2j_allocaPtr);
		Interface[][] upperLevel = (Interface[][]) solritro.os.Thread.currentThread().allocaArray(new Interface[nb][]);
		int index = -1;
		for (int i=-1;++i<length;) {
			Interface[] interfaces = interfacesArray[i];
			if (interfaces!=null) {
				int ilength = interfaces.length;
				for (int j=-1;++j<ilength;) {
					index++;
					upperLevel[index] = interfaces[j].interfaces;
				}
			}
		}
		return (MethodInfo) SolritroRuntimeSupport.i2j_return(getMethodWidthInterfacesArray(upperLevel, name, descriptor), i2j_allocaPtr);
	}

	/**
	 * The class id is the word at offset 4 of the object; it is resolved through getTypeFromId, so
	 * its loader must be in allLoaders.
	 */
	public static Type getObjectClass (int receiver) {
		int classId = Memories.intMemory[(receiver+4)>>2];
		Type type = getTypeFromId(classId);
		return type;
	}

	/**
	 * Prints a blank line and msg, then passes a fixed message to fatalError, which prints it only
	 * at verbose level 7.
	 */
	public static void internalLimitsReached (solriTro.lang.String msg) {
		S3Messages.println();
		S3Messages.println(msg);
		fatalError(SolritroStringSupport.internString("S3 limits reached"));
	}

	public static int internedString (Loader loader, int s, int start, int length) {
		return loader.internedString___3CII(s, start, length);
	}

  /**
   * Defaults to allocation area 1 and simulated memory.
   */
  public static int newArray (Loader loader, int classElementId, int length, int defaultValue) {
    return newArray(loader, classElementId, length, defaultValue, 1, true);
  }

	public static int newArray (Loader loader, int classElementId, int length, int defaultValue, int allocationArea) {
    return newArray(loader, classElementId, length, defaultValue, allocationArea, true);
  }

	/**
	 * Finds or creates the array class for the element code, initialises it if needed, allocates
	 * the array and stores the length at offset 72. If any of the first three steps leaves an
	 * exception pending, the method returns 0 at once.
	 */
	public static int newArray (Loader loader, int classElementId, int length, int defaultValue, int allocationArea, boolean simulatedMemory) {
		Interpretor interpretor = S3Scheduler.currentThread();
    Type jt = loader.lookForArrayClass(classElementId);
		if (interpretor.exceptionCheck()) return 0;
		if (jt.needsInitialization()) {
			interpretor.classInitialize(jt);
			if (interpretor.exceptionCheck()) return 0;
		}
		int array = interpretor.allocateArray(jt.id, classElementId, length, allocationArea, simulatedMemory);
		if (interpretor.exceptionCheck()) return 0;
		Memories.intMemory[(array+72)>>2] = length;
		// Elements are written only for a non-zero default, from the last index down, using the
		// element code to pick the write width; a zero default skips the loop.
		if (defaultValue!=0) {
			for (int i=length; --i>=0;) {
				putIntValueIntoArrayAtIndex__List_s3_allocator_ArraySP_2III(array, i, classElementId, defaultValue);
			}
		}
		return array;
	}

  /**
   * Same steps for 8-byte elements: the default is stored at offset 76 + index*8, and
   * allocateArray is called without the simulatedMemory flag.
   */
  public static int newArray (Loader loader, int classElementId, int length, long defaultValue, int allocationArea) {
    Interpretor interpretor = S3Scheduler.currentThread();
    Type jt = loader.lookForArrayClass(classElementId);
    if (interpretor.exceptionCheck()) return 0;
    if (jt.needsInitialization()) {
      interpretor.classInitialize(jt);
      if (interpretor.exceptionCheck()) return 0;
    }
    int array = interpretor.allocateArray(jt.id, classElementId, length, allocationArea);
    if (interpretor.exceptionCheck()) return 0;
    Memories.intMemory[(array+72)>>2] = length;
    if (defaultValue!=0L) {
      for (int i=length; --i>=0;) {
        putLongValueIntoArrayAtIndex__List_s3_allocator_ArraySP_2IJ(array, i, defaultValue);
      }
    }
    return array;
  }

	/**
	* initialize a new complex Object.
	* Utility function
	*/
	public static int newObject (int name, Loader loader) {
		// Resolves name through findClass with preparation, then builds the instance with its
		// no-argument constructor.
		return newObject(findClass(loader, name));
	}

	/**
	* initialize a new complex Object with its default constructor.
	* Array and primitive should be allocated by newArray members
	*/
	public static int newObject (Type type) {
		// type is cast to ist.s3.load.Class, and args and argsReference of 0 mean the constructor
		// receives only the new instance.
		MethodInfo constructor = getDefaultConstructor(type);
		return newObject__List_s3_load_Class_2List_s3_load_MethodInfo_2_3I_3Z((ist.s3.load.Class)type, constructor, 0, 0);
	}

	/**
	* allocate an instance of <code>clazz</code> and call the constructor <code>m</code> with <code>args</code>.
	* <code>argsReference</code> flags the arguments that are object references; they are pinned during the call
	*/
	public static int newObject__List_s3_load_Class_2List_s3_load_MethodInfo_2_3I_3Z (ist.s3.load.Class clazz, MethodInfo m, int args, int argsReference) {
		// argsReference is a byte array with one flag per args slot. Before any allocation, each
		// flagged slot has its object replaced by a pin handle, and every exit path below releases
		// those handles.
		if (argsReference!=0) {
			int i=Memories.intMemory[(argsReference-4)>>2];
			while (--i>=0) if (Memories.byteMemory[argsReference+i]!=0) {
				Memories.intMemory[(args+i*4)>>2] = pin(Memories.intMemory[(args+i*4)>>2]);
			}
		}

		Interpretor thread = S3Scheduler.currentThread();
		// The object is allocated before class initialisation; if allocation fails, the argument
		// pins are dropped and 0 is returned.
		int obj = thread.allocateObject(clazz.size, clazz.id);
		if (thread.exceptionCheck()) {
			if (argsReference!=0) {
				int i=Memories.intMemory[(argsReference-4)>>2];
				while (--i>=0) if (Memories.byteMemory[argsReference+i]!=0) {
					releasePin(Memories.intMemory[(args+i*4)>>2]);
				}
			}
			return 0;
		}
		// The new object is pinned as well, because class initialisation and the constructor run
		// code that can move it.
		int objHandle = pin__List_s3_allocator_ObjectSP_2(obj);

		if (clazz.needsInitialization()) {
			thread.classInitialize(clazz);
			if (thread.exceptionCheck()) {
				if (argsReference!=0) {
					int i=Memories.intMemory[(argsReference-4)>>2];
					while (--i>=0) if (Memories.byteMemory[argsReference+i]!=0) {
						releasePin(Memories.intMemory[(args+i*4)>>2]);
					}
				}
				return 0;
			}
		}
		obj = pinnedObject(objHandle); // the object may have been moved
		thread.push(obj); // push the new instance as first arguments

		// Arguments follow the instance in array order. Each flagged slot is turned back from a
		// handle into a current address just before its push, and all argument pins are released
		// before the call.
		if (args!=0) {
			int length = Memories.intMemory[(args-4)>>2];
			for (int i=-1;++i<length;) {
				int arg = Memories.intMemory[(args+i*4)>>2];
				if (Memories.byteMemory[argsReference+i]!=0) {
					arg = pinnedObject(arg);
				}
				thread.push(arg);
			}

			int i=Memories.intMemory[(argsReference-4)>>2];
			while (--i>=0) if (Memories.byteMemory[argsReference+i]!=0) {
				releasePin(Memories.intMemory[(args+i*4)>>2]);
			}
		}

		// The constructor runs nested through callMethod, and the instance is re-read from its
		// handle before the handle is freed. Any pending exception from the constructor is left
		// for the caller to check.
		callMethod(m.addr);
		obj = pinnedObject(objHandle);
		releasePin(objHandle);

		return obj;
	}

  /**
   * Copies the symbol's chars into a buffer from the current thread, builds the String from that
   * buffer, and returns through i2j_return with the alloca mark taken on entry.
   */
  public static int newString (Loader loader, int symbolPtr) {
    int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
    SymbolsTable symbols = loader.symbols;
    int length = symbols.charsLength(symbolPtr);
    int buffer = solritro.os.Thread.currentThread().allocateArrayNoInit(length, 2);
    symbols.chars__I_3C(symbolPtr, buffer);
    int string = newString__List_s3_load_Loader_2_3C(loader, buffer);
    return SolritroRuntimeSupport.i2j_return(string, i2j_allocaPtr);
  }

  /**
   * The buffer is not filled here, so only the String's length is set by this method.
   */
  static public int newStringOfLength (Loader loader, int length) {
    int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
    int buffer = solritro.os.Thread.currentThread().allocateArrayNoInit(length, 2);
    int string = newString__List_s3_load_Loader_2_3C(loader, buffer);
    return SolritroRuntimeSupport.i2j_return(string, i2j_allocaPtr);
  }

  /**
   * Keeps the receiver pinned while allocator.clone runs; clone receives both the address and the
   * handle, and the pin is released afterwards.
   */
  public static int clone (int receiver) {
		int handle = pin__List_s3_allocator_ObjectSP_2(receiver);
		int clone = S3.INSTANCE.allocator.clone(receiver, handle);
		releasePin(handle);
		return clone;
	}

  public static int getCharArray (int ptr, int length) {
    return getCharArray(ptr, 0, length);
  }

  /**
   * The result holds length - offset chars, taken from source indices offset up to length - 1 with
   * code -5. For example, offset 2 and length 5 copy indices 2, 3 and 4.
   */
  public static int getCharArray (int ptr, int offset, int length) {
    int result = SolritroRuntimeSupport.allocateArray(length-offset, 2);
    for (int i=0;i<length-offset;i++) {
      Memories.setChar(result+i*2, (char)getIntValueFromArrayAtIndex(ptr, i+offset, -5));
    }
    return result;
  }

  /**
   * Same temporary-buffer path as newString(Loader, int), but it ends in a Java char array instead
   * of a String.
   */
  public static int newCharArray (Loader loader, int symbolPtr) {
    int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
    SymbolsTable symbols = loader.symbols;
    int length = symbols.charsLength(symbolPtr);
    int buffer = solritro.os.Thread.currentThread().allocateArrayNoInit(length, 2);
    symbols.chars__I_3C(symbolPtr, buffer);
    return SolritroRuntimeSupport.i2j_return(newCharArray__List_s3_load_Loader_2_3C(loader, buffer), i2j_allocaPtr);
  }

  /**
   * bytes is a native byte array whose length is the int before its first byte; each byte is
   * copied into a new Java array of code -8. Returns 0 if allocation leaves an exception pending.
   */
  public static int newByteArray (Loader loader, int bytes) {
		int length = Memories.intMemory[(bytes-4)>>2];
		int bytesPtr = newArray(loader, -8, length, 0);
    if (S3Scheduler.currentThread().exceptionCheck()) return 0;
		for (int i=0;i<Memories.intMemory[(bytes-4)>>2];i++) {
			putIntValueIntoArrayAtIndex(bytesPtr, i, -8, Memories.byteMemory[bytes+i]);
		}
		return bytesPtr;
	}

  /**
   * The array is filled with ' ' at allocation, then overwritten element by element with the
   * native chars under code -5.
   */
  public static int newCharArray__List_s3_load_Loader_2_3C (Loader loader, int chars) {
    int length = Memories.intMemory[(chars-4)>>2];
    int charsPtr = newArray(loader, -5, length, ' ');
    if (S3Scheduler.currentThread().exceptionCheck()) return 0;
    for (int i=0;i<Memories.intMemory[(chars-4)>>2];i++) {
      putIntValueIntoArrayAtIndex(charsPtr, i, -5, Memories.getChar(chars+i*2));
    }
    return charsPtr;
  }

  /**
   * Covers the whole native char array, from 0 to the length stored before its first element.
   */
  public static int newString__List_s3_load_Loader_2_3C (Loader loader, int chars) {
    return newString__List_s3_load_Loader_2_3CII(loader, chars, 0, Memories.intMemory[(chars-4)>>2]);
  }

  /**
   * Copies chars start to stop-1 into a new array in the loader's underlyingStringFormat,
   * narrowing each char to that code's width. It then wraps the array as a String with offset 0
   * and length stop - start, so start 2 and stop 5 give a 3-char String.
   */
  public static int newString__List_s3_load_Loader_2_3CII (Loader loader, int chars, int start, int stop) {
		int underlyingStringFormat = loader.underlyingStringFormat;
		int stringChars = newArray(loader, underlyingStringFormat, stop-start, 0);
    if (S3Scheduler.currentThread().exceptionCheck()) return 0;
		for (int i=start-1;++i<stop;) {
			putIntValueIntoArrayAtIndex(stringChars, i-start, underlyingStringFormat, Memories.getChar(chars+i*2));
		}
		int result = newString(loader, stringChars, 0, stop-start);
		return result;
  }

	/** convert a native String to a java String
	* @param loader the loader of the java String type
	* @param string the native string to convert to a java String
	* @return a java string or 0 if an error occurred
	*/
	public static int newString (Loader loader, solriTro.lang.String string) {
    // Converts the native string to a temporary byte array, builds the Java String from it, and
    // frees the bytes even when the result is 0.
    int bytes = string.toByteArray();
		int result = newString__List_s3_load_Loader_2_3B(loader, bytes);
    SolritroRuntimeSupport.free(bytes);
    return result;
	}

	public static int newString__List_s3_load_Loader_2_3B (Loader loader, int bytes) {
		return newString__List_s3_load_Loader_2_3BII(loader, bytes, 0, Memories.intMemory[(bytes-4)>>2]);
	}

	/**
	 * Byte counterpart of the char version. Each byte is sign-extended to an int before it is
	 * stored, so under a two-byte format a byte 0xE9 is stored as 0xFFE9.
	 */
	public static int newString__List_s3_load_Loader_2_3BII (Loader loader, int bytes, int start, int stop) {
		int underlyingStringFormat = loader.underlyingStringFormat;
		int stringChars = newArray(loader, underlyingStringFormat, stop-start, 0);
    if (S3Scheduler.currentThread().exceptionCheck()) return 0;
		for (int i=start-1;++i<stop;) {
			putIntValueIntoArrayAtIndex(stringChars, i-start, underlyingStringFormat, Memories.byteMemory[bytes+i]);
		}
		int result = newString(loader, stringChars, 0, stop-start);
		return result;
	}

	/**
	* Utility function: creates a java String over <code>chars</code>
	*/
	public static int newString (Loader loader, int chars, int offset, int length) {
		// chars is pinned across allocateObject and read back from its handle when stored. The
		// loader's String class is used, or the kernel's when the loader has none.
		int handle = pin(chars);

		Interpretor interpretor = S3Scheduler.currentThread();
    ist.s3.load.Class clazzString = loader.langStringType();
    if (clazzString==null) clazzString = S3.INSTANCE.kernelLoader.langStringType();
		if (interpretor.exceptionCheck()) return 0;
		int object = interpretor.allocateObject(clazzString.size, clazzString.id);
		if (interpretor.exceptionCheck()) return 0;
		int string = object;
		// value, offset and count fields of java.lang.String
		Memories.intMemory[(string+72)>>2] = pinnedObject(handle);
		Memories.intMemory[(string+76)>>2] = offset;
		Memories.intMemory[(string+80)>>2] = length;
		releasePin(handle);
		return object;
	}

	/**
	 * Prints nothing for 0 or for an object that is not a String. Otherwise it reads each element
	 * from offset to offset + length - 1 in the loader's format and prints it as a char.
	 */
	public static void printNativeString (int string) {
		if (string!=0) {
			Type msgType = getTypeFromId(Memories.intMemory[(string+4)>>2]);
      if (msgType.isLangString()) {
        int stringSP = string;
        int chars = Memories.intMemory[(stringSP+72)>>2];
        int offset = Memories.intMemory[(stringSP+76)>>2];
        int length = Memories.intMemory[(stringSP+80)>>2];
        int underlyingStringFormat = msgType.loader.underlyingStringFormat;

        for (int i = -1; ++i < length;) {
          int c = getIntValueFromArrayAtIndex(chars, offset+i, underlyingStringFormat);
          S3Messages.print((char)c);
        }
      }
		}
	}

    /**get the symbol index referenced by a java String
     * @param string the java lang String to get a symbol
     * @return the symbol index
     */
	public static int getNativeStringSymbolIndex (int string) {
		// Copies the String's elements into a temporary native char array, interns it in the
		// global symbol table and frees the copy. Returns 0 for a null reference or a non-String
		// object.
		if (string!=0) {
			Type msgType = getTypeFromId(Memories.intMemory[(string+4)>>2]);
      if (msgType.isLangString()) {
        int stringSP = string;
        int chars = Memories.intMemory[(stringSP+72)>>2];
        int offset = Memories.intMemory[(stringSP+76)>>2];
        int length = Memories.intMemory[(stringSP+80)>>2];
        int underlyingStringFormat = msgType.loader.underlyingStringFormat;
        int stringChars = SolritroRuntimeSupport.allocateArray(length, 2);
        for (int i = -1; ++i < length;) {
          Memories.setChar(stringChars+i*2, (char)getIntValueFromArrayAtIndex(chars, offset+i, underlyingStringFormat));
        }
        int result = S3.INSTANCE.symbols.getCharArrayIndex___3C(stringChars);
        SolritroRuntimeSupport.free(stringChars);
        return result;
      }
		}
    return 0;
	}

    /**make an solritro native String from java.lang.String
     * @param string the java String instance to copy
     * @return the String in solritro native format
     */
    public static solriTro.lang.String javaStringToNativeString (int string) {
        // The byte array from javaStringToByteArray goes to the solriTro String constructor with
        // null as the second argument and is freed afterwards. A 0 reference gives a String built
        // from the interned empty literal.
        if (string!=0) {
            int b = javaStringToByteArray(string);
            solriTro.lang.String s = new solriTro.lang.String(b, null);
            SolritroRuntimeSupport.free(b);
            return s;
        }
        return new solriTro.lang.String(SolritroStringSupport.internString(""));
    }

    /**
     * Returns an empty native byte array, not 0, when the reference is 0, is not a String, or has
     * a count that is not positive. Otherwise it converts count elements starting at the String's
     * offset.
     */
    public static int javaStringToByteArray (int string) {
      if (string!=0) {
        Type msgType = getTypeFromId(Memories.intMemory[(string+4)>>2]);
        if (msgType.isLangString()) {
          int stringSP = string;
          if (Memories.intMemory[(stringSP+80)>>2] > 0) {
            int underlyingStringFormat = msgType.loader.underlyingStringFormat;
            return javaStringToByteArray(
              Memories.intMemory[(stringSP+72)>>2],
              Memories.intMemory[(stringSP+76)>>2],
              Memories.intMemory[(stringSP+80)>>2],
              underlyingStringFormat);
          }
        }
      }
      return SolritroRuntimeSupport.allocateArray(0, 1);
    }

    /**
     * Reads each element in the given format and narrows it to one byte, so a char 0x263A keeps
     * only 0x3A.
     */
    public static int javaStringToByteArray (int chars, int offset, int length, int underlyingStringFormat) {
      int stringData = SolritroRuntimeSupport.allocateArray(length, 1);
      for (int i=0;i<length;i++) {
        Memories.byteMemory[stringData+i] = (byte) getIntValueFromArrayAtIndex(chars, offset+i, underlyingStringFormat);
      }
      return stringData;
    }

    /**
     * Resolves a handle from pin to the object's current address; pinned callers re-read through
     * this after any step that can move objects.
     */
    public static int pinnedObject (int handle) {
        return S3.INSTANCE.allocator.handles.getPinnedObject(handle);
    }

    public static int pin (int obj) {
        return S3.INSTANCE.allocator.handles.pinObject(obj);
    }

    public static int pin__List_s3_allocator_ObjectSP_2 (int obj) {
        return S3.INSTANCE.allocator.handles.pinObject(obj);
    }

    public static void releasePin (int handle) {
        S3.INSTANCE.allocator.handles.releasePinnedObject(handle);
    }

    public static void releaseAllPinnedObject () {
        S3.INSTANCE.allocator.handles.releaseAllPinnedObject();
    }

	public static void putIntValueIntoArrayAtIndex__List_s3_allocator_ArraySP_2III (int array, int index, int type, int value) {
		putIntValueIntoArrayAtIndex(array, index, type, value);
	}

	/**
	 * Writes at offset 76 with the width the code selects: one byte for -13, -8 and -4, two for -9
	 * and -5, and four otherwise. The value is truncated to that width, so 300 under code -8
	 * stores 44.
	 */
	public static void putIntValueIntoArrayAtIndex (int array, int index, int type, int value) {
		switch (type) {
			case -13: case -8: case -4:
				Memories.byteMemory[array+76+index] = (byte)value;
				break;
			case -9: case -5:
				Memories.setShort(array+76+index*2, (short) value);
				break;
			default:
				Memories.intMemory[(array+76+index*4)>>2] = value;
				break;
		}
	}

	public static void putLongValueIntoArrayAtIndex__List_s3_allocator_ArraySP_2IJ (int array, int index, long value) {
		putLongValueIntoArrayAtIndex(array, index, value);
	}

  /**
   * Stores 8 bytes at offset 76 + index*8, the same slot getLongValueFromArrayAtIndex reads.
   */
  public static void putLongValueIntoArrayAtIndex (int array, int index, long value) {
    Memories.setLong(array+76+index*8, value);
  }

	/**
	 * Allocates length + 1 native bytes and sets the last one to 0, so a 3-element Java byte array
	 * becomes 4 bytes ending in a zero; elements are read with code -8.
	 */
	public static int fromJavaByteArrayToCString (int pointerJavaByteArray) {
		int length = getArrayLength(pointerJavaByteArray);
		int cString = SolritroRuntimeSupport.allocateArray(length+1, 1);
		Memories.byteMemory[cString+length] = (byte) 0;

		for (int i=-1;++i<length;) {
			Memories.byteMemory[cString+i] = (byte) getIntValueFromArrayAtIndex(pointerJavaByteArray, i, -8);
		}

		return cString;
	}

	/**
	 * Rewrites the native char array in place, turning each '.' into '/', so java.lang.Object
	 * becomes java/lang/Object; the same array is returned.
	 */
	public static int convertToInternalName (int chars) {
		int i = Memories.intMemory[(chars-4)>>2];
		while (--i>=0) {
			if (Memories.getChar(chars+i*2)=='.') Memories.setChar(chars+i*2, '/');
		}
		return chars;
	}

	/**
	 * Reads the String's value, count and offset with no type check and always copies with code -5
	 * into a temporary buffer, which is freed after the symbol lookup.
	 */
	public static int getInternSymbolFromJavaString (int stringSP) {
    int chars = Memories.intMemory[(stringSP+72)>>2];
    int length = Memories.intMemory[(stringSP+80)>>2];
    int offset = Memories.intMemory[(stringSP+76)>>2];

    int nativeChars = SolritroRuntimeSupport.allocateArrayNoInit(length, 2);
    for (int i = -1; ++i < length;) {
      Memories.setChar(nativeChars+i*2, (char)getIntValueFromArrayAtIndex(chars, i+offset, -5));
    }

    int symbol = S3.INSTANCE.symbols.getCharArrayIndex___3CII(nativeChars, 0, length);
		SolritroRuntimeSupport.free(nativeChars);
		return symbol;
  }
}
