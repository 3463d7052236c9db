package ist.s3.load;

import ist.s3.S3Properties;

/**
 * Stores the resources declared in the *.resources.list files (one resource name a line).
 */
public class ParsedResourceFileListener extends AbstractParsedPropertyToPropertiesListener {

	public ParsedResourceFileListener(S3Properties resources) {
		super(resources);
	}
}
