package ist.s3.kf;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

/**
 * The principal of a module, which S3 does not sign: its common name is the name of the module,
 * the other fields of its distinguished name are empty.
 */
public class FakePrincipal extends solriTro.lang.Object {

	/*
	 * Number of fields of the distinguished name: CN, OU, O, L, ST, C
	 */
	public static final int NB_FIELDS = 6;

	/*
	 * int array of the NB_FIELDS char arrays of the fields
	 */
	public final int data;

	private static int Fields;

	private FakePrincipal(int data) {
		this.data = data;
	}

	public static FakePrincipal build(Module module) {
		Memories.intMemory[Fields + 0 >> 2] = module.getName();
		return new FakePrincipal(Fields);
	}

	public static void i2j_clinitCall() {
		int empty = SolritroRuntimeSupport.allocateArray(0, 2);
		Fields = SolritroRuntimeSupport.allocateArray(NB_FIELDS, 4);
		for (int i = 1; i < NB_FIELDS; i++) {
			Memories.intMemory[Fields + i * 4 >> 2] = empty;
		}
	}
}
