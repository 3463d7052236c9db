package ist.s3.soar;

import ist.tools.IntToIntTable;

/**
 * The instance sizes of the types selected by the SOAR file.
 */
public class SoarTypesSize extends solriTro.lang.Object {

	/** Number of types whose size the SOAR file gives */
	public static int NbTypes;

	/** Type name symbol to instance size */
	static IntToIntTable typesSize;

	public static void putSize(int typeName, int size) {
		typesSize.atPut(typeName, size);
		NbTypes++;
	}

	public static void freeSoarTypeSize() {
		if (typesSize != null) {
			typesSize.dispose();
			typesSize = null;
		}
		NbTypes = 0;
	}

	public static void i2j_clinitCall() {
		typesSize = new IntToIntTable();
		NbTypes = 0;
	}
}
