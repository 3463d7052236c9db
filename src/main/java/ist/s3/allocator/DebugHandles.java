package ist.s3.allocator;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.proc.NativeInterface;

/**
 * A {@linkplain DebugHandles} instance is used to manage the debugger
 * handles. Each handle designates an {@linkplain ObjectSP}
 * instance. The handle is composed of an index <i>INDEX</i> in the handle
 * table, and the current generation of that index
 * <i>GEN</i>. The handle is <i>GEN * LENGTH + INDEX</i>.<br>
 * When a {@linkplain ObjectSP} is evacuated during a GC flip, the old handle is
 * still valid after the GC flip, because the {@linkplain ObjectSP} pointer stored
 * at its index is updated to reflect the new semi-space. <br>
 * When a handle is disposed, the generation is incremented for its index,
 * and therefore the old handle becomes invalid. <br>
 */
public class DebugHandles extends solriTro.lang.Object {

	/**
	 * Each index points to an {@linkplain ObjectSP} or is "null".
	 * If GC is triggered and objects have been evacuated to a new semi-space,
	 * the index is updated to point to the new location.
	 */
	public final int objects;
	private final int size;
	/**
	 * The highest index used so far.
	 * @see #free
	 */
	private int last;
	/** A free index in the array, or {@link #NO_MORE_FREE_INDEX} when the array is full. */
	public int free;
	/** Incremented by one when the handle at an index is disposed. */
	public final int generation;
	private final int isProtected;

	private static final boolean VERBOSE_DEBUG_HANDLES = false;
	private static final int NO_MORE_FREE_INDEX = -1;
	/** The first valid index is one. */
	public static final int FIRST_HANDLE = 1;

	/**
	 * Create and initialize a table for {@linkplain DebugHandles}.
	 * @param size the maximum number of active handles.
	 */
	public DebugHandles(int size) {
		super();
		this.size = size;
		this.objects = SolritroRuntimeSupport.allocateArray(size, 8);
		this.generation = SolritroRuntimeSupport.allocateArray(size, 4);
		this.isProtected = SolritroRuntimeSupport.allocateArray(size, 1);
		free = FIRST_HANDLE;
		last = free;
	}

	@Override
	public void dispose() {
		SolritroRuntimeSupport.free(objects);
		SolritroRuntimeSupport.free(generation);
		SolritroRuntimeSupport.free(isProtected);
	}

	/**
	 * Copies the objects of the protected handles into the new semi-space.
	 * @param gc is used to copy the pointed objects.
	 * @see Allocator#flip()
	 */
	public void gcScan(Allocator gc) {
		for (int index = FIRST_HANDLE; index < size; ++index) {
			// Only handles protected by disableCollection keep their objects alive across a flip.
			if(Memories.byteMemory[isProtected + index * 1] != 0) {
				int obj = (int)Memories.getLong(objects + index * 8);
				gc.copy(obj);
			}
		}
	}

	/**
	 * GC is done, and the memory has been released. The handles still pointing
	 * into the released Java heap are disposed.
	 * @param fromStart is the first address of the released Java heap.
	 * @param fromEnd is the last address of the released Java heap.
	 */
	public void gcIsDone(int fromStart, int fromEnd) {
		for (int index = FIRST_HANDLE; index <= last; ++index) {
			long obj = Memories.getLong(objects + index * 8);
			// Objects still in the released space were not copied, so their handles are disposed.
			if (obj >= fromStart && obj < fromEnd) {
				disposeHandleAtIndex(index);
			}
		}
	}

	public int searchHandle(int obj) {
		long objL = S3Memories.securePtr(obj);
		int handle = this.last + 1;
		// Scans from last down to FIRST_HANDLE. Returns the handle encoded with the current
		// generation, or -1 when obj has no handle.
		for (; --handle>=FIRST_HANDLE;) {
			long aObj = Memories.getLong(objects + handle * 8);
			if (aObj == objL) {
				return handle + Memories.intMemory[(generation + handle * 4) >> 2] * Memories.intMemory[(objects - 4) >> 2];
			}
		}
		return -1;
	}

	/**
	 * Tests if the index <code>handle</code> may points to an {@linkplain ObjectSP}
	 * (range test: it may not if the index is outside the range of used
	 * indexes).
	 *
	 * If the index points to an {@linkplain ObjectSP}, the function tests if the
	 * handle is not obsolete.
	 * @return
	 * <ul>
	 * <li><i>INDEX</i> if a valid handle
	 * <li>-1 if not a valid handle
	 * <li>-2 if a collected handle
	 * <li>0 if a null handle
	 * </ul>
	 */
	public int getObjectIndexAtHandle(int handle) {
		int stop = Memories.intMemory[(objects - 4) >> 2];
		int index = (handle % stop);
		// A multiple of LENGTH, including 0, is the null handle. A negative handle leaves a
		// negative remainder and ends in the -1 case.
		if (index == 0) {
			return 0;
		}
		if (index < FIRST_HANDLE || index > last) {
			return -1;
		}
		// the index is now in an allowed range,
		// we need to ensure the handle belongs to the correct generation.
		if (isCollected(handle)) {
			return -2;
		}
		return index;
	}

