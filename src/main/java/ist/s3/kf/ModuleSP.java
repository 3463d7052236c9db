package ist.s3.kf;

import solriTro.lang.Memories;

import ist.s3.allocator.ObjectSP;

public class ModuleSP extends ObjectSP {

	/*
	 * Offset of the data of the module (name, version, uid and principal, see KernelNatives.getData)
	 */
	public static final int OFFSET_data = 72;
	/*
	 * Offset of the principal of the module
	 */
	public static final int OFFSET_principal = 76;

	/*
	 * Size of the ModuleSP structure
	 */
	public static final int STRUCT_sizeOf = 80;

	public ModuleSP(int startAddress) {
		super(startAddress);
	}

	public void i2j_toString(StringBuilder sb) {
		super.i2j_toString(sb);
		sb.append(",data=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_data) >> 2]);
		sb.append(",principal=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_principal) >> 2]);
		sb.append(',');
	}
}
