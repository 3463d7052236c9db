package ist.s3.load;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.lang.java.JavaSymbols;
import ist.s3.proc.Interpretor;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.ArrayUtils;

/**
 * JDWP type tag 1 marks this as a class; methods may be extended with abstract entries for
 * interface methods the class lacks.
 */
public class Class extends Type {
	
	public MethodInfo[] definedMethods;
	public MethodInfo[] missingAbstract;
	
	public boolean isCloneable = super.isCloneable();
	public int referenceness;
	public int size;
	
	public Class(Classfile cf, int name, Class superclass, Loader loader) { 
		super(cf, name, superclass, loader);
	}
	
	@Override
	public void dispose() { 
		super.dispose();
		if (referenceness != 0) {
			SolritroRuntimeSupport.free(referenceness);
		}
		if (missingAbstract != null) {
			int i = missingAbstract.length;
			while (--i >= 0) {
				missingAbstract[i].dispose();
			}
			SolritroRuntimeSupport.free(missingAbstract);
		}
	}

	@Override
	public void disposeMethods() {
		// When definedMethods is set, methods is only a merged array. Its entries are disposed
		// through definedMethods and missingAbstract, so only the array itself is freed here.
		if (definedMethods != null) {
			int i = definedMethods.length;
			while (--i >= 0) {
				definedMethods[i].dispose();
			}
			SolritroRuntimeSupport.free(definedMethods);
			SolritroRuntimeSupport.free(methods);
		} else {
			super.disposeMethods();
		}
	}
	
	@Override
	public boolean checkcast(Type target) {
		if (this == target) return true;
		if (target.isClass()) {
			// Walks the superclass chain; interfaces are checked by implements_.
			Class current = superclass;
			while (current != null) {
				if (current == target) {
					return true;
				}
				current = current.superclass;
			}
		}
		if (target.isInterface()) {
			return implements_((Interface) target);
		} else {
			return false;
		}
	}

	@Override
	public void getMethods() {
		super.getMethods();
		getMissingAbstractMethods();
		if (missingAbstract != null) {
			// definedMethods keeps the class's own methods so they can be disposed apart from the
			// synthesized ones.
			definedMethods = methods; // save the defined methods
			methods = new MethodInfo[definedMethods.length + missingAbstract.length];
			System.arraycopy(definedMethods, 0, methods, 0, definedMethods.length);
			System.arraycopy(missingAbstract, 0, methods, definedMethods.length, missingAbstract.length);
		}
	}

	private void getMissingAbstractMethods() {
		if (isAbstract() && interfaces != null) {
			int classIdMethodIndexPtr = -1;
			Interface[] interfacesScann = getSuperInterfaces();
			int maxSize = interfacesScann.length * 2;
			int classIdMethodIndex = SolritroRuntimeSupport.allocateArray(maxSize, 4); 
			// The memory is empty. 
			// Classid is an index in the Interface[] tab.
			// Next position is the methodIndex.
			for (int i = 0; i < interfacesScann.length; i++) {
				// Buffer slots hold pairs: an index into interfacesScann, then a method index in
				// that interface. The pointer starts at -1 and is pre-incremented, so after n
				// pairs it equals 2n - 1.
				Interface current = interfacesScann[i];
				MethodInfo[] methods = current.methods;
				for (int methodsPtr = 0, length = methods.length; methodsPtr < length; methodsPtr++) {
					MethodInfo m = methods[methodsPtr];
					if (m.isAbstract()) {
						MethodInfo search = lookForMethod(m.name, m.descriptor, true);
						if (search == null) {
							// The check is made only on the first slot of a pair. The pointer is
							// even there and maxSize stays even, so the second slot also fits.
							if (++classIdMethodIndexPtr >= maxSize) {
								maxSize += 4;
								classIdMethodIndex = ArrayUtils.resize(classIdMethodIndex, maxSize);
							}
							Memories.intMemory[(classIdMethodIndex + (classIdMethodIndexPtr*4))>>2] = i;
							classIdMethodIndexPtr++;
							Memories.intMemory[(classIdMethodIndex + (classIdMethodIndexPtr*4))>>2] = methodsPtr;
						}
					}
				}
			}
			// True once at least one pair was stored. (ptr + 1) / 2 is then the pair count.
			// Example: 2 pairs give ptr 3 and an array of 2.
			if (classIdMethodIndexPtr > 0) {
				missingAbstract = new MethodInfo[(classIdMethodIndexPtr+1)/2];
				int rawdata = classfile.rawdata;
				Interpretor interpretor = S3Scheduler.currentThread();
				for (int i = 0; i < classIdMethodIndexPtr; i += 2) {
					Interface inter = interfacesScann[Memories.intMemory[(classIdMethodIndex + (i*4))>>2]];
					MethodInfo m = inter.methods[Memories.intMemory[(classIdMethodIndex + ((i+1)*4))>>2]];
					MethodInfo addedAbstract = new MethodInfo(m.accessFlag, m.name, m.descriptor, this);
					// Synthesized abstract methods get no code range, only -1 markers.
					addedAbstract.setCodeRangeAndGlobalAddress(rawdata, -1, -1, interpretor, -1, -1);
					missingAbstract[i/2] = addedAbstract;
				}
			}
			SolritroRuntimeSupport.free(interfacesScann);
			SolritroRuntimeSupport.free(classIdMethodIndex);
		}
	}
	
