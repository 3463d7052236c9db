package ist.s3.immutables;

/**
 * Holds the XML tag being processed (or null), for the error messages.
 * Usually allocated with alloca; disposing it leaves the tag alone.
 */
public class XmlTagWrapper extends solriTro.lang.Object {

	public solriTro.lang.Object realXmlTag;

	public XmlTagWrapper(solriTro.lang.Object tag) {
		realXmlTag = tag;
	}

	public solriTro.lang.Object getXmlTag() {
		return realXmlTag;
	}

	@Override
	public void dispose() {
		realXmlTag = null;
	}
}
