package ist.s3.allocator;

import solriTro.lang.Memories;
import solriTro.lang.Struct;

import solritro.os.OSSupport;

import ist.s3.S3;
import ist.s3.kf.Module;
import ist.s3.load.Type;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

/**
 * Each Java object is encoded in the heap as a header followed by fields. The
 * header occupies [{@value #STRUCT_sizeOf}] bytes.
 */
public class ObjectSP extends Struct {
	/**
	 * Fields follow the header at this offset. The last header field, simulatedSize, spans bytes
	 * 68 to 71.
	 */
	public static final int STRUCT_sizeOf = 72;

	/** Immutable UID of an intern string. */
	public static final int INTERN_STRING_ID = 0;

	public static final int INITIAL_IMMUTABLE_BLOCK = 0;

	/** Bit set in the immutable UID of an immutable object. */
	public static final int SET_IMMUTABLE = 0x80000000;

	public static final int HASHCODE_OFFSET = 8;

	public static final int CLASS_OFFSET = 4;

	public static final int SIZE_OFFSET = 0;

	/** Allocated size of the object. */
	public static final int OFFSET_size = 0;

	/**
	 * Id of the {@link Type} of this object.
	 */
	public static final int OFFSET_clazz = 4;

	/**
	 * Hash code of the object; initialized to the object address.
	 */
	public static final int OFFSET_hashcode = 8;

	/**
	 * Set to {@link #DEAD_SERVICE} when the object became a dead service.
	 */
	public static final int OFFSET_deadException = 12;

	/**
	 * Allocation link of the object.
	 */
	public static final int OFFSET_allocaNext = 16;

	/**
	 * Not 0 when the object is immortal; set to {@link #MARKED_IMMORTAL} when
	 * the object is marked immortal.
	 */
	public static final int OFFSET_immortalUID = 20;

	/**
	 * First AOP stub attached to the object. When an object has no stub, this
	 * value is 0. The stubs are chained through {@link #OFFSET_nextAOPStub}.
	 */
	public static final int OFFSET_aopStub = 24;

	/**
	 * Next AOP stub in the chain.
	 */
	public static final int OFFSET_nextAOPStub = 28;

	/**
	 * Used to control object's re-entrance in a transaction context.
	 *
	 * <ul>
	 * <li><i>0</i> means not in a transaction.
	 * <li>positive value is used by the original object.
	 * <li>negative value is used by the copy.
	 * </ul>
	 * In both cases, the absolute value minus one is the index in the
	 * transaction context.
	 */
	public static final int OFFSET_indexInTransaction = 32;

	/**
	 * Immutable UID of the object; negative when the object is immutable.
	 */
	static public final int OFFSET_immutableUID = 36;

	/**
	 * Immutable block of the object, stored on a short.
	 */
	static public final int OFFSET_immutableBlock = 40;

	/**
	 * Flags of the object, stored on a BYTE.
	 */
	public static final int OFFSET_flags = 42;

	/**
	 * OSGi attach id of the object, stored on a BYTE.
	 */
	public static final int OFFSET_osgiAttachId = 43;

	/**
	 * Index of the module owning the object.
	 */
	public static final int OFFSET_ownerIndex = 44;

	/**
	 * A unique id granted to each object initialized by the VM.
	 */
	public static final int OFFSET_id = 48;

	/**
	 * Creation date relative to startDate
	 */
	public static final int OFFSET_creationDate = 52;

	/**
	 * Instruction pointer of the creating thread
	 */
	public static final int OFFSET_createMethodIp = 56;

	/**
	 * Symbol index of the name of the creating thread
	 */
	public static final int OFFSET_createThreadName = 64;

	/**
	 * The simulated object size.
	 */
	public static final int OFFSET_simulatedSize = 68;

	/**
	 * Number of objects initialized thus far.
	 */
	public static int LastId;

	/**
	 * Reference date for the creation dates
	 */
	public static long startDate;

	public ObjectSP(int startAddress) {
		super(startAddress);
	}