	public void computeAndSetSize() {
		this.size = (int)firstNonStaticIndex(this);
	}

	public void computeReferenceness() {
		// One byte per 4-byte word of the instance: 1 for a reference word, 0 otherwise.
		referenceness = SolritroRuntimeSupport.allocateArray(this.size/4, 1); // size is a multiple of 4
		if (superclass != null) {
			// The superclass map's length is the int stored before its data, so inherited field
			// words keep their flags.
			Array.copy8Bits(superclass.referenceness, 0, this.referenceness, 0, Memories.intMemory[(superclass.referenceness-4)>>2]);
		}
		for (int i = -1, length = fields.length; ++i < length; ) {
			FieldInfo f = fields[i];
			if (!f.isStatic()) {
				long index = f.addr/4;
				Memories.byteMemory[referenceness + ((int)index)*1] = ((f.isReference) ? (byte)0x01 : (byte)0x00);
				if (f.category == 2) {
					// The second word of a long or double field is never a reference.
					Memories.byteMemory[referenceness + (((int)index)+1)*1] = (byte)0x00;
				}
			}
		}
	}
	
	@Override
	public void computeFields() {
		super.computeFields();
		// The size must be known before the reference map is allocated from it.
		computeAndSetSize();
		computeReferenceness();
	}
	
	public int instanceSize() {
		return size;
	}
	
	public boolean isClass() { return true; }
	@Override
	public boolean isCloneable() { return isCloneable; }
	
	@Override
	public boolean isDataArray() { return false; }
	@Override
	public boolean isArray() { return false; }
	
	@Override
	public int name() { return name; }
	
	@Override
	public byte getJdwpTypeTag() { return 1; }

	public void initializeStatics() {
		if (name != JavaSymbols.comIs2tBonImmutablesNatives) {
			final FieldInfo[] fields = this.fields;
			int j;
			for (j = fields.length; --j >= 0; ) {
				FieldInfo field = fields[j];
				if (field.isStatic() && !field.isConstant() &&	!field.isContextLocalStorage()) {
					// Only non-constant, non-context-local statics are reset; category 2 fields
					// clear both 32-bit words.
					Memories.intMemory[(int)field.addr>>2] = 0; // for category 2 the default is 64 bits 0 => (0x0000000000000000l)
					if (field.category == 2) {
						Memories.intMemory[((int)field.addr) + 4 >> 2] = 0;
					}
				}
			}
			// State becomes 2 only if the class is fully initialized or already in state 3.
			if (!isFullyInitialized() && initializationState != 3) return;			
			initializationState = 2;
		}
	}
}
