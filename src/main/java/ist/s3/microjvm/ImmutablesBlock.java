package ist.s3.microjvm;

/**
 * A block of immutables of the simulated micro JVM: its name, its size and the storage costs of the
 * immutables_blocks_storage of the micro JVM information file.
 */
public class ImmutablesBlock extends solriTro.lang.Object {

	public String name;
	public long size;
	public int tableOverhead;
	public int writeGranularity;
	public int objectOverhead;
	public int objectLinkOverhead;
	public int keyCharacterSize;
	public boolean reuseKeys;

	public ImmutablesBlock(String name, long size, int tableOverhead, int writeGranularity, int objectOverhead,
			int objectLinkOverhead, int keyCharacterSize, boolean reuseKeys) {
		this.name = name;
		this.size = size;
		this.tableOverhead = tableOverhead;
		this.writeGranularity = writeGranularity;
		this.objectOverhead = objectOverhead;
		this.objectLinkOverhead = objectLinkOverhead;
		this.keyCharacterSize = keyCharacterSize;
		this.reuseKeys = reuseKeys;
	}

	@Override
	public void dispose() {
		name = null;
	}
}
