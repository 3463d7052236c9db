/*
 * Links resource discovery to property parsing: each found resource's content is parsed by the
 * given listener with the stored loader, and the entry name is ignored.
 */
package ist.s3.load;

/**
 * Parses each found resource as a property list.
 */
public class PropertiesResourcesListener extends solriTro.lang.Object implements FoundResourceListener {

	private final Loader loader;

	private final ParsedPropertyListFileListener listener;

	public PropertiesResourcesListener(Loader loader, ParsedPropertyListFileListener listener) {
		this.loader = loader;
		this.listener = listener;
	}

	public void resourceFound(int entryName, int content) {
		listener.parseProperties(loader, content);
	}
}
