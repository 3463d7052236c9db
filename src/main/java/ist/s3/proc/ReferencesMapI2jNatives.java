package ist.s3.proc;

/**
 * Plain-Java side of ReferencesMap: runs the recursive analysis and reports a host stack overflow
 * as an ist.s3.proc.StackOverflowError.
 */
public class ReferencesMapI2jNatives {

	private final ReferencesMap referencesMap;

	public ReferencesMapI2jNatives(ReferencesMap referencesMap) {
		this.referencesMap = referencesMap;
	}

	public void analyseSafe(int opIndex, int stackPrevious, int stackPtrPrevious) {
		try {
			referencesMap.analyse(opIndex, stackPrevious, stackPtrPrevious);
		} catch (java.lang.StackOverflowError e) {
			throw StackOverflowError.StackOverflowError;
		}
	}
}
