package ist.s3.lang.support;

/**
 * A {@link BigInt} operation overflows one of its internal digits.
 */
public class BigIntInternalOverFlowException extends Exception {

	public BigIntInternalOverFlowException(String message) {
		super(message);
	}

}
