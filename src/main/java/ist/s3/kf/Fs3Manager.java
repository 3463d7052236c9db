package ist.s3.kf;

/**
 * Manages the .fs3 files of the dynamic features: the ones found in the dynamic features directory
 * at start-up and the ones the application transfers.
 */
public class Fs3Manager extends solriTro.lang.Object {

	/*
	 * Directory of the .fs3 files, null for a temporary directory
	 */
	public solriTro.lang.String fs3DirectoryPath;

	public Object i2j_nativesInstance;

	public Fs3Manager(solriTro.lang.String fs3DirectoryPath) {
		this.fs3DirectoryPath = fs3DirectoryPath;
	}

	/**
	 * @return the ','-separated paths of the .fs3 files of the directory, owned by the caller
	 */
	public solriTro.lang.String getDynamicFeaturesClassPath() {
		return ((Fs3ManagerI2jNatives) i2j_nativesInstance()).getDynamicFeaturesClassPath();
	}

	/**
	 * @return the id of a new transfer, -1 if it cannot be opened
	 */
	public int openTransfer() {
		return ((Fs3ManagerI2jNatives) i2j_nativesInstance()).openTransfer();
	}

	/**
	 * Ends the transfer and loads the transferred feature.
	 * 
	 * @return the index of the loaded feature, -1 if it could not be loaded
	 */
	public long closeTransfer(int id) {
		return ((Fs3ManagerI2jNatives) i2j_nativesInstance()).closeTransfer(id);
	}

	public void transfer(int id, int data, int length) {
		((Fs3ManagerI2jNatives) i2j_nativesInstance()).transfer(id, data, length);
	}

	public boolean unload(Feature feature) {
		return ((Fs3ManagerI2jNatives) i2j_nativesInstance()).unload(feature);
	}

	public Object i2j_nativesInstance() {
		if (i2j_nativesInstance == null) {
			i2j_nativesInstance = new Fs3ManagerI2jNatives(this);
		}
		return i2j_nativesInstance;
	}
}
