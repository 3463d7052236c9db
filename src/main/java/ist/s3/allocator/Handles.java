package ist.s3.allocator;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;

import ist.s3.S3Messages;
import ist.s3.threads.S3Scheduler;

/**
 * Table of pinned objects.
 * The content of the table is updated during a GC flip.
 */
public class Handles extends solriTro.lang.Object {

	/**
	 * Pointer to a block of 4-byte slots.
	 * The first index (offset=0) is reserved; it receives the object that
	 * could not be pinned when the table is full.
	 * The nth index points to a Java object (or NULL)
	 *
	 * @see Allocator#copy(int)
	 */
	private final int pinnedObjects;

	/**
	 * Index of a "free" slot in {@link #pinnedObjects}, or -1 when the table is full.
	 */
	private int free;

	/**
	 * Creates the table of handles used to access Java objects that may be
	 * moved by the GC.
	 */
	public Handles(int size) {
		super();
		pinnedObjects = SolritroRuntimeSupport.allocateArray(size, 4);
		// location 0 is reserved; nullify
		Memories.intMemory[(pinnedObjects + 0) >> 2] = 0;
		free = 1;
	}

	@Override
	public void dispose() {
		if (pinnedObjects != 0) {
			SolritroRuntimeSupport.free(pinnedObjects);
		}
	}

	/**
	 * Allocate a pinned object, i.e., a C handle, in the shared handles. Ensure
	 * the object is updated by the GC.
	 *
	 * Once the object is not used anymore, it must be released by releasePinnedObject().
	 * @see #releasePinnedObject(int)
	 */
	public int pinObject(int obj) {
		if (obj == 0) {
			return 0;
		}
		// accessing pinnedObjects area from multiple threads must be controlled
		// by a lock.
		Monitor monitor = S3Scheduler.monitorHandles;
		monitor.enter();
		try {
			if (free == -1) {
				S3Messages.errln(SolritroStringSupport.internString("<panic>Cannot pin objects anymore!<panic>"));
				S3Messages.errln(SolritroStringSupport.internString("<panic>You should exit the application.<panic>"));
				S3Messages.errln(SolritroStringSupport.internString("<panic>Unexpected crash/behavior may occur.<panic>"));
				// On overflow the object is parked in reserved slot 0 and the caller gets 0, the
				// same value as a null pin.
				Memories.intMemory[(pinnedObjects + 0) >> 2] = obj;
				return 0;
			}
			int result = free;
			Memories.intMemory[(pinnedObjects + free * 4) >> 2] = obj;
			int stop = Memories.intMemory[(pinnedObjects - 4) >> 2];
			// Search forward from the slot just filled, then wrap around from slot 1. Slot 0 is
			// never handed out as free.
			for (int j = free; ++j<stop;) {
				if (Memories.intMemory[(pinnedObjects + j * 4) >> 2]==0) {
					free = j;
					return result;
				}
			}
			stop = free;
			for (int i = 0; ++i<stop;) {
				if (Memories.intMemory[(pinnedObjects + i * 4) >> 2]==0) {
					free = i;
					return result;
				}
			}
			free = -1;
			return result;
		} finally {
			monitor.exit();
		}
	}

	public void releasePinnedObject(int index) {
		if (index == 0) {
			// when the handle is 0, this has no impact (NULL)
			return;
		}
		// accessing pinnedObjects area from multiple threads must be controlled
		// by a lock.
		Monitor monitor = S3Scheduler.monitorHandles;
		monitor.enter();
		try {
			Memories.intMemory[(pinnedObjects + index * 4) >> 2] = 0;
			// The released slot becomes the next one handed out, wherever it lies in the table.
			free = index;
		} finally {
			monitor.exit();
		}
	}

	public void releaseAllPinnedObject() {
		// accessing pinnedObjects area from multiple threads must be controlled
		// by a lock.
		Monitor monitor = S3Scheduler.monitorHandles;
		monitor.enter();
		try{
			// Clears slots 1 to length-1. Slot 0 keeps any object parked there on overflow.
			for (int i = Memories.intMemory[(pinnedObjects - 4) >> 2]; --i>=1;) {
				Memories.intMemory[(pinnedObjects + i * 4) >> 2] = 0;
			}
			free = 1;
		} finally {
			monitor.exit();
		}
	}

	public int getPinnedObject(int index) {
		Monitor monitor = S3Scheduler.monitorHandles;
		monitor.enter();
		try {
			return Memories.intMemory[(pinnedObjects + index * 4) >> 2];
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Releases the slot of {@link #pinnedObjects} holding the given object, if any.
	 */
	public void freeObject(int obj) {
		if (obj == 0) {
			// Cannot free null pointer
			return;
		}
		// accessing pinnedObjects area from multiple threads must be controlled
		// by a lock.
		Monitor monitor = S3Scheduler.monitorHandles;
		monitor.enter();
		try {
			// Scans from the top, so only the highest slot holding obj is cleared.
			for (int i = Memories.intMemory[(pinnedObjects - 4) >> 2]; --i>=1;) {
				if (Memories.intMemory[(pinnedObjects + i * 4) >> 2]==obj) {
					Memories.intMemory[(pinnedObjects + i * 4) >> 2] = 0;
					free = i;
					return;
				}
			}
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Update all pinned objects after a copy GC flip. Every objects must be copied
	 * into the next semi-space.
	 */
	public void flipPinnedObjects(Allocator gc) {
		final int pinned = pinnedObjects;
		int i = Memories.intMemory[(pinned - 4) >> 2];
		// Slot 0 is skipped. Every other slot, empty or not, is replaced by the result of gc.copy.
		while (--i>=1) {
			int obj = Memories.intMemory[(pinned + i * 4) >> 2];
			Memories.intMemory[(pinned + i * 4) >> 2] = gc.copy(obj);
		}
	}
}
