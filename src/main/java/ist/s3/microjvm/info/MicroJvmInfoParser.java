package ist.s3.microjvm.info;

import ist.s3.microjvm.info.parser.XmlTag;
import ist.s3.tool.XmlFileReader;

/**
 * Parser of a micro JVM information file (root microjvm_information). dispose frees the tree.
 */
public class MicroJvmInfoParser extends XmlFileReader {

	/** The root of the tree once parse has been called (also after an error), or null */
	public XmlTag currentXmlTag;

	public MicroJvmInfoParser() {
		super("ist.s3.microjvm.info.parser", "microjvm_information");
	}

	@Override
	public boolean parse() {
		boolean parsed = super.parse();
		currentXmlTag = (XmlTag) root;
		return parsed;
	}

	@Override
	public void dispose() {
		if (currentXmlTag != null) {
			currentXmlTag.disposeSubTree();
			currentXmlTag = null;
		}
		super.dispose();
	}
}