	/**
	 * Initializes the header of a newly allocated object.
	 */
	public static void init(int objSP, int size, int clazz) {
		Memories.intMemory[(objSP + OFFSET_size) >> 2] = size;
		Memories.intMemory[(objSP + OFFSET_clazz) >> 2] = clazz;
		// The hash code is taken from the address once, at allocation. It is a stored field and is
		// not recomputed from the current address.
		Memories.intMemory[(objSP + OFFSET_hashcode) >> 2] = objSP;
		Memories.intMemory[(objSP + OFFSET_immortalUID) >> 2] = 0;
		Memories.intMemory[(objSP + OFFSET_immutableUID) >> 2] = 0;
		// Ids start at 1, since i2j_clinitCall resets LastId to 0.
		Memories.intMemory[(objSP + OFFSET_id) >> 2] = ++LastId;

		Interpretor thread = S3Scheduler.currentThread();
		solriTro.lang.String name = thread.getName();
		// Elapsed time since startDate, cut to an int.
		Memories.intMemory[(objSP + OFFSET_creationDate) >> 2] = (int) (OSSupport.currentTime() - startDate);
		Memories.intMemory[(objSP + OFFSET_createThreadName) >> 2] = S3.INSTANCE.symbols.getStringIndex(name);
		// The instruction pointer takes 8 bytes, filling offsets 56 to 63 ahead of
		// createThreadName at 64.
		Memories.setLong(objSP + OFFSET_createMethodIp, thread.ip);
		Memories.intMemory[(objSP + OFFSET_ownerIndex) >> 2] = thread.getCurrentContextOwner().getIndex();
		Memories.intMemory[(objSP + OFFSET_simulatedSize) >> 2] = 0;
		// name is needed only for its symbol index, so it is disposed once the index is stored.
		name.dispose();
	}

	protected static final int FLAG_RESERVED_A = 128;

	static private final int FLAG_OBJECT_INIT_INVOKED = 1;

	public static final int DEAD_SERVICE = -1;

	static public final int MARKED_IMMORTAL = -1;

	static public final int NOT_IMMORTAL = 0;

	public static void setObjectInitInvoked(int objSP) {
		// Only the FLAG_OBJECT_INIT_INVOKED bit is added. The other flag bits are left as they
		// are.
		Memories.setBitwiseOrByte(objSP + OFFSET_flags, Memories.byteMemory[objSP + OFFSET_flags], (byte)FLAG_OBJECT_INIT_INVOKED);
	}

	public static boolean isObjectInitInvoked(int objSP) {
		return (Memories.byteMemory[objSP + OFFSET_flags] & FLAG_OBJECT_INIT_INVOKED) != 0;
	}

	public static boolean isImmortal(int object) {
		// A null object counts as not immortal. Any non-zero UID counts as immortal, not only
		// MARKED_IMMORTAL.
		return object != 0 && Memories.intMemory[(object + OFFSET_immortalUID) >> 2] != 0;
	}

	/**
	 * Mark the object immortal.
	 */
	public static void setImmortal(int object) {
		Memories.intMemory[(object + OFFSET_immortalUID) >> 2] = MARKED_IMMORTAL;
		if (EventLogger.LogMemoryAllocation) {
			EventLogger.markImmortal(object);
		}
	}

	/**
	 * Marks the object immutable.
	 * @see #setImmutable__List_s3_allocator_ObjectSP_2II(int, int, int)
	 */
	public static int setImmutable(int ptr, int blockId, int uid) {
		return setImmutable__List_s3_allocator_ObjectSP_2II(ptr, blockId, uid);
	}

	/**
	 * Assign an "immutable" flag to the object with a unique id built from
	 * the block id and the index in the block. The object is also marked
	 * immortal.
	 * @return the immutable UID of the object
	 */
	public static int setImmutable__List_s3_allocator_ObjectSP_2II(int object, int blockId, int uid) {
		// An immutable object is always made immortal as well. An existing non-zero immortal UID
		// is kept.
		if (!isImmortal(object)) {
			Memories.intMemory[(object + OFFSET_immortalUID) >> 2] = MARKED_IMMORTAL;
		}
		// For example, block 3 and index 5 give 0x80030005. The block id is cut to 15 bits and the
		// index to 16 bits, so bit 31 holds only the immutable mark and the stored value is always
		// negative.
		int id = 0x8000_0000 |
				// bits 16-30: block id
				((blockId << 16) & 0x7FFF_0000) |
				// bits 0-15: index in the block
				(uid &0xFFFF);
		Memories.intMemory[(object + OFFSET_immutableUID) >> 2] = id;
		return id;
	}

	/**
	 * Test if this object has been marked immutable.
	 */
	public static boolean isImmutable(int ptr) {
		return isImmutable__List_s3_allocator_ObjectSP_2(ptr);
	}

	/**
	 * @see #isImmutable(int)
	 */
	public static boolean isImmutable__List_s3_allocator_ObjectSP_2(int object) {
		return Memories.intMemory[(object + OFFSET_immutableUID) >> 2] < 0;
	}

	/**
	 * @return the immutable block id of this {@link ObjectSP}
	 */
	public static int getImmutableBlockID(int ptr) {
		int id = Memories.intMemory[(ptr + OFFSET_immutableUID) >> 2];
		// Bit 31 is masked off before the shift, so the result is 0 to 32767 even though the
		// stored UID is negative.
		return (id & 0x7FFF0000) >> 16;
	}

