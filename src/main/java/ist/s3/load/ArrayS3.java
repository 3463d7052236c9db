/*
 * Models an array type for the class loader. elementsTypeId is either a negative code for a
 * primitive element or the id of an element type that loader resolves. name() builds the
 * descriptor-style name lazily through computeName and interns it in the symbols table. Arrays get
 * no fields or methods and reuse their superclass's vtable.
 */
package ist.s3.load;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.S3;
import ist.s3.microjvm.MicroJvm;
import ist.s3.symbols.SymbolsTable;

public class ArrayS3 extends Type {

	public final int elementsTypeId;

	public ArrayS3(Classfile cf, int name, Class superclass, Loader loader, int elementTypeId) {
		super(cf, name, superclass, loader);
		this.elementsTypeId = elementTypeId;
	}
	
	@Override
	public int getSourceFile() {
		return -1;
	}

	/**
	 * An array converts to the loader's Object, Cloneable or Serializable names. Between arrays,
	 * primitive elements need the same code, and reference elements recurse into checkcast on
	 * their element types.
	 */
	public boolean checkcast(Type target) {
		if (this == target) return true;
		if (target.isClass()) {
			return (target.name == loader.langObjectName());
		} else {
			if (target.isArray()) {
				if (elementsTypeId < 0) {
					return elementsTypeId == ((ArrayS3)target).elementsTypeId;
				} else {
					if (((ArrayS3) target).elementsTypeId < 0) {
						return false;
					}
					return elementsType().checkcast(((ArrayS3) target).elementsType());
				}
			} else {
				// if target is Clonable or Serializable
				if (target.name == loader.langCloneableName()) {
					return true;
				}
				if (target.name == loader.ioSerializableName()) {
					return true;
				}
				return false;
			}
		}
	}

	public void computeName() {
		// The buffer below must be interned before this save point is freed.
		int savedAllocaPtr = SolritroRuntimeSupport.currentAllocaPtr(); // to free after copy
		int buffer;

		SymbolsTable symbols = loader.symbols;
		switch (elementsTypeId) {
			// A primitive code gives a two-char buffer: '[' then its letter.
			case -8: buffer = solritro.os.Thread.currentThread().allocateArray(2, 2); Memories.setChar(buffer + 1 * 2, 'B'); break;
			case -5: buffer = solritro.os.Thread.currentThread().allocateArray(2, 2); Memories.setChar(buffer + 1 * 2, 'C'); break;
			case -7: buffer = solritro.os.Thread.currentThread().allocateArray(2, 2); Memories.setChar(buffer + 1 * 2, 'D'); break;
			case -6: buffer = solritro.os.Thread.currentThread().allocateArray(2, 2); Memories.setChar(buffer + 1 * 2, 'F'); break;
			case -10: buffer = solritro.os.Thread.currentThread().allocateArray(2, 2); Memories.setChar(buffer + 1 * 2, 'I'); break;
			case -11: buffer = solritro.os.Thread.currentThread().allocateArray(2, 2); Memories.setChar(buffer + 1 * 2, 'J'); break;
			case -9: buffer = solritro.os.Thread.currentThread().allocateArray(2, 2); Memories.setChar(buffer + 1 * 2, 'S'); break;
			case -4: buffer = solritro.os.Thread.currentThread().allocateArray(2, 2); Memories.setChar(buffer + 1 * 2, 'Z'); break;
			default:
				Type jt = loader.getTypeFromId(elementsTypeId);
				int eltName = jt.name();				
				int l = symbols.charsLength(eltName);
				if (jt.isArray()) {
					// An array element's name already starts with '[', so one extra char suffices.
					buffer = solritro.os.Thread.currentThread().allocateArray(l + 1, 2);
					symbols.chars__I_3C(eltName, buffer);
				} else {
					// The buffer holds l+3 chars: '[', 'L', the name and ';'. For a 16-char name,
					// ';' is at index 18.
					buffer = solritro.os.Thread.currentThread().allocateArray(l + 3, 2);
					symbols.chars__I_3CI(eltName, buffer, l + 2);
					Memories.setChar(buffer + 1 * 2, 'L');
					Memories.setChar(buffer + (l + 2) * 2, ';');
				}
				break;
		}

		// Chars take two bytes, so char index k is at buffer + k * 2.
		Memories.setChar(buffer + 0 * 2, '[');
		// the array length is stored just before the array data
		name = symbols.getCharArrayIndex___3CII(buffer, 0, Memories.intMemory[buffer - 4 >> 2]);
		solritro.os.Thread.currentThread().freeAllocaObjects(savedAllocaPtr);
	}
	
