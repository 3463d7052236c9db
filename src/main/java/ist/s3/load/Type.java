/*
 * Holds the loader-side model shared by class, interface and array types, and drives a type from
 * parsed classfile to runnable form. verificationPreparationAndLink prepares superclasses first.
 * Preparation lays out fields, assigns static slots with their ConstantValue initial values, reads
 * method code ranges and sizes the vtable. link() then resolves field descriptors, transfers
 * bytecodes, fills the vtable (patching overridden ancestor slots) and attaches stub classes found
 * by name suffix. initializationState records progress through these steps, and lookup helpers
 * walk the superclass chain and declared interfaces.
 */
package ist.s3.load;

import static solriTro.lang.Memories.byteMemory;
import static solriTro.lang.Memories.getChar;
import static solriTro.lang.Memories.setChar;
import static solriTro.lang.Memories.setLong;
import static solriTro.lang.support.SolritroRuntimeSupport.allocateArray;
import static solriTro.lang.support.SolritroRuntimeSupport.allocateArrayNoInit;
import static solriTro.lang.support.SolritroRuntimeSupport.currentAllocaPtr;
import static solriTro.lang.support.SolritroRuntimeSupport.free;
import static solriTro.lang.support.SolritroRuntimeSupport.i2j_return;
import static solriTro.lang.support.SolritroStringSupport.internString;
import static ist.s3.S3Messages.aopInitExpected;
import static ist.s3.S3Messages.aopSubList;
import static ist.s3.S3Messages.linking;
import static ist.s3.S3OptionsManager.verbose;
import static ist.s3.symbols.InternalSymbols.ConstantValue;
import static ist.s3.symbols.InternalSymbols.SourceFile;
import static ist.s3.threads.S3Scheduler.currentThread;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;
import solritro.os.Thread;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.allocator.ObjectSP;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.microjvm.MicroJvm;
import ist.s3.microjvm.info.MicroJvmInfoFile;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.proc.TransfertByteCodeHelper;
import ist.s3.soar.SelectedMethod;
import ist.s3.soar.SoarFileInfo;
import ist.s3.soar.SoarTypesSize;
import ist.s3.stackAnalyser.MethodsStack;
import ist.s3.stackAnalyser.MethodsStackCLDC;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.InterfaceSet;
import ist.tools.ArrayOfChars;

// a type can be a class, interface, or array.
public abstract class Type extends solriTro.lang.Object {

	
	/**
	 * One array shared by every type that has no stub constructor, created once with one slot per
	 * configured suffix; hasAOPStubsToInstanciate tests for it by identity, and i2j_clinitCall
	 * resets it to null.
	 */
	static private MethodInfo[] EmptyAopStubsConstuctors;
	
	/**
	 * Releases the method infos, field infos, vtable, interface array and classfile; methods and
	 * fields are set to null afterwards so a second call skips them.
	 */
	@Override
	public void dispose() {
		disposeMethods();
		if (fields != null) {
			for (int i = fields.length; --i >= 0;) {
				if (fields[i] != null) {
					fields[i].dispose();
				}
			}
			free(fields);
			fields = null;
		}
		disposeVtable();
		if (interfaces != null) {
			free(interfaces);
		}
		if (classfile != null) {
			classfile.dispose();
		}
	}

	public void disposeVtable() {
		if (vtable != 0) {
			free(vtable);
			vtable = 0;
		}
	}

	public void disposeMethods() {
		if (methods != null) {
			for (int i = methods.length; --i >= 0;) {
				if (methods[i] != null) {
					methods[i].dispose();
				}
			}
			free(methods);
			methods = null;
		}
	}

	
	public int accessFlag() {
		if (classfile == null) {
			// No classfile: return a PUBLIC access flag.
			return Classfile.AccPublic;
		}
		return classfile.accessFlag;
	}
	
	/**
	 * Scans the class attributes for a SourceFile entry and returns the interned name it points
	 * to, or -1 when there is none.
	 */
	public int getSourceFile() {
		int attributes = classfile.attributes;
		// The int just before the attributes array holds its entry count, so the loop walks
		// entries from last to first.
		int nbAttributes = Memories.intMemory[attributes - 4 >> 2];
		int sourceFileAddr = SourceFile;
		
		while (--nbAttributes >= 0) {
			int index = Memories.intMemory[attributes + nbAttributes * 4 >> 2];
			if (classfile.getUtf8PointedBy(index, 0, loader.symbols) == sourceFileAddr) {
				// Offset 6 skips the attribute name index (2 bytes) and the attribute length (4
				// bytes), which reaches the sourcefile index.
				return classfile.getUtf8PointedBy(index, 6, loader.symbols);
			}
		}
		return -1;
	}
	
	
	/**
	 * The early return stops re-walking ancestors that are already flagged, so a shared superclass
	 * or superinterface is visited once per flagging pass.
	 */
	public void flagAsKernelApi() {
		if (isExposedByKernelApi)
			return;
		isExposedByKernelApi = true;
		if (superclass != null) superclass.flagAsKernelApi();
		if (interfaces == null)
			return;
		int interfacesLength = interfaces.length;
		for (int i = 0; i < interfacesLength; i++) {
			interfaces[i].flagAsKernelApi();
		}
	}

	public abstract boolean checkcast(Type other);

	// check if the method overrides already defined methods.
	public void checkOverriding(MethodInfo m) {
		// Walks every ancestor, not just the nearest, so each inherited non-private, non-static
		// slot with the same name and descriptor ends up pointing at m.
		int name = m.name;
		int descriptor = m.descriptor;
		for (Type current = superclass;; current = current.superclass) {
			if (current == null)
				return;
			MethodInfo[] ms = current.methods;
			for (int i = ms.length; --i >= 0;) {
				MethodInfo mi = ms[i];

				if (!mi.sameNameAndDescriptor(name, descriptor)) continue;

				if (mi.isPrivate() || mi.isStatic()) continue;

				// my parent method is default:
				// I override it if I am in the same package !!
				boolean over = true;
				if (mi.isDefault()) {
					// Package names are interned symbol ids, so == compares their contents;
					// package-private parent methods are overridden only from the same package.
					over = mi.type.packageName() == m.type.packageName();
				}
				if (over) {
					// Writes into the ancestor method's slot index inside this type's own vtable
					// copy, not into the ancestor's vtable.
					setLong(vtable + mi.vtableOffset * 8, loader.runtimeMethodAddr(m));
				}
			}
		}
	}

