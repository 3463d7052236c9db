/*
 * Maps kernel and dynamic-loader native methods to negative dispatch indices, then runs them
 * against the interpreter's operand stack. At link time, addr matches the declaring type's symbol
 * and the method's symbol to choose an index; at call time, invokeNative switches on that index to
 * reach one static handler. Each handler pops its arguments with the last-pushed value first,
 * reads or writes words of objects at fixed byte offsets through Memories, and pushes its result.
 * Handlers that allocate more than once pin the first object and re-read it through the pin handle
 * after every allocation. Feature state changes in kill and getNextStoppedFeatureToUpdate happen
 * while holding S3.INSTANCE.featuresMonitor.
 */
package ist.s3.kf;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;

import ist.s3.S3;
import ist.s3.S3Messages;
import ist.s3.allocator.ObjectSP;
import ist.s3.lang.java.JavaNativesPool;
import ist.s3.lang.java.JavaNativesPoolConstants;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.FieldInfo;
import ist.s3.load.Interface;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;

/**
 * Adds the kernel and dynamic-loader natives on top of the inherited Java native pool; every index
 * here must stay distinct from indices that pool hands out.
 */
public class KfNativesPool extends JavaNativesPool implements JavaNativesPoolConstants {

	/**
	 * Symbols are interned ints, so == compares identity. The order of the tests does not matter,
	 * but each returned value must have a matching case in invokeNative. For example,
	 * loadStaticFeatureByName is tested late yet returns -340, and invokeNative maps -340 back to
	 * the same handler.
	 */
	public int addr(MethodInfo m) {
		int name = m.name;
		int typeName = m.type.name();

		if (typeName == JavaSymbols.ComIs2tKfKernelNatives) {
			// Runs before any name is tested, so any method declared on this type triggers the
			// check, even one that falls through to unknown.
			checkKfEnabled();
			if (name == JavaSymbols.initialize) {
				return -336;
			}
			if (name == JavaSymbols.getData) {
				return -337;
			}
			if (name == JavaSymbols.getMaxNbInstalledFeatures) {
				return -338;
			}
			if (name == JavaSymbols.getInstalledFeatureDescriptor) {
				return -339;
			}
			if (name == JavaSymbols.getEntryPointClass) {
				return -341;
			}
			if (name == JavaSymbols.setOwner) {
				return -342;
			}
			if (name == JavaSymbols.getOwner) {
				return -343;
			}
			if (name == JavaSymbols.getContextOwner) {
				return -344;
			}
			if (name == JavaSymbols.enter) {
				return -345;
			}
			if (name == JavaSymbols.exit) {
				return -346;
			}
			if (name == JavaSymbols.execClinitWrapper) {
				return -347;
			}
			
			if (name == JavaSymbols.linkToNative) {
				return -348;
			}
			if (name == JavaSymbols.unlinkToNative) {
				return -353;
			}
			
			if (name == JavaSymbols.loadFeatureByIndex) {
				return -349;
			}
			if (name == JavaSymbols.loadStaticFeatureByName) {
				return -340;
			}
			if (name == JavaSymbols.canLoadDynamicFeature) {
				return -350;
			}
			if (name == JavaSymbols.checkKernelSignature) {
				return -351;
			}
			if (name == JavaSymbols.kill) {
				return -352;
			}
			if (name == JavaSymbols.getNextStoppedFeatureToUpdate) {
				return -354;
			}
			if (name == JavaSymbols.clone) {
				return -355;
			}
			if (name == JavaSymbols.areEquivalentSharedInterfaces) {
				return -356;
			}			
			if (name == JavaSymbols.isSharedInterface) {
				return -357;
			}
			if (name == JavaSymbols.isAPI) {
				return -358;
			}
			if (name == JavaSymbols.getImplementedSharedInterface) {
				return -359;
			}
			if (name == JavaSymbols.getTargetSharedInterface) {
				return -360;
			}
			if (name == JavaSymbols.newAnonymousProxy) {
				return -361;
			}
			if (name == JavaSymbols.setStarted) {
				return -395;
			}
			if (name == JavaSymbols.getState) {
				return -396;
			}
			if (name == JavaSymbols.getCriticality) {
				return -397;
			}

			if (name == JavaSymbols.setCriticality) {
				return -398;
			}
		}
		
		// Uses the same pattern as the kernel type, with the four transfer natives in a separate
		// block of indices.
		if (typeName == JavaSymbols.ComIs2tKfDynamicLoaderNatives) {
			checkKfEnabled();
			if (name == JavaSymbols.openDynamicFeatureTransfer) {
				return -429;
			}
			if (name == JavaSymbols.closeDynamicFeatureTransfer) {
				return -430;
			}
			if (name == JavaSymbols.transferDynamicFeature) {
				return -431;
			}
			if (name == JavaSymbols.unloadDynamicFeature) {
				return -432;
			}
		}

		// Reached for every other type, and also for unmatched method names on the two native
		// types above.
		return unknown(m);
	}

