package ist.s3.tool;

/**
 * A text that cannot be parsed (numbers of ParseNumber, hexadecimal strings of
 * ParseString, ...).
 */
public class ParserException extends solriTro.lang.RuntimeException {

	public static ist.s3.tool.ParserException ParserNumberException;

	public byte __solritro__id__;

	public static ParserException parseNumberError() {
		return ParserNumberException;
	}

	public static void i2j_clinitCall() {
		ParserNumberException = new ist.s3.tool.ParserException();
	}

}
