package ist.s3.kf;

import solriTro.lang.Array;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.load.FoundResourceListener;
import ist.s3.load.Loader;
import ist.s3.load.ParsedPropertyListFileListener;

/**
 * Reads the .si files found in the classpath of a feature: one shared interface name per line.
 */
public class SharedInterfaceResourceListener extends ParsedPropertyListFileListener implements FoundResourceListener {

	private final SharedInterfaces sharedInterfaces;

	/*
	 * Name of the .si file being read
	 */
	private int resourceName;

	public SharedInterfaceResourceListener(SharedInterfaces sharedInterfaces) {
		this.sharedInterfaces = sharedInterfaces;
	}

	public void resourceFound(int entryName, int content) {
		resourceName = entryName;
		parseProperties(null, content);
	}

	protected void propertyParsed(Loader loader, int content, int keyStart, int keyLength, int valueStart, int valueLength) {
		int name = SolritroRuntimeSupport.allocateArray(keyLength, 1);
		Array.copy8Bits(content, keyStart, name, 0, keyLength);
		sharedInterfaces.add___3B_3B(name, resourceName);
		SolritroRuntimeSupport.free(name);
	}
}