	@Override
	public void computePackageAndSimpleName() {
		this.packageName = 0;
	}
	
	@Override
	public void computeVtable() {
		// The superclass vtable must already be computed; any own vtable is freed first.
		if (vtable != 0) {
			SolritroRuntimeSupport.free(vtable);
		}
		vtable = superclass.vtable;
	}
	
	@Override
	public void disposeVtable() {
		this.vtable = 0; // the vtable is the superclass one, it has not to be disposed here
	}

	public Type elementsType() {
		if (elementsTypeId < 0) return null;
		return loader.getTypeFromId(elementsTypeId);
	}

	public int elementsTypeId() {
		if (elementsTypeId < 0) return elementsTypeId;
		return loader.getTypeFromId(elementsTypeId).id;
	}

	public int dimensions() {
		int dim = 1;
		Type jt = elementsType();
		while (jt != null) {
			if (jt.isArray()) {
				dim++;
				jt = ((ArrayS3) jt).elementsType();
			} else {
				jt = null;
			}
		}
		return dim;
	}

	/**
	 * Walks to the innermost element type and returns its negative primitive code or its id, or 0
	 * if a lookup yields null.
	 */
	public int finalElementTypeId() {
		ArrayS3 array = this;
		while (array != null) {
			if (array.elementsTypeId < 0) { return array.elementsTypeId; }
			Type t = array.elementsType();
			if (t == null) {
				array = null;
			} else if (!t.isArray()) {
				return t.id;
			} else {
				array = (ArrayS3)t;
			}
		}
		return 0;
	}

	public Type finalElementType() {
		int finalElementTypeId = finalElementTypeId();
		if (finalElementTypeId < 0) return null;
		else return loader.getTypeFromId(finalElementTypeId);
	}
	
	@Override
	public void computeFields() {
		fields = new FieldInfo[0];
	}
	
	@Override
	public void getMethods() {
		methods = new MethodInfo[0];
	}

	/**
	 * True only for two arrays with the same primitive code, compared one level deep.
	 */
	public boolean hasSameBaseTypeForElements(Type test) {
		if (elementsTypeId >= 0) {
			return false;
		} else {
			if (test.isArray()) {
				return (elementsTypeId == ((ArrayS3)test).elementsTypeId);
			} else {
				return false;
			}
		}
	}
	
	public boolean isAbstract() { return false; }
	public boolean isArray() { return true; }
	public boolean isDataArray() { return false; }
	public boolean isArrayOfBaseType() { return elementsTypeId < 0; }
	public int name() { if (this.name == 0) { computeName(); } return this.name; }
	/**
	 * 3 is the JDWP type tag for arrays.
	 */
	public byte getJdwpTypeTag() { return 3; }
	
	public void verification() {} // nothing to verify
	public void verifyAllMethods() {}
	/**
	 * A non-positive header size is returned as is. Otherwise the result is header plus element
	 * size times length, passed through alignObject.
	 */
	public int getInstanceSize(int eltlength) {
		MicroJvm mjvm = S3.INSTANCE.microJvm;
		int size = mjvm.arrayHeaderSize;
		if (size > 0) {
			size = computeArraySize(elementsTypeId(), eltlength);
		}
		return size;
	}
	
	public int getInstanceSize() {
		return Integer.MIN_VALUE;
	}
	
	private int computeArraySize(int eltId, int length) {
		MicroJvm microjvm = S3.INSTANCE.microJvm;
		int eltSize = microjvm.getElementSize(eltId);
		int size = microjvm.arrayHeaderSize + (eltSize * length);
		size = alignObject(size);
		return size;
	}
	
	public void rename(int newName) {}

}