	/**
	 * Every case returns at once; an index that addr never produced falls out of the switch and
	 * raises an error instead.
	 */
	public void invokeNative(int index, Interpretor interpretor) {
		switch (index) {
			
			case -336:
				ComIs2tKfKernelNatives_initialize(interpretor); return;
			case -337:
				ComIs2tKfKernelNatives_getData(interpretor); return;
			case -338:
				ComIs2tKfKernelNatives_getMaxNbInstalledFeatures(interpretor); return;
			case -339:
				ComIs2tKfKernelNatives_getInstalledFeatureDescriptor(interpretor); return;
			case -340:
				ComIs2tKfKernelNatives_loadStaticFeatureByName(interpretor); return;
			case -341:
				ComIs2tKfKernelNatives_getEntryPointClass(interpretor); return;
			case -342:
				ComIs2tKfKernelNatives_setOwner(interpretor); return;
			case -343:
				ComIs2tKfKernelNatives_getOwner(interpretor); return;				
			case -344:
				ComIs2tKfKernelNatives_getContextOwner(interpretor); return;				
			case -345:
				ComIs2tKfKernelNatives_enter(interpretor); return;				
			case -346:
				ComIs2tKfKernelNatives_exit(interpretor); return;
			case -347:
				ComIs2tKfKernelNatives_execClinitWrapper(interpretor); return;
				
			case -348:
				ComIs2tKfKernelNatives_linkToNative(interpretor); return;
			case -353:
				ComIs2tKfKernelNatives_unlinkToNative(interpretor); return;
				
			case -349:
				ComIs2tKfKernelNatives_loadFeatureByIndex(interpretor); return;
			case -350:
				ComIs2tKfKernelNatives_canLoadDynamicFeature(interpretor); return;
			case -351:
				ComIs2tKfKernelNatives_checkKernelSignature(interpretor); return;
			case -352:
				ComIs2tKfKernelNatives_kill(interpretor); return;
			case -354:
				ComIs2tKfKernelNatives_getNextStoppedFeatureToUpdate(interpretor); return;
			case -355:
				ComIs2tKfKernelNatives_clone(interpretor); return;
			case -356:
				ComIs2tKfKernelNatives_areEquivalentSharedInterfaces(interpretor); return;
			case -357:
				ComIs2tKfKernelNatives_isSharedInterface(interpretor); return;
			case -358:
				ComIs2tKfKernelNatives_isAPI(interpretor); return;
			case -359:
				ComIs2tKfKernelNatives_getImplementedSharedInterface(interpretor); return;
			case -360:
				ComIs2tKfKernelNatives_getTargetSharedInterface(interpretor); return;
			case -361:
				ComIs2tKfKernelNatives_newAnonymousProxy(interpretor); return;
			case -395:
				ComIs2tKfKernelNatives_setStarted(interpretor); return;
			case -396:
				ComIs2tKfKernelNatives_getState(interpretor); return;
			case -397:
				ComIs2tKfKernelNatives_getCriticality(interpretor); return;
			case -398:
				ComIs2tKfKernelNatives_setCriticality(interpretor); return;
				
			case -429:
				ComIs2tKfDynamicLoaderNatives_openDynamicFeatureTransfer(interpretor); return;

			case -430:
				ComIs2tKfDynamicLoaderNatives_closeDynamicFeatureTransfer(interpretor); return;

			case -431:
				ComIs2tKfDynamicLoaderNatives_transferDynamicFeature(interpretor); return;

			case -432:
				ComIs2tKfDynamicLoaderNatives_unloadDynamicFeature(interpretor); return;
		}
		// The error is raised on the interpreter, so it surfaces as a thrown exception in the
		// calling code rather than as a host-side failure.
		interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/UnsatisfiedLinkError"), 0);
	}	

	/**
	 * Stops the VM with the message when no kernel description was given; it is called from addr,
	 * so a disabled setup fails when these natives are linked rather than when they are called.
	 */
	private void checkKfEnabled() {
		if (!S3.INSTANCE.isKfEnabled) {
			S3.INSTANCE.stop(true, null, SolritroStringSupport.internString("Please specify a 'kernel.kf' file to enable Kernel & Features semantics"));
		}		
	}

