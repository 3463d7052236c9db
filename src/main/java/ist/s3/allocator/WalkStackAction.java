package ist.s3.allocator;

/**
 * Action applied by {@link Allocator#walkStack} to each frame of a thread
 * stack and to the references it holds. Each method returns false to stop the
 * walk.
 */
public abstract class WalkStackAction extends solriTro.lang.Object {

	/**
	 * @param conventionCallSP the frame (convention call structure) to browse
	 */
	public abstract boolean browseFrame(int conventionCallSP);

	/**
	 * @param object an object allocated in the frame (alloca list)
	 */
	public abstract boolean browseAllocaReference(int object);

	/**
	 * @param ptr the address of a stack slot that holds a reference
	 */
	public abstract boolean browseReference(int ptr);

}
