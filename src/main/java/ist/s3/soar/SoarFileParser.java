package ist.s3.soar;

import ist.s3.soar.parser.XmlTag;
import ist.s3.tool.XmlFileReader;

/**
 * Parser of a SOAR information file (root soar_information). S3 disposes the tree itself.
 */
public class SoarFileParser extends XmlFileReader {

	/** The root of the tree once parse has been called (also after an error), or null */
	public XmlTag currentXmlTag;

	public SoarFileParser() {
		super("ist.s3.soar.parser", "soar_information");
	}

	@Override
	public boolean parse() {
		boolean parsed = super.parse();
		currentXmlTag = (XmlTag) root;
		return parsed;
	}
}