	/**
	 * Takes no arguments and always reports 1.
	 */
	public static void ComIs2tKfKernelNatives_initialize(Interpretor interpretor) {
		interpretor.push(1);
	}

	public static void ComIs2tKfKernelNatives_getData(Interpretor interpretor) {
		// The long descriptor is narrowed to int and then used directly as the module index.
		int featureSectionDescriptor = (int) interpretor.popLong();		

		// Prepare data
		int moduleData = NativeInterface.newObject(JavaSymbols.ComIs2tKfModuleData, interpretor.getLoader());
		// Three more allocations follow, so the object is pinned and its address is re-read after
		// each one instead of reusing the first value.
		int moduleDataHandle = NativeInterface.pin(moduleData);

		// Get feature
		Module module = S3.INSTANCE.getModuleByIndex(featureSectionDescriptor);

		// Fill in name field
		int name = NativeInterface.newCharArray__List_s3_load_Loader_2_3C(interpretor.getLoader(), module.getName());
		// Each store goes to the freshly re-read address; writing through an address taken before
		// newCharArray could hit the wrong memory.
		moduleData = NativeInterface.pinnedObject(moduleDataHandle);
		Memories.intMemory[(moduleData + 72) >> 2] = name;

		// Fill in version field
		int version = NativeInterface.newCharArray__List_s3_load_Loader_2_3C(interpretor.getLoader(), module.getVersion());
		moduleData = NativeInterface.pinnedObject(moduleDataHandle);
		Memories.intMemory[(moduleData + 76) >> 2] = version;

		// Fill in uid field
		int uid = NativeInterface.newByteArray(interpretor.getLoader(), module.uid);
		moduleData = NativeInterface.pinnedObject(moduleDataHandle);
		// The name, version and uid arrays go to offsets 72, 76 and 84, and the principal goes to
		// 80; the order of the fill steps only matters because of the re-reads.
		Memories.intMemory[(moduleData + 84) >> 2] = uid;

		// Calculate principal
		int owner = getPrincipalData(interpretor, interpretor.getLoader(), module);
		moduleData = NativeInterface.pinnedObject(moduleDataHandle);
		Memories.setInt(moduleData + 80, owner);

		// The pin is dropped before pushing, and the pushed value is the address read after the
		// last allocation.
		NativeInterface.releasePin(moduleDataHandle);
		interpretor.pushObject(moduleData);
	}
	
	/**
	 * Reads six consecutive int words starting at the fake principal's data, turns each into a
	 * char array, and collects them in a new six-element array. For example, i = 2 reads the word
	 * at fields + 8. That array is stored at offset 72 of a new principal data object, which is
	 * returned unpinned.
	 */
	private static int getPrincipalData(Interpretor interpretor, Loader loader, Module module) {
		
		// Calculate principal
		int fields = FakePrincipal.build(module).data;
		
		// Prepare data
		Type charArrayClass = loader.lookForArrayClass(-5); // Primitive char array class
		int arrayPtr = NativeInterface.newArray(loader, charArrayClass.id, 6, 0);
		// The outer array stays pinned across the six inner allocations plus the final newObject,
		// which is why it is re-read inside the loop and again afterwards.
		int arrayPtrHandle = NativeInterface.pin(arrayPtr);
		for (int i = 0; i < 6; i++) {
			int charArrayPtr = NativeInterface.newCharArray__List_s3_load_Loader_2_3C(loader, Memories.getInt(fields + i * 4));
			arrayPtr = NativeInterface.pinnedObject(arrayPtrHandle);
			// Each slot receives a reference to a freshly built char array, passed together with
			// the char-array class id.
			NativeInterface.putIntValueIntoArrayAtIndex(arrayPtr, i, charArrayClass.id, charArrayPtr);
		}
		
		// Set-up data
		int principalData = NativeInterface.newObject(JavaSymbols.ComIs2tKfPrincipalData, loader);
		arrayPtr = NativeInterface.pinnedObject(arrayPtrHandle);
		Memories.intMemory[(principalData + 72) >> 2] = arrayPtr;
		
		NativeInterface.releasePin(arrayPtrHandle);
		return principalData;
	}
	
	public static void ComIs2tKfKernelNatives_getMaxNbInstalledFeatures(Interpretor interpretor) {
		// Reports the capacity of the VM's feature table, not the number of features loaded.
		interpretor.push(interpretor.getLoader().vm.features.length);
	}

