package ist.s3.kf;

import solriTro.lang.Memories;

public class FeatureSP extends ModuleSP {
	
	/*
	 * Offset of the entry point of the feature
	 */
	public static final int OFFSET_entryPoint = 96;
	/*
	 * Offset of the field stopStep of the feature
	 *   0 <=> not stopped and not reinstalling
	 *   1 <=> stopping
	 *   2 <=> stopped
	 *   3 <=> reinstalling
	 */
	public static final int OFFSET_stopStep = 92;
	/*
	 * Offset of the field stopCause of the feature
	 *   0 <=> not stopped
	 *   1 <=> kernel decision
	 *   2 <=> memory manager decision
	 *   3 <=> watchdog decision
	 */
	public static final int OFFSET_stopCause = 88;
	/*
	 * Offset of the Feature section in FeaturesSectionDescriptor
	 */
	public static final int OFFSET_featureSectionDescriptor = 80;
	
	/*
	 * Stop step
	 */
	public static final int STOP_STEP_INSTALLED = 0x4;
	public static final int STOP_STEP_REINSTALLING = 0x3;
	public static final int STOP_STEP_STOPPED = 0x2;
	public static final int STOP_STEP_STOPPING = 0x1;
	public static final int STOP_STEP_NOT_STOPPED = 0x0;

	/*
	 * Stop cause
	 */
	public static final int STOP_CAUSE_WATCHDOG = 0x3;
	public static final int STOP_CAUSE_MEMORY = 0x2;
	public static final int STOP_CAUSE_KERNEL = 0x1;
	public static final int STOP_CAUSE_NOT_STOPPED = 0x0;	
	
	/*
	 * Size of the FeatureSP structure
	 */
	public static final int STRUCT_sizeOf = 100;
	
	public FeatureSP(int startAddress) {
		super(startAddress);
	}

	public void i2j_toString(StringBuilder sb) {
		super.i2j_toString(sb);
		sb.append("featureSectionDescriptor=");
		// intMemory is indexed by byte address >> 2, so these offsets rely on i2j_startAddress
		// being 4-aligned.
		sb.append(Memories.getLong(i2j_startAddress + OFFSET_featureSectionDescriptor));
		sb.append(",stopCause=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_stopCause) >> 2]);		
		sb.append(",stopStep=");
		sb.append(Memories.intMemory[(i2j_startAddress + OFFSET_stopStep) >> 2]);
		sb.append(",@entryPoint=");
		sb.append(Memories.getInt(i2j_startAddress + OFFSET_entryPoint));
	}
}