	// computes package name and simple name.
	// ex: "java/lang/String" has "java/lang" as package name.
	public void computePackageAndSimpleName() {
		// Temporary char buffers come from the thread's alloca area and are released back to this
		// mark on both exits.
		int allocaPtr = currentAllocaPtr();
		// first isolate the right part, i.e., the string after the last
		// '/'
		SymbolsTable symbols = loader.symbols;
		int length = symbols.charsLength(name);
		if (length == 0) {
			Thread.currentThread().freeAllocaObjects(allocaPtr);
			return;
		}
		int chars = Thread.currentThread().allocateArray(length, 2);
		symbols.chars__I_3C(name, chars);
		// Example: "java/lang/String" has its last '/' at 9, so the package is chars 0..9
		// ("java/lang") and the simple name starts at 10; with no '/', packageName becomes 0 and
		// the whole name is simple.
		int i = ArrayOfChars.lastIndexOf(chars, '/');
		if (i == -1) {
			packageName = 0;
			simpleName = name;
		} else if (i == 0) {
			packageName = 0;
			// A name starting with '/' has an empty package, recorded as 0 like the no-slash case.
			simpleName = loader.symbols.getCharArrayIndex___3CII(chars, i + 1, length);
		} else {
			packageName = loader.symbols.getCharArrayIndex___3CII(chars, 0, i);
			simpleName = loader.symbols.getCharArrayIndex___3CII(chars, i + 1, length);
		}
		Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	// to set vtables according to superclasses vtables.
	public void computeVtable() {
		if (superclass != null) {
			int svtable = superclass.vtable;
			// Copies the superclass's 8-byte entries first, so inherited slots hold the parent's
			// targets before this type's methods overwrite their own and overridden slots.
			Array.copy64Bits(svtable, 0, vtable, 0, Memories.intMemory[svtable - 4 >> 2]);
		}
		fillVtable(methods);
	}

	public void fillVtable(MethodInfo[] methodsToFillWith) {
		int lm = methodsToFillWith.length;
		Loader loader = this.loader;
		MethodInfo m;

		int i = -1;
		while (++i < lm) {
			m = methodsToFillWith[i];
			// Only methods given an offset by initializeVtable (non-static, non-private) have a
			// slot; the others keep -1 and are skipped.
			if (m.vtableOffset != -1) {
				setLong(vtable + m.vtableOffset * 8, loader.runtimeMethodAddr(m));
				checkOverriding(m);
			}
		}
	}

	// compare name and someString, byte by byte.
	public boolean DEBUG_nameEqual(solriTro.lang.String someString) {
		// Compares only the first length bytes of the type name against someString's bytes; each
		// exit passes the saved alloca mark to i2j_return.
		int allocaPtr = currentAllocaPtr();
		int charsString = someString.toByteArray();
		SymbolsTable symbols = loader.symbols;
		int length = symbols.charsLength(name());
		if (length <= 0) return i2j_return(false, allocaPtr);
		int chars = Thread.currentThread().allocateArray(length, 1);
		symbols.bytes__I_3B(name, chars);
		for (int i = -1; ++i < length;) {
			if (byteMemory[chars + i] != byteMemory[charsString + i]) {
				return i2j_return(false, allocaPtr);
			}
		}
		return i2j_return(true, allocaPtr);
	}
	
	
        // compute the first index to store the non static field:
        // the highest non static field index of the superclasses + 4.
        // NOTE: STATIC vars of superclasses does not count!
        public static long firstNonStaticIndex(Type current) {
                // Example: a superclass with one int field at 68 leaves lastUsedIndex at 68 (not
                // less), returning 72; a long at 72 raises it to 76, returning 80. With no
                // superclass the result is 72.
                long lastUsedIndex = 68;//(1  + 16) * 4;
                for (; current != null; current = current.superclass) {
                        FieldInfo[] infos = current.fields;
                        for (int i = infos.length; --i >= 0;) {
                                FieldInfo finfo = infos[i];
                                if (!finfo.isStatic()) {
                                        if (lastUsedIndex < finfo.addr) {
                                                lastUsedIndex = finfo.addr;
                                                // Category-2 (long/double) fields take two 4-byte
                                                // words, so the last used word is 4 bytes further
                                                // on.
                                                if (finfo.category == 2) {
                                                        lastUsedIndex += 4;
                                                }
                                        }
                                }
                        }
                }
                return lastUsedIndex + 4;
        }

	// for static fields.
	public void getStaticFieldsAddress() {
		// For each static field, looks for a ConstantValue attribute to seed the new static slot;
		// low and high stay 0 when there is none.
		FieldInfo[] fields = this.fields;

		for (int i = fields.length; --i >= 0;) {
			if (fields[i].isStatic()) {
				FieldInfo f = fields[i];
				int index = f.rawIndex;
				int low = 0;
				int high = 0;
				// Offset 6 skips access flags, name index and descriptor index in the field_info,
				// reaching attributes_count.
				int attributePtr = 6;
				int nbAttributes = classfile.u2(index + attributePtr);
				attributePtr += 2;

				search: if (nbAttributes > 0) {
					while (--nbAttributes >= 0) {
						int attributeName = classfile.getUtf8PointedBy(index, attributePtr, loader.symbols);
						if (attributeName == ConstantValue) {
							f.setConstant();
							// constantvalue_index sits 6 bytes into the attribute, after its name
							// index and 4-byte length.
							int poolIndex = classfile.u2(index + attributePtr + 6);
							int rawIndex = Memories.intMemory[classfile.cpEntryToRawdata + (poolIndex * 4) >> 2];
							int tag = classfile.u1(rawIndex);
							
							switch (tag) {
							case 3: // Constant_Integer
							case 4: // Constant_Float
								low = classfile.s4(rawIndex + 1);
								break;

							case 5: // Constant_Long
							case 6: // Constant_Double
								// Long and double constants store the high word first in the pool
								// entry, then the low word at offset 5.
								high = classfile.s4(rawIndex + 1);
								low = classfile.s4(rawIndex + 5);
								break;

							case 8: // Constant_String
								int indexUtf8;
								{
									int cpEntry = classfile.u2(rawIndex + 1);
									// The string's pool index is checked against the pool size,
									// and the target's tag must be Utf8 (1); if either check
									// fails, low stays 0.
									if (cpEntry >= Memories.intMemory[classfile.cpEntryToRawdata - 4 >> 2])
										break;
									indexUtf8 = Memories.intMemory[classfile.cpEntryToRawdata + (cpEntry * 4) >> 2];
									if (classfile.u1(indexUtf8) != 1)
										break;
									int lengths = classfile.u2(indexUtf8 + 1);
									// The UTF-8 bytes start 3 bytes into the entry, after the tag
									// and the 2-byte length.
									low = loader.internedString___3BII(classfile.rawdata, indexUtf8 + 3, lengths);
									break;
								}
							} // end switch (tag)
							break search;
						}
						// Skips to the next attribute: 2-byte name, 4-byte length, then the
						// payload.
						attributePtr = attributePtr + 2 + 4 + (classfile.u4_int(index + attributePtr + 2));
					}
				}
				// The static slot is allocated with the constant words as its initial value, and
				// its secured address replaces addr.
				f.addr = S3Memories.securePtr(loader.vm.getNewStaticAddress(f.category, f.isReference, low, high));
			}
		}
	}

	/**
	 * Counts every declared field along the superclass chain, static ones included; getFields
	 * relies on this to size its result.
	 */
	public int getFieldNumber() {
		int fieldNumber = fields.length;
		for (Type superclazz = superclass; superclazz != null; superclazz = superclazz.superclass) {
			fieldNumber += superclazz.fields.length;
		}
		return fieldNumber;
	}
	
	public FieldInfo getFieldFromAddress(int addr) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].addr == addr)
				return fields[i];
		}
		return null;
	}
	
	public int getInstanceFieldNumber() {
		int count = 0;
		for (Type type = this; type != null; type = type.superclass) {
			FieldInfo[] fields = type.fields;
			for (int i=fields.length;--i>=0;) {
				FieldInfo fi = fields[i];
				if (!fi.isStatic()) count++;
			}
		}
		return count;
	}

	
	public void computeFields() {
		// Instance field offsets continue after the superclass's highest non-static offset, so a
		// subclass never reuses inherited slots.
		long nonStaticFieldLengthSuperclass = firstNonStaticIndex(superclass);
		long nonStaticIndex = nonStaticFieldLengthSuperclass;

		int index;
		int length = Memories.intMemory[classfile.fields - 4 >> 2];
		fields = new FieldInfo[length];

		int ptr;
		int nbAttributs;
		Loader loader = this.loader;
		for (int i = 0; i < length; i++) {
			index = Memories.intMemory[classfile.fields + i * 4 >> 2];
			int name = classfile.getUtf8PointedBy(index, 2, loader.symbols);
			int accessFlag = classfile.u2(index);
			int descriptor = classfile.getUtf8PointedBy(index, 4, loader.symbols);
			if ((name == 0) || (descriptor == 0)) {
				S3.symbolsTableLimitsReached();
				return;
			}
			// first byte of the field descriptor
			int fbCpEntry = classfile.u2(index + 4);
			// The descriptor's Utf8 entry has its bytes after the tag and 2-byte length, hence +3
			// to reach the first descriptor character, which determines category and reference
			// kind.
			int fbIndex = Memories.intMemory[classfile.cpEntryToRawdata + (fbCpEntry * 4) >> 2] + 3;
			int firstByte = classfile.u1(fbIndex);
			FieldInfo f = fields[i] = new FieldInfo(accessFlag, name, descriptor, this);
			f.setCategoryAndReferenceness(firstByte);
			if (!f.isStatic()) {
				// Each instance field takes 4 bytes, or 8 for category 2; static fields keep their
				// raw classfile offset so getStaticFieldsAddress can read their attributes later.
				f.addrRelative(nonStaticIndex);
				nonStaticIndex += 4;
				if (f.category == 2) {
					nonStaticIndex += 4;
				}
			} else {
				f.rawIndex = index;
			}
			ptr = index + 2 + 2 + 2;
			nbAttributs = classfile.u2(ptr);
			
			// Builds a fixed 19-byte attribute name and interns it, so each attribute name below
			// can be compared by symbol id; the buffer is freed once interned.
			int buffer = allocateArray(19, 1);
			byteMemory[buffer + 0] = 'I';
			byteMemory[buffer + 1] = 'c';
			byteMemory[buffer + 2] = 'e';
			byteMemory[buffer + 3] = 'T';
			byteMemory[buffer + 4] = 'e';
			byteMemory[buffer + 5] = 'a';
			byteMemory[buffer + 6] = 'V';
			byteMemory[buffer + 7] = 'a';
			byteMemory[buffer + 8] = 'r';
			byteMemory[buffer + 9] = 'i';
			byteMemory[buffer + 10] = 'a';
			byteMemory[buffer + 11] = 'b';
			byteMemory[buffer + 12] = 'l';
			byteMemory[buffer + 13] = 'e';
			byteMemory[buffer + 14] = 'R';
			byteMemory[buffer + 15] = 'a';
			byteMemory[buffer + 16] = 'n';
			byteMemory[buffer + 17] = 'g';
			byteMemory[buffer + 18] = 'e';
			
			int rangeAttributeName = loader.symbols.getByteArrayIndex___3BII(buffer, 0, 19);
			free(buffer);

			ptr += 2;
			while (--nbAttributs >= 0) {
				if (classfile.getUtf8PointedBy(ptr, 0, loader.symbols) == rangeAttributeName) {
					int attLength = classfile.u4_int(ptr + 2);
					// Only a 16-byte attribute is accepted: the flag 1 goes into the field's range
					// area, followed by the two signed 8-byte values from the payload.
					if (attLength == 16) {
						setLong((fields[i].range_ + 0), 1);
						setLong((fields[i].range_ + 8), classfile.s8(ptr + 6));
						setLong((fields[i].range_ + 16), classfile.s8(ptr + 14));
					}
				}
				// Advances past the 6-byte attribute header plus its declared length, whether or
				// not the attribute matched.
				ptr += 6 + (classfile.u4_int(ptr + 2));
			}
		}
	}

	// reads the methods of the classfile and the range of their code.
	public void getMethods() {
		// Builds one MethodInfo per classfile method, keeping the declaration index, and records
		// where each method's bytecode lies in the raw classfile data.
		int length = Memories.intMemory[classfile.methods - 4 >> 2];
		methods = new MethodInfo[length];

		int attributesCount;
		int index;
		int name;
		for (int i = -1; ++i < length;) {
			index = Memories.intMemory[classfile.methods + i * 4 >> 2];
			name = classfile.getUtf8PointedBy(index, 2, loader.symbols);
			int accessFlag = classfile.u2(index);
			int descriptor = classfile.getUtf8PointedBy(index, 4, loader.symbols);
			if ((name == 0) || (descriptor == 0)) {
				S3.symbolsTableLimitsReached();
				return;
			}

			MethodInfo m = methods[i] = new MethodInfo(accessFlag, name, descriptor, this, i);
			// If the MethodInfo constructor raised an exception, all methods built so far are
			// released and methods becomes null.
			if (currentThread().exceptionCheck()) {
				disposeMethods();
				return;
			}
			// work on code, avoid using an extra method array.
			if (!m.isAbstract() && !m.isNative() && !m.isJavaUpper()) {
				// Skips access, name and descriptor indexes (6 bytes) to the attributes count,
				// then the count itself.
				index += 6;
				attributesCount = classfile.u2(index);
				index += 2;
				for (int at = 0; at < attributesCount; at++) {
					int attName = classfile.getUtf8PointedBy(index, 0, loader.symbols);
					if (attName == 0) {
						S3.symbolsTableLimitsReached();
						return;
					}

					// We skip the attribute name, and the field length which
					// is 4 bytes after
					int attLength = classfile.u4_int(index + 2) + 6;
					if (attName == InternalSymbols.Code) {
						// Code attribute layout: 6-byte header, max_stack at +6, max_locals at +8,
						// code_length at +10, and bytecode from +14; stop is the inclusive last
						// byte.
						int start = index + 14;
						int stop = start + classfile.u4_int(index + 10) - 1;
						m.setCodeRangeAndGlobalAddress(classfile.rawdata, start, stop, currentThread(), classfile.u2(index + 6),
								classfile.u2(index + 8));
					}
					index += attLength;
				}
			} else {
				// Abstract, native and upper methods get -1 for range, stack and locals.
				m.setCodeRangeAndGlobalAddress(classfile.rawdata, -1, -1, currentThread(), -1, -1);
			}
			// Only for types of the kernel loader, when both info files are loaded, does each
			// method get a simulated stack size and a selection check.
			if (SoarFileInfo.SoarFileLoaded && SoarFileInfo.SoarFileCLDCLoaded && loader == S3.INSTANCE.kernelLoader) {
				int fullMethodDesc = S3.getMethodDescriptorId(this.name, name, descriptor);
				
				int simulatedStackSize;
				if (MicroJvmInfoFile.MicroJvmInfoLoaded && S3.INSTANCE.microJvm.isSpecificMethod(fullMethodDesc)) {
					m.isMicroJvmSpecific = true;
					simulatedStackSize = MethodsStackCLDC.getSizeFromMethodName(fullMethodDesc);
				}
				else {
					simulatedStackSize = MethodsStack.getSizeFromMethodName(fullMethodDesc);
				}
				m.simulatedStackSize = simulatedStackSize;
				// A method not in the selection for the default loader key is marked invalidState.
				m.invalidState = !SelectedMethod.getInstance().isSelected(SelectedMethod.DEFAULT_LOADER_KEY, this.name, name, fullMethodDesc);
			}
		}
	}

	public boolean hasSamePackage() {
		return true;
	}

	// iterates on interface and on inherited classes.
	public boolean implements_(Interface target) {
		// Symbol ids are interned, so matching target.name by == means the same interface name.
		if (isInterface() && (name == target.name)) return true;
		if (interfaces != null) {
			for (int i = interfaces.length; --i >= 0;) {
				if (interfaces[i].name == target.name) return true;
			}
			// Direct interfaces are checked first; the recursive pass then follows their
			// superinterfaces before moving on to the superclass.
			for (int i = interfaces.length; --i >= 0;) {
				if (interfaces[i].implements_(target)) return true;
			}
		}
		if (superclass != null) return superclass.implements_(target);
		return false;
	}

	/**
	 * This function gets all the interfaces that are implemented by this type
	 * (as an interface does). It is recursive.
	 * 
	 * @return - The interfaces inherits by this type
	 */
	public Interface[] getSuperInterfaces() {
		// Types without their own interfaces just return what their superclass inherits, or a new
		// empty array at the root.
		if (!inheritsFromInterfaces()) return (superclass != null) ? superclass.getSuperInterfaces() : new Interface[0];

		InterfaceSet set = new InterfaceSet(interfaces.length, interfaces.length);

		// Add not only interfaces directly implemented by type but also
		// interfaces
		// implemented by super classes of type
		if (superclass != null) {
			set.addAll(superclass.getSuperInterfaces());
		}

		set.addAll(interfaces);
		// size() is re-read on each pass, so interfaces added during the loop are visited too and
		// their superinterfaces are pulled in.
		for (int i = 0; i < set.size(); i++) {
			Interface currentInterface = set.get(i);
			if (currentInterface.inheritsFromInterfaces()) {
				set.addAll(currentInterface.interfaces);
			}
		}
		Interface[] result = set.toArray();
		set.dispose();
		return result;
	}

	private void initializeVtable() {
		// Counts the non-static, non-private methods; each of them gets one new 8-byte slot placed
		// after all the superclass's slots.
		int extraSize = 0;
		MethodInfo[] methods = this.methods;
		MethodInfo m;
		int lm = methods.length;
		for (int i = lm; --i >= 0;) {
			m = methods[i];
			if (!m.isStatic() && !m.isPrivate()) {
				extraSize++;
			}
		}
		int offset;
		if (superclass != null) {
			int superVtable = superclass.vtable;
			// The superclass vtable length is the first free offset. Example: a parent with 3
			// slots and a class with 2 virtual methods gives 5 slots, with offsets 3 and 4.
			offset = Memories.intMemory[superVtable - 4 >> 2];
			vtable = allocateArray(offset + extraSize, 8);
		} else {
			offset = 0;
			vtable = allocateArray(extraSize, 8);
		}
		for (int i = -1; ++i < lm;) {
			m = methods[i];
			if (!m.isStatic() && !m.isPrivate()) {
				m.vtableOffset = offset;
				offset++;
			}
		}
	}

	private boolean isHierarchyRoot() {
		return name == loader.hierarchyRootName();
	}
	
	public boolean isLangString() {
		return name == loader.langStringName();
	}

	public boolean isLangObject() {
		return name == loader.langObjectName();
	}	
	
	public boolean isAbstract() {
		return (classfile.accessFlag & Classfile.AccAbstract) != 0;
	}

	public boolean isUpper() {
		if (classfile == null) {
			// ArrayType
			return false;
		}
		// True when bit 0x80 of the access flags is set on this class or any superclass; array
		// types, which have no classfile, answer false.
		if ((classfile.accessFlag & 0x80) != 0) return true;
		if (superclass != null) return superclass.isUpper();
		return false;
	}

	public boolean isArray() {
		return false;
	}

	public boolean isArrayOfBaseType() {
		return false;
	}
	
	public boolean isClass() {
		return false;
	}

	public boolean isCloneable() {
		return true;
	}

	public boolean isDataArray() {
		return false;
	}
	
	public boolean isStructSubclass() {
		return false;
	}
	
	public boolean isVerifiedAndPrepared() {
		// Relies on the state constants being ordered by progress, so every later state also
		// counts as prepared.
		return initializationState >= VerifiedAndPrepared;
	}
	
	public boolean isFullyInitialized() {
		// Any value not listed, including FullyInitialized, counts as fully initialized.
		switch(initializationState) {
			case JustLoaded:
			case VerifiedAndPrepared:
			case Linked:
			case BeingInitialized:
			case ErroneousState:
				return false;
			default:
				return true;
		}
	}
	
	public boolean isInterface() {
		return false;
	}
	
	public boolean isSuper() {
		return (classfile.accessFlag & Classfile.AccSuper) != 0;
	}

	public boolean isSharedInterface() {
		return isSharedInterfaceOf(this.owner);
	}
	
	public boolean isSharedInterfaceOf(Module module) {
		return false;
	}
	
	// synchronized on the loading monitor.
	public void link() {
		// The whole check-and-link runs under the global loading monitor, so two threads never
		// link the same type at once; the finally releases it on every exit.
		Monitor loadingMonitor = S3Scheduler.monitorLoading;
		loadingMonitor.enter();
		try {
			if (initializationState >= Linked)
				return;

			Interpretor currentThread = currentThread();
			if (superclass != null) {
				// The superclass is linked first because computeVtable copies its finished vtable.
				superclass.link();
				if (currentThread.exceptionCheck())
					return;
			}

			if (verbose(4)) {
				linking(this);
			}
			linkFields();
			if (currentThread.exceptionCheck())
				return;
			linkMethods();
			if (currentThread.exceptionCheck())
				return;
			computeVtable();
			if (currentThread.exceptionCheck())
				return;
			linkAOPStubs();
			if (currentThread.exceptionCheck())
				return;
			// The state advances to Linked only when every step finished without a pending
			// exception; otherwise a later call retries.
			initializationState = Type.Linked;
		} finally {
			loadingMonitor.exit();
		}
	}

	// link the fields of a class.
	public void linkFields() {
		int length = fields.length;
		FieldInfo f;
		int i = -1;
		while (++i < length) {
			f = fields[i];
			// Computing each descriptor id resolves the field's type symbol; the loop stops at the
			// first exception.
			f.descriptorId();
			if (currentThread().exceptionCheck())
				return;
		}
	}

	// link the methods of a class.
	public void linkMethods() {
		int length = methods.length;
		int clinitName = InternalSymbols.clinit;
		MethodInfo m;
		int i = -1;
		Interpretor interpretor = currentThread();
		// One helper is reused for all methods and disposed only after the loop, so an early
		// return on exception leaves it undisposed.
		TransfertByteCodeHelper helper = new TransfertByteCodeHelper(interpretor);
		
		while (++i < length) {
			m = methods[i];
			helper.transferBytecodesFrom(m);
			if (currentThread().exceptionCheck())
				return;

			if (m.needFastCast) {
				interpretor.addFastCastToBytecodesFrom(m);
			}
			
			if (currentThread().exceptionCheck())
				return;

			if (m.name == clinitName) {
				// The static initializer's address is kept in clinit for later class
				// initialization.
				clinit = (long) m.addr;
			}
		}
	
		helper.dispose();
		loader.vm.setAllStartupBreakpoint(this);
	}

	public void loadInterfaces() {
		int allocaPtr = currentAllocaPtr();
		// A class with no interfaces leaves interfaces null, which the lookup methods treat as
		// empty.
		int count = classfile.interfaces_count();
		if (count == 0)	{
			Thread.currentThread().freeAllocaObjects(allocaPtr);
			return;
		}
		int interfaceNames = Thread.currentThread().allocateArray(count, 4);
		classfile.interfaceNames(interfaceNames, loader.symbols);

		Interface[] buffer = (Interface[]) Thread.currentThread().allocaArray(new Interface[count]);
		for (int i = -1; ++i < count;) {
			Type jt = loader.lookForTypeNamed(Memories.intMemory[interfaceNames + i * 4 >> 2], 0, true);
			// A missing or non-interface name raises IncompatibleClassChangeError with that name
			// and returns, leaving interfaces unset.
			if ((jt == null) || (!jt.isInterface())) {
				int interfaceNamePtr = Memories.intMemory[interfaceNames + i * 4 >> 2];
				int interfaceName = allocateArray(loader.symbols.charsLength(interfaceNamePtr), 2);
				loader.symbols.chars__I_3C(interfaceNamePtr, interfaceName);
				currentThread().throwNew(loader, internString("java/lang/IncompatibleClassChangeError"),
						NativeInterface.newString__List_s3_load_Loader_2_3C(loader, interfaceName));
				Thread.currentThread().freeAllocaObjects(allocaPtr);
				return;
			}
			buffer[i] = (Interface) jt;
		}
		// The resolved interfaces are copied out of the alloca buffer into a heap array before the
		// alloca mark is released.
		interfaces = new Interface[count];
		System.arraycopy(buffer, 0, interfaces, 0, count);
		Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	// looks for a non static field with the given name, defined in this
	// type or in a superclass, but not on an interface: the field is
	// returned only if there is exactly one with that name (else null).
	public FieldInfo lookForInstanceFieldFromName(int name) {
		FieldInfo[] fields = this.fields;
		FieldInfo found = null;
		for (int i = fields.length; --i >= 0;) {
			FieldInfo field = fields[i];
			// Only instance fields count; a static field with the same name neither matches nor
			// makes the name ambiguous.
			if (field.name != name || field.isStatic()) continue;
			if (found == null) {
				found = field;
			} else {
				// a hit already: unique field required: return null
				return null;
			}
		}
		// The superclass is searched only when no local match exists, so a local field hides
		// inherited ones.
		if ((found == null) && (superclass != null)) return superclass.lookForInstanceFieldFromName(name);
		return found;
	}
	
	public FieldInfo[] getFields() {
	        // Fields of this type come first, then each superclass's fields in chain order,
	        // statics included.
	        FieldInfo[] result = new FieldInfo[getFieldNumber()];
	        int offset = 0;
	        for (Type clazz = this; clazz != null; clazz = clazz.superclass) {
	        	int length = clazz.fields.length;
	        	System.arraycopy(clazz.fields, 0, result, offset, length);
	        	offset += length;
	        }
	        return result;
	}

	public FieldInfo lookForField(int name) {

		FieldInfo fieldFound = null;
		FieldInfo[] fields = this.fields;
		int length = fields.length;

		// Two local fields with the same name make the lookup ambiguous, and null is returned
		// without searching further.
		for (int i = length; --i >= 0;) {
			if (fields[i].name == name) {
				if (fieldFound == null) {
					// no hit yet
					fieldFound = fields[i];
				} else {
					// 2 matching fields: return null. 
					return null;
				}
			}
		}

		// local fields done, now look in the interfaces.
		Interface[] interfaces = this.interfaces;
		// A match found in an interface together with a local match, or in two interfaces, also
		// makes the name ambiguous.
		if (interfaces != null) {
			length = interfaces.length;
			for (int i = 0; i < length; i++) {
				FieldInfo f = interfaces[i].lookForField(name);
				if (f != null) {
					if (fieldFound != null) {
						return null;
					}
					fieldFound = f;
				}
			}
		}
		// The superclass chain is searched only when neither this type nor its interfaces matched.
		if ((fieldFound == null) && (superclass != null)) {
			return superclass.lookForField(name);
		}
		return fieldFound;
	}

	// looks for a field matching both the name and the descriptor.
	public FieldInfo lookForField(int name, int descriptor) {
		// The first field matching both name and descriptor wins, searched in this order: this
		// type, its interfaces, then its superclasses.
		int length = fields.length;
		for (int i = length; --i >= 0;) {
			if (fields[i].sameNameAndDescriptor(name, descriptor)) {
				return fields[i];
			}
		}
		if (interfaces != null) {
			length = interfaces.length;
			for (int i = 0; i < length; i++) {
				FieldInfo f = interfaces[i].lookForField(name, descriptor);
				if (f != null) return f;
			}
		}
		if (superclass != null) {
			return superclass.lookForField(name, descriptor);
		}
		return null;
	}

	public MethodInfo lookForMethod(int name, int descriptor) {
		return lookForMethod(name, descriptor, false);
	}

	public MethodInfo lookForMethod(int name, int descriptor, boolean onlyPublic) {
		// local method must be found first.
		MethodInfo mInfo = lookForMethodLocally(name, descriptor, onlyPublic);
		if (mInfo != null) return mInfo;

		// On recupere la methode a partir du superType s'il existe;
		return recursiveLookForMethod(name, descriptor, onlyPublic);
	}

	public MethodInfo lookForMethodLocally(int name, int descriptor) {
		return lookForMethodLocally(name, descriptor, false);
	}

	/**
	 * With onlyPublic set, a non-public match is skipped and the search goes on to other local
	 * methods.
	 */
	public MethodInfo lookForMethodLocally(int name, int descriptor, boolean onlyPublic) {
		int length = methods.length;
		for (int i = length; --i >= 0;) {
			if (methods[i].sameNameAndDescriptor(name, descriptor)) {
				if (onlyPublic) {
					if (methods[i].isPublic()) return methods[i];
				} else return methods[i];
			}
		}
		return null;
	}

	public abstract int name();

	public boolean needsInitialization() {
		// Every state before FullyInitialized still needs initialization, except the error state.
		switch (initializationState) {
			case Linked:
			case VerifiedAndPrepared:
			case JustLoaded:
				return true;
			case ErroneousState:
			case FullyInitialized:
				return false;
			// A thread re-entering its own class initialization gets false; any other thread must
			// still go through initialization.
			case BeingInitialized:
				// recursive call from current thread -> no need to reinit
				return currentThread() != initializerThread;
		}
		return false;
	}

	public int packageName() {
		// packageName and simpleName start at -1 and are computed together on first request.
		if (packageName == -1) {
			computePackageAndSimpleName();
		}
		return packageName;
	}

	public int simpleName() {
		if (simpleName == -1) {
			computePackageAndSimpleName();
		}
		return simpleName;
	}

	public int descriptor() {
		int allocaPtr = currentAllocaPtr();
		// The descriptor is built once and cached as an interned symbol.
		if (descriptor == -1) {
			SymbolsTable symbols = loader.symbols;
			int name = name();
			int nameLength = symbols.charsLength(name);
			int chars = Thread.currentThread().allocateArray(nameLength + 2, 2);
			symbols.chars__I_3CI(name, chars, nameLength + 1);
			if (isArray()) {
				// An array type's name is already in descriptor form, so only the name characters
				// are interned, without the added L and ;.
				descriptor = symbols.getCharArrayIndex___3CII(chars, 1, nameLength + 1);
				return i2j_return(descriptor, allocaPtr);
			}
			// prepare "L" + name + ";" in chars.
			setChar(chars, 'L');
			// Example: "java/lang/String" becomes "Ljava/lang/String;", interned over nameLength +
			// 2 characters.
			setChar(chars + (nameLength + 1) * 2, ';');
			descriptor = symbols.getCharArrayIndex___3CII(chars, 0, nameLength + 2);
			return i2j_return(descriptor, allocaPtr);
		}
		return i2j_return(descriptor, allocaPtr);
	}
	
	private void preparation() {
		// The steps must run in this order: field layout, static slots, methods, then vtable
		// sizing; each runs only if the previous one raised no exception.
		Interpretor interpretor = currentThread();
		int status = 0;
		computeFields();

		if (interpretor.exceptionCheck()) {
			status |= 8;
		} else {
			getStaticFieldsAddress();
			if (interpretor.exceptionCheck()) {
				status |= 8;
			} else {
				getMethods();
				if (interpretor.exceptionCheck()) {
					status |= 8;
				} else {	
					initializeVtable();
					status |= 2;
				}
			}
		}
	}

	
	
	/**
	 * Delegates to the superclass's full lookup, so its local methods come before its own
	 * ancestors.
	 */
	public MethodInfo recursiveLookForMethod(int name, int descriptor, boolean onlyPublic) {
		if (superclass != null) {
			return superclass.lookForMethod(name, descriptor, onlyPublic);
		}
		return null;
	}

	public int reifiedJavaTypePtr() {
		// reifiedJavaType is called only to make sure the static slot exists; the slot address is
		// returned, or 0 if creation failed.
		reifiedJavaType();
		return reifiedJavaTypeStaticPtr;
	}
	
	public int getReifiedJavaType() {
		int type = reifiedJavaType();
		if (type == 0) {
			return 0;
		} else {
			return type;
		}
	}
	
	public int reifiedJavaType() {
		Class jlc = null;
		// The thread is flagged as waiting for GC while the class lookup runs outside the monitor,
		// and the flag is cleared once the monitor is held.
		Interpretor currentThread = S3Scheduler.currentThread();
		currentThread.isWaitingForGC = true;
		if (reifiedJavaTypeStaticPtr == 0) {
			jlc = (Class) NativeInterface.findClass(loader.getRootLoader(), loader.langClassName());
		}
		Monitor reifiedMonitor = S3Scheduler.monitorReifiedJavaType;
		reifiedMonitor.enter();
		try {
			currentThread.isWaitingForGC = false;
			// Rechecked under the monitor so only one thread creates the reflective object; a
			// thread that skipped the lookup because the slot looked set finds it set here.
			if (reifiedJavaTypeStaticPtr == 0) {
				int staticPtr = loader.vm.getNewStaticAddress(1, true, 0, 0);
				if (staticPtr == 0)
					return 0;
				if (jlc == null)
					return 0;

				if (jlc.needsInitialization()) {
					currentThread.classInitialize(jlc);
					if (currentThread.exceptionObject != 0)
						return 0;
				}
				int object = currentThread.allocateObject(jlc.size, jlc.id);
				ObjectSP.setOwner(object, this.owner);
				if (currentThread.exceptionCheck())
					return 0;
				// The new object is stored in its own static slot, and this type's id is written
				// at byte offset 72 of the object.
				Memories.intMemory[staticPtr >> 2] = object;
				Memories.intMemory[object + 72 >> 2] = this.id;

				reifiedJavaTypeStaticPtr = staticPtr;
			}
		} finally {
			reifiedMonitor.exit();
		}
		return Memories.intMemory[reifiedJavaTypeStaticPtr >> 2];
	}

	@Override
	public String toString() {
		return SolritroStringSupport.toStringAndFree(i2j_toString());
	}
	
	public solriTro.lang.String i2j_toString() {
		return this.loader.symbols.toString(this.name());
	}
	
	public void verificationPreparationAndLink (boolean link) {
		// The superclass is prepared first because field offsets and vtable size depend on its
		// finished fields and vtable.
		if (initializationState < VerifiedAndPrepared) {
			if (superclass != null) {
				superclass.verificationPreparationAndLink(link);
			}
			preparation();
			if (S3Scheduler.currentThread().exceptionCheck()) {
				return;
			}
			initializationState = VerifiedAndPrepared;			
		}
		// Linking is optional here; computeInstanceSize asks only for preparation.
		if (initializationState < Linked && link) {
			if (verbose(4)) {
				linking(this);
			}
			link();
		}
	}
	
	
	public abstract byte getJdwpTypeTag();

	public int getJdwpStatus() {
		// Status values combine JDWP class status bits: 3 is verified plus prepared, 7 adds
		// initialized, and 8 is the error flag.
		switch (initializationState) {

		case JustLoaded:
			return 0;

		case VerifiedAndPrepared:
		case Linked:
		case BeingInitialized:
			return 3;

		case FullyInitialized:
			return 7;

		case ErroneousState:
			return 8;

		default:
			return -1;
		}
	}

	public static int getJdwpTag(Loader loader, int descriptor) {
		int allocaPtr = currentAllocaPtr();
		SymbolsTable symbols = loader.symbols;
		int length = symbols.charsLength(descriptor);
		int chars = Thread.currentThread().allocateArray(length, 2);
		symbols.chars__I_3C(descriptor, chars);

		// For a method descriptor, index is moved just past ')' so the return type is classified.
		int index = 0;
		// skip the parameters of a method descriptor
		if (getChar(chars + index * 2) == '(') {
			do {
				index++;
			} while (getChar(chars + index * 2) != ')');
			index++;
		}
		int addr = -1;
		// addr interns the characters between the leading character and the final one; it is used
		// only for object types. Example: "(I)Ljava/lang/String;" gives "java/lang/String" and the
		// result 115.
		if (length > 2) {
			// type name between 'L' and ';'
			addr = symbols.getCharArrayIndex___3CII(chars, index + 1, length - 1);
		}
		// The result is the character code of the JDWP tag: base types return their own descriptor
		// letter, for example 'I' gives 73.
		switch (getChar(chars + index * 2)) {
		case '[':
			return i2j_return(91, allocaPtr);
		default:
			if (addr == loader.langStringName()) {
				return i2j_return(115, allocaPtr);
			}
			if (addr == loader.langThreadName()) {
				return i2j_return(116, allocaPtr);
			}
			if (addr == loader.langClassName()) {
				return i2j_return(99, allocaPtr);
			}
			return i2j_return(76, allocaPtr);

		// Unmatched leading characters fall to default, which returns 76 for any object type other
		// than String, Thread and Class.
		case 'V':
			return i2j_return(86, allocaPtr);
		case 'Z':
			return i2j_return(90, allocaPtr);
		case 'B':
			return i2j_return(66, allocaPtr);
		case 'C':
			return i2j_return(67, allocaPtr);
		case 'S':
			return i2j_return(83, allocaPtr);
		case 'I':
			return i2j_return(73, allocaPtr);
		case 'F':
			return i2j_return(70, allocaPtr);
		case 'J':
			return i2j_return(74, allocaPtr);
		case 'D':
			return i2j_return(68, allocaPtr);
		}
	}

	public int getMethodIndex(MethodInfo m) {
		if (m != null) {
			for (int i = methods.length; --i >= 0;) {
				if (methods[i] == m) return i;
			}
		}
		return -1;
	}
	
	public int getInstanceSize() {
		// The size is computed on first request and cached; -1 marks it unset.
		if (instanceSize == -1) {
			instanceSize = computeInstanceSize();
			if(SoarTypesSize.NbTypes != 0) {
			}
		}
		return instanceSize;
	}
	
	private int computeInstanceSize() {
		Type current = this;
		MicroJvm mjvm = S3.INSTANCE.microJvm;
		// Starts from the VM's object header size and adds each inherited and own instance field's
		// element size.
		int size = mjvm.objectHeaderSize;
		
		// Preparation is forced so that every class in the chain has its fields array filled.
		if (!this.isVerifiedAndPrepared())
			this.verificationPreparationAndLink(false);
		
		for (; current != null; current = current.superclass) {
			FieldInfo[] infos = current.fields;
			for (int i=0;i<infos.length;i++) {
				FieldInfo finfo = infos[i];
				if (!finfo.isStatic())
					size += mjvm.getElementSize(finfo.descriptorId());
			}
		}
		size = alignObject(size);
		return size;
	}
	
	protected int alignObject(int size) {
		int alignment = S3.INSTANCE.microJvm.alignmentSize;
		// Rounds up to the VM alignment. Example: size 13 with alignment 8 gives rem 5, so 13 + 3
		// = 16.
		int rem = size % alignment;
		if(rem != 0) {
			size += alignment - rem;
		}
		return size;
	}

	public void linkAOPStubs() {
		int allocaPtr = currentAllocaPtr();
		int aopStubsSuffixes = S3ApplicationMode.optionsManager.aopStubsSuffixes;
		// When no stub suffixes are configured, stubs are skipped and aopStubsConstructors keeps
		// its current value.
		if (aopStubsSuffixes == 0) {
			Thread.currentThread().freeAllocaObjects(allocaPtr);
			return;
		}
		int nbSuffixes = Memories.intMemory[aopStubsSuffixes - 4 >> 2];
		// The shared empty array is sized by the first suffix count seen and reused afterwards.
		if (EmptyAopStubsConstuctors == null) {
			EmptyAopStubsConstuctors = new MethodInfo[nbSuffixes];
		}
		// Only classes take stubs; interfaces and arrays return here.
		if (!isClass()) {
			Thread.currentThread().freeAllocaObjects(allocaPtr);
			return;
		}

		SymbolsTable symbols = this.loader.symbols;
		int typeName = symbols.chars(name());
		Class[] aopStubs = new Class[nbSuffixes];
		int aopStubsPtr = -1;
		MethodInfo[] aopStubsConstructors = new MethodInfo[nbSuffixes];
		
		// build the expected constructor descriptor "(L" + typeName + ";)V".
		int expectedConstructorDescriptor = Thread.currentThread().allocateArrayNoInit(2 + Memories.intMemory[typeName - 4 >> 2] + 3, 2);
		// Example: typeName "a/B" (3 chars) fills 2 + 3 + 3 = 8 chars as "(La/B;)V", the
		// descriptor of a constructor taking this type.
		int expectedConstructorDescriptorPtr = -1;
		setChar(expectedConstructorDescriptor + ++expectedConstructorDescriptorPtr * 2, '(');
		setChar(expectedConstructorDescriptor + ++expectedConstructorDescriptorPtr * 2, 'L');
		Array.copy16Bits(typeName, 0, expectedConstructorDescriptor, ++expectedConstructorDescriptorPtr, Memories.intMemory[typeName - 4 >> 2]);
		expectedConstructorDescriptorPtr += Memories.intMemory[typeName - 4 >> 2] - 1;
		setChar(expectedConstructorDescriptor + ++expectedConstructorDescriptorPtr * 2, ';');
		setChar(expectedConstructorDescriptor + ++expectedConstructorDescriptorPtr * 2, ')');
		setChar(expectedConstructorDescriptor + ++expectedConstructorDescriptorPtr * 2, 'V');
		
		// Interning the descriptor lets each stub constructor be matched by symbol id.
		int expectedConstructorDescriptorIntern = symbols.getCharArrayIndex___3CII(expectedConstructorDescriptor, 0, Memories.intMemory[expectedConstructorDescriptor - 4 >> 2]);

		search_aop_stub: for (int i = -1; ++i < nbSuffixes;) {
			int suffix = S3.fromByteArrayToCharArray(Memories.intMemory[aopStubsSuffixes + i * 4 >> 2]);
			// The stub class name is typeName followed by the suffix, and both temporary arrays
			// are freed once the name is interned.
			int stubName = allocateArrayNoInit(Memories.intMemory[typeName - 4 >> 2] + Memories.intMemory[suffix - 4 >> 2], 2);
			Array.copy16Bits(typeName, 0, stubName, 0, Memories.intMemory[typeName - 4 >> 2]);
			Array.copy16Bits(suffix, 0, stubName, Memories.intMemory[typeName - 4 >> 2], Memories.intMemory[suffix - 4 >> 2]);
			int stubInternName = symbols.getCharArrayIndex___3CII(stubName, 0, Memories.intMemory[stubName - 4 >> 2]);

			free(stubName);
			free(suffix);

			// A stub qualifies only if it is a class with a constructor taking this type; it is
			// recorded in aopStubs in suffix order, and aopStubsPtr ends at the index of the last
			// one found.
			Type t = loader.lookForAnyTypeNamed(stubInternName, true);
			if (t != null && t.isClass()) {
				MethodInfo[] methods = t.methods;
				int nbMethods = methods.length;
				for (int methodsPtr = -1; ++methodsPtr < nbMethods;) {
					MethodInfo m = methods[methodsPtr];
					if (!m.isConstructor() || m.descriptor != expectedConstructorDescriptorIntern) continue;

					aopStubs[++aopStubsPtr] = (Class) t;

					// if the stub is not instanciable, we don't add its constructor 
					boolean instanciate = !t.isAbstract() && !isHierarchyRoot();
					// The constructor is kept in this suffix's slot only when the stub class is
					// not abstract and this type is not the hierarchy root.
					if (instanciate) {
						aopStubsConstructors[i] = m;
					}
					continue search_aop_stub;
				}
				// The right constructor was not found: report it
				if (verbose(4)) {
					// Reached when a stub class exists for the suffix but has no constructor with
					// the expected descriptor.
					aopInitExpected(this, expectedConstructorDescriptor);
				}
			}
		}
		free(typeName);

		// link the found stubs to each method
		if (aopStubsPtr != -1) {
			// Every method of this type gets the list of stubs found, with the index of the last
			// one.
			MethodInfo[] methods = this.methods;
			for (int i = methods.length; --i >= 0;) {
				methods[i].linkAOPStubs(aopStubs, aopStubsPtr);
			}
		}

		// Slots this type did not fill are taken from the superclass, so stub constructors are
		// inherited per suffix.
		MethodInfo[] superAOPStubsConstructors = (superclass == null) ? EmptyAopStubsConstuctors : superclass.aopStubsConstructors;
		
		// fill this aopStubsConstructor.		
		MethodInfo m;
		boolean empty = true;
		for (int i = nbSuffixes; --i >= 0;) {
			if (aopStubsConstructors[i] == null) {
				m = superAOPStubsConstructors[i];
				if (m != null) {
					empty = false;
					aopStubsConstructors[i] = m;
				}
			} else {
				empty = false;
			}
		}
				
		// With no constructor in any slot, the type points at the shared empty array, so identity
		// checks can recognize it.
		if (empty) {
			aopStubsConstructors = EmptyAopStubsConstuctors;
		}
		this.aopStubsConstructors = aopStubsConstructors;
		
		// Set the AOP stub for each constructors
		if (!empty) {
			MethodInfo[] methods = this.methods;
			for (int i = methods.length; --i >= 0;) {
				m = methods[i];
				if (m.isConstructor()) {
					// Each constructor of this type gets the stub mark when at least one stub
					// constructor applies.
					MethodInfoSP.setAOPStub((int) m.addr);
				}
			}
		}
		
		if (verbose(4) && (aopStubsConstructors != EmptyAopStubsConstuctors)) {
			aopSubList(this, aopStubsConstructors);
		}
		Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	public void initializeStatics() {
	}
	
	public boolean hasAOPStubsToInstanciate() {
		return aopStubsConstructors != EmptyAopStubsConstuctors;
	}
	
	public int getPublicClassName()
	{
		int name = getClassName();
		// Turns the fresh copy of the name into dotted form in place, for example
		// "java/lang/String" becomes "java.lang.String".
		int i = Memories.intMemory[name - 4 >> 2];
		while(--i >= 0)
		{	
			// Replace '/' by '.'
			if(getChar(name + (i * 2)) == '/')
			{
				setChar(name + (i * 2), '.');
			}
		}
		return name;
	}
	
	public int getClassName()
	{
		SymbolsTable symbols = loader.symbols;
		int length = symbols.charsLength(name());
		// Returns a new char array from allocateArray holding the name; it is not released here.
		int publicName = allocateArray(length, 2);
		symbols.chars__I_3C(name(),publicName);
		return publicName;
	}
	
	public int getClassNameAsBytes()
	{
		SymbolsTable symbols = loader.symbols;
		int length = symbols.charsLength(name());
		int publicName = allocateArray(length, 1);
		symbols.bytes__I_3B(name(),publicName);
		return publicName;
	}

	public boolean inheritsFromInterfaces() {
		// A null array and an empty array both mean no directly declared interfaces.
		return (interfaces != null) && (interfaces.length > 0);
	}

	
	public static void i2j_clinitCall() {
		// Clears the shared empty array so the next linkAOPStubs call creates it again.
		EmptyAopStubsConstuctors = null;
	}
	
	
	/**
	 * Set to the kernel instance in the constructor, and used as owner of the reflective object.
	 */
	public Module owner;
	
	/**
	 * One constructor slot per stub suffix, or the shared empty array when none applies.
	 */
	public MethodInfo[] aopStubsConstructors;
	protected int instanceSize;
	
	public int id;
	/**
	 * Address of an array of 8-byte method addresses, ordered so that superclass slots come first;
	 * 0 means none is allocated.
	 */
	public int vtable;
	/**
	 * The state values are ordered so that comparisons such as >= VerifiedAndPrepared express
	 * progress.
	 */
	public static final int ErroneousState = 5;
	public static final int FullyInitialized = 4;
	public static final int BeingInitialized = 3;
	public static final int Linked = 2;
	public static final int VerifiedAndPrepared = 1;
	public static final int JustLoaded = 0;

	/**
	 * Thread running the class initializer while the state is BeingInitialized.
	 */
	public Interpretor initializerThread;
	public int initializationState;

	public FieldInfo[] fields;
	
	/**
	 * Address of the static initializer, set during linkMethods.
	 */
	public long clinit;
	public MethodInfo[] methods;
	
	public boolean isExposedByKernelApi;
	public Loader loader;
	public int name;
	protected int simpleName;
	/**
	 * Interned package id; 0 means no package, and -1 means not yet computed.
	 */
	protected int packageName;
	/**
	 * -1 until descriptor() builds and caches the interned descriptor.
	 */
	public int descriptor = -1;
	public Interface[] interfaces;
	public final Class superclass;
	public Classfile classfile;
	/**
	 * Address of the static slot holding the reflective object; 0 until reifiedJavaType creates
	 * it.
	 */
	private int reifiedJavaTypeStaticPtr;

	private static final int INSTANCE_SIZE_NOT_SET = -1;
	
	public byte __solritro__id__;
	
    /**
     * Lazy values start at their -1 sentinels, and the new type registers itself with its loader
     * in the JustLoaded state.
     */
    public Type (Classfile cf, int name, Class superclass, Loader loader) {
	this.name = name;
	simpleName = -1;
	packageName = -1;
	this.owner = Kernel.getInstance();
	this.superclass = superclass;
	classfile = cf;
	this.loader = loader;
	isExposedByKernelApi = false;
	initializationState = JustLoaded;
	instanceSize = INSTANCE_SIZE_NOT_SET;
	loader.addType(this);
    }
}
