package ist.s3.constants;

/**
 * A constant of the *.constants.list files that is undefined or of the wrong
 * type; becomes the application's com/is2t/bon/InvalidConstantError.
 */
public class InvalidConstantError extends solriTro.lang.RuntimeException {

	/** One of the Constants.ERROR_* codes. */
	public int errorCode;

	/** The constant name (a java/lang/String object), or 0. */
	public int name;

	/** The constant value (a java/lang/String object), or 0. */
	public int value;

	public InvalidConstantError(int errorCode) {
		this.errorCode = errorCode;
	}

	public InvalidConstantError(int errorCode, int name, Object nameArray, int value, Object valueArray) {
		this.errorCode = errorCode;
		this.name = name;
		this.value = value;
	}

}
