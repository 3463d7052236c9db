package ist.s3.load;

import ist.s3.S3Properties;

/**
 * Stores the types declared in the *.types.list files (one dotted type name a line).
 */
public class ParsedTypeFileListener extends AbstractParsedPropertyToPropertiesListener {

	public ParsedTypeFileListener(S3Properties requiredTypes) {
		super(requiredTypes);
	}
}
