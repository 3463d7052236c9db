package ist.s3.allocator;

import solriTro.lang.Memories;

/**
 * Copies into the to-space each object that a thread stack refers to, and
 * updates the stack slot (garbage collector flip).
 */
public class WalkStackActionCopy extends WalkStackAction {

	private final Allocator allocator;

	public WalkStackActionCopy(Allocator allocator) {
		this.allocator = allocator;
	}

	@Override
	public boolean browseFrame(int conventionCallSP) {
		return true;
	}

	@Override
	public boolean browseAllocaReference(int object) {
		// alloca objects are pinned: Handles.flipPinnedObjects moves them
		return true;
	}

	@Override
	public boolean browseReference(int ptr) {
		Memories.intMemory[ptr >> 2] = allocator.copy(Memories.intMemory[ptr >> 2]);
		return true;
	}

}