	/**
	 * @return the index of this object in its immutable block.
	 */
	public static int getImmutableIndexInBlock(int ptr) {
		int id = Memories.intMemory[(ptr + OFFSET_immutableUID) >> 2];
		return id & 0xFFFF;
	}

	/**
	 * @return the immutable UID of this {@link ObjectSP}
	 */
	public static int getImmutableUID(int ptr) {
		return Memories.intMemory[(ptr + OFFSET_immutableUID) >> 2];
	}

	public static boolean isInternString(int ptr) {
		return isInternString__List_s3_allocator_ObjectSP_2(ptr);
	}

	/**
	 * An intern string is immutable with block id 0 and index 0.
	 */
	public static boolean isInternString__List_s3_allocator_ObjectSP_2(int obj) {
		// Block 0 with index 0 gives exactly 0x80000000, which is Integer.MIN_VALUE.
		return Memories.intMemory[(obj + OFFSET_immutableUID) >> 2] == Integer.MIN_VALUE;
	}

	public static final int getAOPStub(int obj, int typeID) {
		for (int aopStub = Memories.intMemory[(obj + OFFSET_aopStub) >> 2]; aopStub != 0;
				aopStub = Memories.intMemory[(aopStub + OFFSET_nextAOPStub) >> 2]) {
			// A stub matches when typeID is its own type or any of its superclasses. Stubs whose
			// type id resolves to null are skipped.
			for (Type aopStubType = NativeInterface.getTypeFromIdOrNull(Memories.intMemory[(aopStub + OFFSET_clazz) >> 2]);
					aopStubType != null;
					aopStubType = aopStubType.superclass) {
				if (aopStubType.id == typeID) {
					return aopStub;
				}
			}
		}
		return 0;
	}

	public static final boolean isCopyObject(int obj) {
		return Memories.intMemory[(obj + OFFSET_indexInTransaction) >> 2] < 0;
	}

	/**
	 * Tests if this object is an original object registered in a transaction.
	 */
	public static final boolean isCopiedObject(int obj) {
		return Memories.intMemory[(obj + OFFSET_indexInTransaction) >> 2] > 0;
	}

	public static final boolean isOriginalObject(int obj) {
		// An object outside any transaction, holding 0, counts as an original.
		return Memories.intMemory[(obj + OFFSET_indexInTransaction) >> 2] >= 0;
	}

	/**
	 * @return the index stored in [{@value #OFFSET_indexInTransaction}], for an
	 * original object as well as for a copy, or -1 when the object is not in a
	 * transaction.
	 */
	public static final int getIndexInTransactionContext(int obj) {
		if (Memories.intMemory[(obj + OFFSET_indexInTransaction) >> 2] == 0) {
			return -1;
		}
		int index;
		if (Memories.intMemory[(obj + OFFSET_indexInTransaction) >> 2] < 0) {
			// For a copy holding -3 this gives 3, and the method returns 2.
			index = 0 - Memories.intMemory[(obj + OFFSET_indexInTransaction) >> 2];
		} else {
			index = Memories.intMemory[(obj + OFFSET_indexInTransaction) >> 2];
		}
		return index - 1;
	}

	public static final void setIndexForCopy(int obj, int index) {
		// Index 0 is stored as -1 for a copy and as +1 for an original, so 0 stays free to mean
		// not in a transaction.
		Memories.intMemory[(obj + OFFSET_indexInTransaction) >> 2] = 0 - (index + 1);
	}

	public static final void setIndexForOriginalObject(int obj, int index) {
		Memories.intMemory[(obj + OFFSET_indexInTransaction) >> 2] = index + 1;
	}

	public static final void resetIndexForOriginalObject(int obj) {
		Memories.intMemory[(obj + OFFSET_indexInTransaction) >> 2] = 0;
	}

	public static boolean setAttachId(int obj, int attachId) {
		// Only 0 to 255 fit the byte field. A negative or larger id is refused with false, and
		// nothing is written.
		int internId = attachId & 0xFF;
		if (internId != attachId) {
			return false;
		}
		Memories.byteMemory[obj + OFFSET_osgiAttachId] = (byte) internId;
		return true;
	}

	public static int getAttachId(int obj) {
		// Masked so that ids 128 to 255 read back as positive values.
		return Memories.byteMemory[obj + OFFSET_osgiAttachId] & 0xFF;
	}

	public static void markDeadService(int object) {
		Memories.intMemory[(object + OFFSET_deadException) >> 2] = DEAD_SERVICE;
	}

	public static boolean isDeadService(int object) {
		return Memories.intMemory[(object + OFFSET_deadException) >> 2] == DEAD_SERVICE;
	}

