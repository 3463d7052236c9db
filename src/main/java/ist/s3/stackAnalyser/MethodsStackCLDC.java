/*
 * Maps method-name symbols to stack sizes for the CLDC SOAR file, in a table created at class
 * initialization and released by freeMethodsStackCLDC.
 */
package ist.s3.stackAnalyser;

import solriTro.lang.Memories;

import ist.s3.S3;
import ist.tools.IntToIntTable;

public class MethodsStackCLDC extends solriTro.lang.Object{

	static IntToIntTable methodsNameToSize;

	public static int getSizeFromMethodName (
		final int fullMethodDesc) {
		return methodsNameToSize.at(fullMethodDesc);
	}

	public static void putSizeFromMethodName (
		int name, 
		int size) {
		// Interns the caller's byte array, whose length comes from its header, as a symbol index.
		// The caller keeps ownership of the array.
		name = S3.INSTANCE.symbols.getByteArrayIndex___3BII(name, 0, Memories.intMemory[(name - 4) >> 2]);
		methodsNameToSize.atPut(name, size);
	}

	public static void freeMethodsStackCLDC() {
		if (methodsNameToSize != null) {
			methodsNameToSize.dispose();
			methodsNameToSize = null;
		}
	}

	public static void i2j_clinitCall() {
		methodsNameToSize = new IntToIntTable();
	}

}