	// Returns the given counter widened to a long descriptor
	public static void ComIs2tKfKernelNatives_getInstalledFeatureDescriptor(Interpretor interpretor) {
		int featureCounter = interpretor.pop();
		interpretor.push((long) featureCounter);
	}

    /**
     * Pops the length first, then the char array; the name is copied into a native buffer only for
     * the lookup.
     */
    public static void ComIs2tKfKernelNatives_loadStaticFeatureByName(Interpretor interpretor) {
		
    	int length = interpretor.pop();
		int chars = interpretor.pop();
    	
		// Get feature name
		int name = NativeInterface.getCharArray(chars, length);
		int featureIndex = interpretor.getFeatureIndexByName(name);
		
		// Free memory
		SolritroRuntimeSupport.free(name);
		
		// The found index is never returned: a missing name yields -2L, and any match yields -1L.
		if (featureIndex == -1) {
			interpretor.push(-2L);
		} else {
			interpretor.push(-1L);
		}
	}

	/**
	 * Pushes 0 when the Java object maps to no native feature or when the entry point class cannot
	 * be found; in the second case it also prints the class name.
	 */
	public static void ComIs2tKfKernelNatives_getEntryPointClass(Interpretor interpretor) {
		// Get module
		int javaFeature = interpretor.popObject();
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);

