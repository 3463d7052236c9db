package ist.s3.kf;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

/**
 * Gives each module (kernel or feature) its own uid.
 */
public class ModuleUidGenerator extends solriTro.lang.Object {

	private static final int UID_LENGTH = 8;

	private static int LastUid;

	/**
	 * @return a new byte array holding the next uid (big-endian), owned by the caller
	 */
	public static int newUid() {
		int uid = SolritroRuntimeSupport.allocateArray(UID_LENGTH, 1);
		int value = ++LastUid;
		for (int i = UID_LENGTH; --i >= 0;) {
			Memories.byteMemory[uid + i * 1] = (byte) value;
			value >>>= 8;
		}
		return uid;
	}
}