	public int getObjectAtIndex(int index) {
		long obj = Memories.getLong(objects + index * 8);
		return (int)obj;
	}

	public int getOrCreateHandle(int obj) {
		if (obj == 0) {
			return  0;
		}
		int handle = searchHandle(obj);
		if (handle >= FIRST_HANDLE) {
			return handle;
		}
		if (free == NO_MORE_FREE_INDEX) {
			// force a GC
			int debugHandle = NativeInterface.pin(obj);
			S3.INSTANCE.allocator.flip();
			obj = NativeInterface.pinnedObject(debugHandle);
			NativeInterface.releasePin(debugHandle);
			if (free == NO_MORE_FREE_INDEX) {
				S3Messages.errln(SolritroStringSupport.internString("<panic>Cannot hold debug objects anymore!<panic>"));
				S3Messages.errln(SolritroStringSupport.internString("<panic>You should exit the application.<panic>"));
				S3Messages.errln(SolritroStringSupport.internString("<panic>Unexpected crash/behavior may occur.<panic>"));
				return 0;
			}
		}
		// take the free index
		int result = free;
		Memories.setLong(objects + result * 8, S3Memories.securePtr(obj));
		if (result > last) {
			last = result;
		}
		// The handle is INDEX + GEN * LENGTH, with LENGTH read from the int just before the
		// objects block. For example, with LENGTH 100, index 7 and generation 2 the handle is 207,
		// and 207 % 100 gives back 7.
		result = result + Memories.intMemory[(generation + result * 4) >> 2] * Memories.intMemory[(objects - 4) >> 2];

		// we search for a new free index
		int stop = Memories.intMemory[(objects - 4) >> 2];
		// Look for the next empty slot after the one just taken, then wrap around from index 1.
		// Index 0 is never handed out.
		for (int j = free; ++j<stop;) {
			if (Memories.getLong(objects + j * 8) == 0) {
				free = j;
				return result;
			}
		}
		stop = free;
		for (int i = 0; ++i<stop;) {
			if (Memories.getLong(objects + i * 8) == 0) {
				free = i;
				return result;
			}
		}
		free = NO_MORE_FREE_INDEX;
		// free = -1, return result
		return result;
	}

	public void disposeHandle(int handle) {
		int realIndex = getObjectIndexAtHandle(handle);
		if (realIndex >= FIRST_HANDLE) {
			disposeHandleAtIndex(realIndex);
		}
	}

	private void disposeHandleAtIndex(int index) {
		// free is kept at the lowest released index, so low slots are reused first. Bumping the
		// generation invalidates every handle given out for this index.
		if (free == NO_MORE_FREE_INDEX || free > index) {
			free = index;
		}
		Memories.setLong(objects + index * 8, 0);
		Memories.intMemory[(generation + index * 4) >> 2]++;
		Memories.byteMemory[isProtected + index * 1] = 0;
	}

	public void setForwardingAddress(int oldAddress, int newAddress) {
		int handle = searchHandle(oldAddress);
		if (handle >= FIRST_HANDLE) {
			Memories.setLong(objects + (handle % size) * 8, S3Memories.securePtr(newAddress));
		}
	}

	public boolean isCollected(int handle) {
		int index = handle % size;
		// Disposal moves the generation at an index on, so an old handle no longer matches. With
		// size 100, handle 207 at index 7 stops matching once generation 2 becomes 3, because 7 +
		// 300 = 307.
		return handle != index + size * Memories.intMemory[(generation + index * 4) >> 2];
	}

	public int disableCollection(int handle) {
		int index = getObjectIndexAtHandle(handle);
		// Negative means an out-of-range or obsolete handle. An empty slot is also refused with
		// -1.
		if (index < 0) {
			return -1;
		}
		if (getObjectAtIndex(index) == 0) {
			return -1;
		}
		Memories.byteMemory[isProtected + index * 1] = 1;
		return 0;
	}

	public int enableCollection(int handle) {
		int index = getObjectIndexAtHandle(handle);
		if (index < 0) {
			return -1;
		}
		if (getObjectAtIndex(index) == 0) {
			return -1;
		}
		Memories.byteMemory[isProtected + index * 1] = 0;
		return 0;
	}

}