	public static final boolean sameHeader(int source, int target) {
		if(Memories.intMemory[(source + OFFSET_size) >> 2] != Memories.intMemory[(target + OFFSET_size) >> 2]) {
			return false;
		}
		if(Memories.intMemory[(source + OFFSET_clazz) >> 2] != Memories.intMemory[(target + OFFSET_clazz) >> 2]) {
			return false;
		}
		if(Memories.intMemory[(source + OFFSET_hashcode) >> 2] != Memories.intMemory[(target + OFFSET_hashcode) >> 2]) {
			return false;
		}
		if(Memories.intMemory[(source + OFFSET_allocaNext) >> 2] != Memories.intMemory[(target + OFFSET_allocaNext) >> 2]) {
			return false;
		}
		if(Memories.intMemory[(source + OFFSET_immortalUID) >> 2] != Memories.intMemory[(target + OFFSET_immortalUID) >> 2]) {
			return false;
		}
		if(Memories.intMemory[(source + OFFSET_immutableUID) >> 2] != Memories.intMemory[(target + OFFSET_immutableUID) >> 2]) {
			return false;
		}
		if(Memories.getShort(source + OFFSET_immutableBlock) != Memories.getShort(target + OFFSET_immutableBlock)) {
			return false;
		}
		if(Memories.intMemory[(source + OFFSET_aopStub) >> 2] != Memories.intMemory[(target + OFFSET_aopStub) >> 2]) {
			return false;
		}
		if(Memories.intMemory[(source + OFFSET_nextAOPStub) >> 2] != Memories.intMemory[(target + OFFSET_nextAOPStub) >> 2]) {
			return false;
		}
		// An original and its copy store the same index with opposite signs, so both equal and
		// negated values count as a match.
		if(Memories.intMemory[(source + OFFSET_indexInTransaction) >> 2] != Memories.intMemory[(target + OFFSET_indexInTransaction) >> 2] &&
				Memories.intMemory[(source + OFFSET_indexInTransaction) >> 2] != 0 - Memories.intMemory[(target + OFFSET_indexInTransaction) >> 2]) {
			return false;
		}
		if(Memories.byteMemory[source + OFFSET_flags] != Memories.byteMemory[target + OFFSET_flags]) {
			return false;
		}
		return true;
	}

	/**
	 * Copy the data, keeping the transaction index of the target.
	 */
	public static void copyData(int source, int target) {
		// The target's transaction index is saved before Allocator.copyData and written back
		// after. The target thus keeps its own index and sign whatever the copy writes there.
		int index = Memories.intMemory[(target + OFFSET_indexInTransaction) >> 2];
		Allocator.copyData(source, target, true);
		Memories.intMemory[(target + OFFSET_indexInTransaction) >> 2] = index;
	}

	public static Module getOwner(int object) {
		int ownerIndex = Memories.intMemory[(object + OFFSET_ownerIndex) >> 2];
		return S3.INSTANCE.getModuleByIndex(ownerIndex);
	}

	public static void setOwner(int object, Module owner) {
		if (owner != null) {
			Memories.intMemory[(object + OFFSET_ownerIndex) >> 2] = owner.getIndex();
		} else {
			// A null owner is stored as index -1.
			Memories.intMemory[(object + OFFSET_ownerIndex) >> 2] = -1;
		}
	}

	public static void i2j_clinitCall() {
		LastId = 0;
		startDate = OSSupport.currentTime();
	}

	@Override public void i2j_toString(StringBuilder sb) {
		sb.append("size=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_size) >> 2]);
		sb.append(",clazz=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_clazz) >> 2]);
		sb.append(",hashcode=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_hashcode) >> 2]);
		sb.append(",deadException=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_deadException) >> 2]);
		sb.append(",allocaNext=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_allocaNext) >> 2]);
		sb.append(",immortalUID=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_immortalUID) >> 2]);
		sb.append(",aopStub=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_aopStub) >> 2]);
		sb.append(",nextAOPStub=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_nextAOPStub) >> 2]);
		sb.append(",indexInTransaction=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_indexInTransaction) >> 2]);
		sb.append(",immutableUID=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_immutableUID) >> 2]);
		sb.append(",immutableBlock=");
		sb.append(Memories.getShort(i2j_startAddress + OFFSET_immutableBlock));
		sb.append(",flags=");
		sb.append(Memories.byteMemory[i2j_startAddress + OFFSET_flags]);
		sb.append(",osgiAttachId=");
		sb.append(Memories.byteMemory[i2j_startAddress + OFFSET_osgiAttachId]);
		sb.append(",ownerIndex=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_ownerIndex) >> 2]);
		sb.append(",id=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_id) >> 2]);
		sb.append(",creationDate=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_creationDate) >> 2]);
		sb.append(",createMethodIp=");
		sb.append(Memories.getLong(i2j_startAddress + OFFSET_createMethodIp));
		sb.append(",createThreadName=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_createThreadName) >> 2]);
		sb.append(",simulatedSize=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_simulatedSize) >> 2]);
	}

}
