package ist.s3.lang.support;

/**
 * A {@link BigInt} operation gives a value out of its range.
 */
public class BigIntOverFlowException extends Exception {

	public BigIntOverFlowException(String message) {
		super(message);
	}

}