		// Execute
		if (feature != null) {
			Type type = NativeInterface.findClass(feature.loader, feature.entryPointName);

			// Entry point class not found?
			if (type == null) {
				S3Messages.errFree(SolritroStringSupport.internString("Cannot find feature entry point class "));
				S3Messages.errlnFree(interpretor.symbols().toString(feature.entryPointName));
				interpretor.push(0);
				return;
			}

			// Initialize class if needed
			if (type.needsInitialization()) { // May throw exceptions	    
				// Class initialization runs on the calling interpreter before the reified class is
				// pushed.
				interpretor.classInitialize(type);
			}

			// Return reified class
			interpretor.push(type.reifiedJavaType());
		} else {
			interpretor.push(0);
		}
	}

	/**
	 * Pops the feature argument first, then the target object; a feature reference of 0 selects
	 * the kernel as owner.
	 */
	public static void ComIs2tKfKernelNatives_setOwner(Interpretor interpretor) {
		int javaFeature = interpretor.popObject();
		int obj = interpretor.popObject();
		
		Module owner;
		
		// Choose owner
		if (javaFeature != 0) {
			owner = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
			
			// Check owner
			if (owner == null) {
				// A non-zero feature reference with no native feature leaves the object's owner
				// unchanged and throws instead.
				interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/IllegalStateException"), 0);
				return;
			}
		} else {
			owner = Kernel.getInstance();
		}
		
		// Set owner
		ObjectSP.setOwner(obj, owner);
	}

	public static void ComIs2tKfKernelNatives_getOwner(Interpretor interpretor) {
		// Pops the argument as a plain int and uses it directly as an object address to look up
		// its owner.
		int object = interpretor.pop();

		// Get owner
		Module owner = ObjectSP.getOwner(object);
		
		// Return owner java module
		interpretor.pushObject(owner.getJavaModule());
	}

	public static void ComIs2tKfKernelNatives_getContextOwner(Interpretor interpretor) {
		
		// Get context owner
		Module owner = interpretor.getCurrentContextOwner();

		// Return context owner java module
		interpretor.pushObject(owner.getJavaModule());
	}

	public static void ComIs2tKfKernelNatives_enter(Interpretor interpretor) {
		// Takes no arguments; enter and exit only forward to the interpreter's kernel context
		// switching.
		interpretor.kernelEnter();
	}		
	
	public static void ComIs2tKfKernelNatives_exit(Interpretor interpretor) {
		interpretor.kernelExit();
	}

	public static void ComIs2tKfKernelNatives_execClinitWrapper(Interpretor interpretor) {
		// Discards its single object argument so the operand stack stays balanced; no result is
		// pushed.
		interpretor.popObject();
		
		// Nothing to do				
	}

	public static void ComIs2tKfKernelNatives_linkToNative(Interpretor interpretor) {
		// The descriptor is the last argument, so it is popped before the feature object.
		long featureSectionDescriptor = interpretor.popLong();
		int javaFeature = interpretor.popObject();

		// Store feature section descriptor
		Memories.setLong(javaFeature + 80, featureSectionDescriptor);
		
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		
		if (feature != null) {
			// Binds the native feature to its Java object; the word at offset 92 is set only when
			// the binding succeeds.
			feature.setJavaFeature(javaFeature);
			Memories.intMemory[(javaFeature + 92) >> 2] = 4;
		}
	}

	/**
	 * Reverses linkToNative: it clears the binding and the word at offset 92 when a feature
	 * matches, then always resets the stored descriptor at offset 80 to -1L.
	 */
	public static void ComIs2tKfKernelNatives_unlinkToNative(Interpretor interpretor) {		
		int javaFeature = interpretor.popObject();

		// Unset feature instance
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		
		if (feature != null) {
			feature.setJavaFeature(0);
			Memories.intMemory[(javaFeature + 92) >> 2] = 0;
		}
		
		// Reset fsd pointer
		Memories.setLong(javaFeature + 80, -1L);
	}

	/**
	 * Discards both arguments, an int and then a long, and always answers -1L.
	 */
	public static void ComIs2tKfKernelNatives_loadFeatureByIndex(Interpretor interpretor) {
		interpretor.pop();
		interpretor.popLong();
		
		interpretor.push(-1L);
	}

	/**
	 * Takes no arguments and always answers 1.
	 */
	public static void ComIs2tKfKernelNatives_canLoadDynamicFeature(Interpretor interpretor) {
		interpretor.push(1);
	}

	/**
	 * Pushes the transfer id from the manager; transferDynamicFeature and
	 * closeDynamicFeatureTransfer expect that id back.
	 */
	public static void ComIs2tKfDynamicLoaderNatives_openDynamicFeatureTransfer(Interpretor interpretor) {
		interpretor.push(S3.INSTANCE.fs3Manager.openTransfer());
	}
	
	public static void ComIs2tKfDynamicLoaderNatives_closeDynamicFeatureTransfer(Interpretor interpretor) {
		int id = interpretor.pop();
		// Pushes the manager's result for closing the given transfer id.
		interpretor.push(S3.INSTANCE.fs3Manager.closeTransfer(id));
	}
	
	public static void ComIs2tKfDynamicLoaderNatives_transferDynamicFeature(Interpretor interpretor) {
		// Arguments are popped in reverse: length, then the data reference, then the transfer id.
		int length = interpretor.pop();
		int dataPtr = interpretor.pop();
		int id = interpretor.pop();
		// Copies length elements from offset 0 into a native buffer. The buffer is freed right
		// after transfer returns, so the manager must not keep the pointer.
		int data = NativeInterface.javaStringToByteArray(dataPtr, 0, length, -8);
		
		// Perform transfer
		S3.INSTANCE.fs3Manager.transfer(id, data, length);

		// Free allocations
		SolritroRuntimeSupport.free(data);
	}
	
	public static void ComIs2tKfDynamicLoaderNatives_unloadDynamicFeature(Interpretor interpretor) {
		int javaFeature = interpretor.popObject();
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);

		// Whether the feature is removed is decided by S3; the boolean is pushed as 1 or 0.
		boolean removed = S3.INSTANCE.unloadDynamicFeature(feature);

		// Return value
		interpretor.push(removed	? 1
									: 0);
	}	

	public static void ComIs2tKfKernelNatives_checkKernelSignature(Interpretor interpretor) {
		// Discards its argument and always answers 1.
		interpretor.pop();
		
		interpretor.push(1);
	}		

	/**
	 * Does nothing when the Java object has no native feature. Otherwise, under the features
	 * monitor, it sets state 3, writes the three words at offsets 88 to 96, resets the feature's
	 * statics, and wakes every waiter.
	 */
	public static void ComIs2tKfKernelNatives_kill(Interpretor interpretor) {
		int javaFeature = interpretor.popObject();
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);

		if (feature != null) {
			Monitor featuresMonitor = S3.INSTANCE.featuresMonitor;
			featuresMonitor.enter();
			try {

				// Stop definitively
				feature.setState(3);
				Memories.intMemory[((javaFeature + 88) >> 2)] = 1;
				Memories.intMemory[((javaFeature + 92) >> 2)] = 1;
				Memories.setInt(javaFeature + 96, 0);

				// Reset statics
				feature.resetStatics();

				// Signal state change
				featuresMonitor.i2j_notifyAll();
			} finally {
				// Kept in finally so the monitor is released even if resetStatics or the notify
				// throws.
				featuresMonitor.exit();
			}
		}
	}	

	public static void ComIs2tKfKernelNatives_getNextStoppedFeatureToUpdate(Interpretor interpretor) {
		// Bounds one wait on the features monitor; the call returns null when the wait ends rather
		// than looping.
		long stoppedFeatureToUpdateTimeout = 750;

		// Acquire lock
		Monitor featuresMonitor = S3.INSTANCE.featuresMonitor;
		featuresMonitor.enter();
		try {

			// Try acquire next stopped feature to update
			Feature feature = S3.INSTANCE.getNextStoppedFeatureToUpdate();

			// Feature available?
			if (feature != null) {
				int javaFeature = feature.getJavaModule();

				// A returned feature whose word at offset 92 is 2 is moved to state 1 and word 3
				// before it is handed out, so the same feature is not taken from that value twice.
				if (Memories.intMemory[((javaFeature + 92) >> 2)] == 2) {
					feature.setState(1);
					Memories.intMemory[((javaFeature + 92) >> 2)] = 3;
				}

				// Return feature
				interpretor.pushObject(javaFeature);
				return;
			}

			// Block
			interpretor.blockingOperationOn(); {
				featuresMonitor.i2j_wait(stoppedFeatureToUpdateTimeout);
			} interpretor.blockingOperationOff();

			// No feature available
			interpretor.pushObject(0);

			// Release lock
		} finally {
			featuresMonitor.exit();
		}
	}

	/**
	 * Pops the feature first, then the receiver. A feature reference of 0 selects the kernel; an
	 * unknown feature leaves owner null, with no exception here, unlike in setOwner.
	 */
	public static void ComIs2tKfKernelNatives_clone(Interpretor interpretor) {
		int javaFeature = interpretor.popObject();
		int receiver = interpretor.popObject();
		
		Module owner;
		
		// Set owner
		if (javaFeature != 0) {
			owner = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		} else {
			owner = Kernel.getInstance();
		}

		// Clone objet
		int clone = NativeInterface.clone(receiver);
		
		if (!checkOwner(interpretor, receiver, owner)) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/IllegalAccessError"), 0);
			return;
		}

		// Set clone owner
		if (clone != 0) {
			// The copy gets the requested owner, not the receiver's owner.
			ObjectSP.setOwner(clone, owner);
		}

		// Return clone
		interpretor.pushObject(clone);
	}

	/**
	 * Checks whether all the references held by an object (fields or array elements)
	 * belong to the given owner or are Kernel-owned.
	 * 
	 * @return true if the object can be cloned.
	 */
	private static boolean checkOwner(Interpretor interpretor, int object, Module owner) {
		// The operators bind as (object + 4) >> 2, so this reads the word at byte offset 4, which
		// holds the type id.
		Type clazz = NativeInterface.getTypeFromId(Memories.intMemory[object + 4 >> 2]);
		// The tests run in a fixed order: the same owner passes first, a class not owned by the
		// kernel fails next, and a kernel owner passes before any reference is examined.
		if (ObjectSP.getOwner(object) == owner) {
			return true;
		}

		// Cannot clone locations that are not under its capacity
		if (clazz.owner != Kernel.getInstance()) {
			return false;
		}

		// If the feature itself is the Kernel then no exception shall be thrown
		if (owner == Kernel.getInstance()) {
			return true;
		}

		// Plain objects and arrays of base type have their fields scanned; only arrays of
		// references take the element loop.
		if (!clazz.isArray() || clazz.isArrayOfBaseType()) {
			FieldInfo[] fields = clazz.getFields();
			for (int i = 0; i < fields.length; i++) {

				// Check field reference
				if (!checkFieldOwner(interpretor, object, fields[i], owner)) {
					// The field array is freed on both the failing path and the passing path.
					SolritroRuntimeSupport.free(fields);
					return false;
				}
			}
			SolritroRuntimeSupport.free(fields);
		} else { 
			int array = object;
			// The element count is read from offset 72 of the array on every pass. For example, a
			// feature F cloning a kernel-class array that holds one element owned by another
			// feature G returns false at that element.
			for (int i = 0; i < Memories.intMemory[array + 72 >> 2]; i++) {

				int element = NativeInterface.getIntValueFromArrayAtIndex__List_s3_allocator_ArraySP_2II(array, i, -16);

				// Check reference
				int refObject = element;
				Module refObjectOwner = ObjectSP.getOwner(refObject);
				if (refObject != 0 && refObjectOwner != owner && refObjectOwner != Kernel.getInstance()) {
					return false;
				}
			}
		}

		return true;
	}

	private static boolean checkFieldOwner(Interpretor interpretor, int object, FieldInfo finfo, Module owner) {
		// Check field type
		int tag = Type.getJdwpTag(finfo.type.loader, finfo.descriptor);
		switch (tag) {
			case 76:  // 'L'
			case 91:  // '['
			case 99:  // 'c'
			case 103: // 'g'
			case 108: // 'l'
			case 115: // 's'
			case 116: // 't'
				// Get location value
				int ref;
				// A static field's addr is an absolute address, while an instance field's addr is
				// an offset from the object.
				if (finfo.isStatic()) {
					ref = Memories.intMemory[(int)(finfo.addr) >> 2];
				} else {
					ref = Memories.intMemory[(object + (int)(finfo.addr)) >> 2];
				}

				// Check reference belongs to current feature or to Kernel
				int refObject = ref;
				// A null reference always passes the ownership test.
				if (refObject == 0) {
					return true;
				}

				Module refObjectOwner = ObjectSP.getOwner(refObject);
				if (refObjectOwner != owner && refObjectOwner != Kernel.getInstance()) {
					return false;
				}
				break;
			default:
				// Non-reference field value
				return true;
		}	    

		return true;
	}

	public static void ComIs2tKfKernelNatives_areEquivalentSharedInterfaces(Interpretor interpretor) {
		int targetRef = interpretor.pop();
		int otherTargetRef = interpretor.pop();
		
		// Pops two references and compares them by identity only.
		interpretor.push(targetRef == otherTargetRef ? 1 : 0);
	}

	public static void ComIs2tKfKernelNatives_isSharedInterface(Interpretor interpretor) {
		int receiver = interpretor.pop();
		// A null receiver, a negative id at offset 72, or an id with no type all answer 0.
		if (receiver == 0) {
			interpretor.push(0);
			return;
		}
		 
		int id = Memories.intMemory[(receiver + 72) >> 2];
		if (id < 0) {
			interpretor.push(0);
			return;
		}
		
		Type jt = NativeInterface.getTypeFromId(id);		
		if (jt == null) {
			interpretor.push(0);
			return;
		}
		
		if (jt.isSharedInterface()) {
			interpretor.push(1);
		} else {			
			interpretor.push(0);
		}
	}
	
	public static void ComIs2tKfKernelNatives_isAPI(Interpretor interpretor) {
		int receiver = interpretor.pop();		 
		// Reads the type id at offset 72 just as isSharedInterface does, and answers 0 only for a
		// negative id.
		int id = Memories.intMemory[(receiver + 72) >> 2];
		if (id < 0) {
			interpretor.push(0);
			return;
		}
		
		Type jt = NativeInterface.getTypeFromId(id);		
		interpretor.push(jt.isExposedByKernelApi ? 1 : 0);
	}
	
	public static void ComIs2tKfKernelNatives_getImplementedSharedInterface(Interpretor interpretor) {
		// The top interface is popped first, so it is the last argument; the class being examined
		// is popped second.
		Type topInterface = NativeInterface.getTypeFromId(Memories.intMemory[(interpretor.pop() + 72) >> 2]);
		Type si = NativeInterface.getTypeFromId(Memories.intMemory[(interpretor.pop() + 72) >> 2]);

		// Return implemented shared interface (scan super interfaces, super classes is not needed)
		int depth = -1;
		Interface deepestSharedInterface = null;

		// If the target class is a shared interface itself, it must return the same class. Otherwise this 
		// method would traverse & return upper super interfaces, that should not be handled in any cases
		if (si.isSharedInterface()) {
			interpretor.pushObject(si.getReifiedJavaType());
			return;
		}
		
		// Scan super interfaces
		Interface interfaceTable[] = si.getSuperInterfaces();
		if (interfaceTable != null) {
			// Scans from the last entry to the first, keeping shared interfaces assignable to the
			// top interface. With >=, a tie goes to the lower index: for [A depth 2, B depth 3, C
			// depth 3], C is kept, B replaces it, and A is skipped, so B is returned.
			for (int nbInterfaces = interfaceTable.length; --nbInterfaces >= 0;) {
				Interface i = interfaceTable[nbInterfaces];

				// Selects deeper & narrower shared interface
				if (i.isSharedInterface() && i.checkcast(topInterface)) {
					int iDepth = i.getDepth();
					if (iDepth >= depth) {
						deepestSharedInterface = i;
						depth = iDepth;
					}
				}
			}
		}

		if (deepestSharedInterface != null) {
			interpretor.pushObject(deepestSharedInterface.getReifiedJavaType());
		} else {
			interpretor.push(0);
		}
	}
	
	public static void ComIs2tKfKernelNatives_getTargetSharedInterface(Interpretor interpretor) {
		// The feature is the last argument; if it is unknown, 0 is pushed before the two interface
		// arguments are popped.
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(interpretor.popObject());
		if (feature == null) {
			interpretor.push(0);
			return;
		}
		
		Type topInterface = NativeInterface.getTypeFromId(Memories.intMemory[(interpretor.pop() + 72) >> 2]);
		Type si = NativeInterface.getTypeFromId(Memories.intMemory[(interpretor.pop() + 72) >> 2]);

		// Return target shared interface (scan super interfaces, super classes is not needed)
		Type targetDeepestInterface = null;
		
		// Kernel interfaces are under ownership of the Kernel itself and any feature 
		if (topInterface.owner != Kernel.getInstance() && !topInterface.isSharedInterfaceOf(feature)) {				
				interpretor.push(0);
				return;
		}
		
		// If the target class is a shared interface of the kernel feature, it must return the same class. Otherwise this 
		// method would traverse & return upper super interfaces, that must be ignored
		if (si.isSharedInterfaceOf(feature)) {	
			interpretor.pushObject(si.getReifiedJavaType());
			return;
		}			
		
		// Scan super interfaces looking for the deepest interface
		int deepestInterfaceDepth = -1;
		Interface interfaceTable[] = si.getSuperInterfaces();
		if (interfaceTable != null) {
			for (int nbInterfaces = interfaceTable.length; --nbInterfaces >= 0;) {
				Interface superInterface = interfaceTable[nbInterfaces];

				// Selects deeper & narrower shared interface
				if (superInterface.isSharedInterface() && superInterface.checkcast(topInterface) && superInterface.isSharedInterfaceOf(feature)) {
					int superInterfaceDepth = superInterface.getDepth();
					if (superInterfaceDepth >= deepestInterfaceDepth) {
						targetDeepestInterface = superInterface;
						deepestInterfaceDepth = superInterfaceDepth;
					}
				}
			}
		}

		if (targetDeepestInterface != null) {
			interpretor.pushObject(targetDeepestInterface.getReifiedJavaType());
		} else {
			interpretor.push(0);
		}
	}

	public static void ComIs2tKfKernelNatives_newAnonymousProxy(Interpretor interpretor) {
		// The class argument is discarded; only the wrapped object is kept.
		interpretor.popObject(); // Javaclass - TargetInterface
		int object = interpretor.popObject();
		// Pinned across the proxy allocation, then re-read and unpinned before its address is
		// stored at offset 72 of the proxy.
		int objectHandle = NativeInterface.pin(object);
    	
		// Create and fill proxy
		int proxy = NativeInterface.newObject(JavaSymbols.EjKfProxy, interpretor.getLoader());
		object = NativeInterface.pinnedObject(objectHandle);
		NativeInterface.releasePin(objectHandle);
		Memories.setInt(proxy + 72, object);
		
		interpretor.push(proxy);
	}
    
	/**
	 * For a known feature, it sets state 2 and clears the words at offsets 88 and 92; an unknown
	 * feature is ignored.
	 */
	public static void ComIs2tKfKernelNatives_setStarted(Interpretor interpretor) {
		int javaFeature = interpretor.popObject();

		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		
		if (feature != null) {
			feature.setState(2);
			Memories.intMemory[(javaFeature + 88) >> 2] = 0;
			Memories.intMemory[(javaFeature + 92) >> 2] = 0;
		}
	}
    
	public static void ComIs2tKfKernelNatives_getState(Interpretor interpretor) {
		int javaFeature = interpretor.popObject();
		
		// Get state
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		// An unknown feature reports 4 instead of a stored state.
		int state = feature != null						? feature.getState() 
														: 4;
		interpretor.push(state);
	}
	
	public static void ComIs2tKfKernelNatives_getCriticality(Interpretor interpretor) {
		int javaFeature = interpretor.popObject();
		
		// Get criticality
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		// An unknown feature reports 5 instead of a stored criticality.
		int criticality = feature != null						? feature.getCriticality() 
																: 5;
		interpretor.push(criticality);			
	}
	
	public static void ComIs2tKfKernelNatives_setCriticality(Interpretor interpretor) {
		// The criticality is the last argument, so it is popped before the feature; an unknown
		// feature is ignored silently.
		int criticality = interpretor.pop();
		int javaFeature = interpretor.popObject();
		
		// Set criticality
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		if (feature != null) {
			feature.setCriticality(criticality);
		}
	}
	
}
