/*
 * Holds one module's state as read from its description file: name and version as char-array
 * handles, an immutables data-file handle, a uid, and static field values keyed by each field's
 * addr. Subclasses supply the Loader whose classpath, resources and symbols the other methods use.
 * A parse listener fills the properties through the setters, checkValidity then requires name and
 * version, and gcScan lets a collector replace every stored static value.
 */
package ist.s3.kf;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.FatalError;
import ist.s3.S3Messages;
import ist.s3.allocator.Allocator;
import ist.s3.immutables.ImmutablesManager;
import ist.s3.io.fs.FileSystem;
import ist.s3.load.ClasspathEntry;
import ist.s3.load.FieldInfo;
import ist.s3.load.FoundResourceListener;
import ist.s3.load.Loader;
import ist.tools.ArrayOfChars;
import ist.tools.IntToIntTable;

public abstract class Module extends solriTro.lang.Object {
	private final int index;

	/**
	 * Byte-array handle copied from the immutables property; 0 means none was parsed, and
	 * loadImmutables then returns at once.
	 */
	public int immutables;
	
	public int uid;
	private int name;
	private int version;
	public boolean isKfFileFound;

	public static final int KERNEL_INDEX = -1;
	
	private final IntToIntTable statics; // FieldInfo.addr -> int value
	
	public Module(int index) {
		this.index = index;
		uid = ModuleUidGenerator.newUid();
		statics = new IntToIntTable();
	}
	
	/**
	 * The current uid is freed with no zero check before id is adopted, so the module holds only
	 * the new handle afterwards.
	 */
	protected void setUid(int id) {
		SolritroRuntimeSupport.free(uid);
		uid = id;
	}
	
	public abstract Loader getLoader();
	
	public int getName() {
		return name;
	}
	
	public void setName(int name) {
		// 0 means unset; any earlier handle is freed before it is replaced, so the setter takes
		// over the array it is given.
		if (this.name != 0) {
			SolritroRuntimeSupport.free(this.name);
		}
		this.name = name;
	}

	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		if (this.version != 0) {
			SolritroRuntimeSupport.free(this.version);
		}
		this.version = version;
	}
	
	public boolean isKernel() {
		return false;
	}
	
	public boolean ownsResource(int resourceId) {
		return getLoader().ownsResource(resourceId);
	}
	
	public void loadImmutables() {
		if (immutables == 0) {
			return;
		}
		solriTro.lang.String immutablesUid = new solriTro.lang.String(immutables, null);
		ImmutablesManager.getOrCreate(getLoader()).loadDataFile(immutablesUid, false, getLoader());
		immutablesUid.dispose();
	}
	
	protected void loadConfiguration(int configurationFileExtensionIndex, FoundResourceListener l) {
		Loader loader = getLoader();
		ClasspathEntry[] classpath = loader.classpath;
		for (int i = 0; i < classpath.length; i++) {
			ClasspathEntry cp = classpath[i];
			FileSystem.loadResources(cp.path, cp.isDirectory(), configurationFileExtensionIndex, l);
		}
	}

	protected void checkValidity() {
		// Both properties are required; if either is still 0, the message names the missing one
		// and loading stops with the shared FatalError instance.
		if (getName() == 0 || version == 0) {
			S3Messages.errln(new solriTro.lang.StringBuilder()
				.append(SolritroStringSupport.internString("Cannot load properties from .kf file "))
				.append(name == 0 ? SolritroStringSupport.internString("name is null ")
					: SolritroStringSupport.internString(""))
				.append(version == 0 ? SolritroStringSupport.internString(" version is null")
					: SolritroStringSupport.internString("")).toStringAndFree()
			);
			throw FatalError.FatalError;
		}
	}

    public int getIndex() {
		return index;
    }

    public solriTro.lang.String getPrintableName() {
		// The scratch byte array is freed in finally, so it is released even when building the
		// String throws.
		int scratch = ArrayOfChars.fromCharsToBytes___3C(getName());
		try {
			return new solriTro.lang.String(scratch, null);
		}
		finally {
			SolritroRuntimeSupport.free(scratch);
		}
    }

	public abstract int getJavaModule();
	
	// Statics are keyed on the field's 'addr'.
	public boolean staticNeedsInitialization(FieldInfo field) {
		// A stored 0 counts as no value, so a field needs initialization only when it has an init
		// method and its entry is 0.
		return field != null && field.initMethod != null
			&& statics.at((int) field.addr) == 0;
	}
	
	public long getStaticValue(FieldInfo field) {
		return statics.at((int) field.addr);
	}
	
	public void setStaticValue(FieldInfo field, int value) {
		statics.atPut((int) field.addr, value);
	}
	
	public void gcScan(Allocator allocator) {
		int keys = statics.keys();
		// The int stored just before the keys array is used as its element count; each key's value
		// is replaced by allocator.copy of that value.
		for (int i = 0; i < Memories.intMemory[(keys - 4) >> 2]; i++) {
			int key = Memories.intMemory[(keys + 4 * i) >> 2];
			int value = statics.at(key);
			statics.atPut(key, allocator.copy(value));
		}
	}
	
	public void resetStaticLocalStorage() {
		statics.clear();
	}
}
