package ist.s3.kf;

import ist.s3.load.FoundResourceListener;

/**
 * Reads the .kf files found in the classpath of a feature.
 */
public class FeatureResourceListener extends solriTro.lang.Object implements FoundResourceListener {

	private final Feature feature;

	public FeatureResourceListener(Feature feature) {
		this.feature = feature;
	}

	public void resourceFound(int entryName, int content) {
		feature.isKfFileFound = true;
		new ParsedFeatureFileListener(feature).parseProperties(feature.getLoader(), content);
	}
}
