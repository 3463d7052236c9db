package ist.s3.monitoring.logs;

import ist.s3.S3;
import ist.s3.load.Type;

/**
 * Allocation counts of a type between two memory logs.
 */
public class MonitoredType extends solriTro.lang.Object {

	public Type type;

	/** Instances allocated since the last memory log. */
	public int nbAllocation;

	/** Instances alive at the last heap scan, and their total size. */
	public int nbAlive;
	public long size;

	public MonitoredType(int typeId) {
		type = S3.INSTANCE.kernelLoader.getTypeFromId(typeId);
	}

	public void allocated() {
		nbAllocation++;
	}

	public void alive() {
		nbAlive++;
	}

	public void size(long size) {
		this.size += size;
	}

	public void init() {
		nbAllocation = 0;
		nbAlive = 0;
		size = 0;
	}

}
