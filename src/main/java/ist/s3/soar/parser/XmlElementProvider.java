/*
 * Models an XML element named provider with three attributes, bundleId, name and version. Each
 * attribute is stored as a Memories string address, and 0 means absent. getAttributeValue prints
 * each set attribute in that order, and freeFields releases them in reverse. getOptionalAttributes
 * and getAttributeNameAt share the index 0 bundleId, 1 name, 2 version, and none is flagged
 * optional.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementProvider extends XmlTag {

	/**
	 * String address for bundleId; 0 while unset, and nonzero values are owned and freed by
	 * freeFields.
	 */
	public int bundleId = 0;
	public int name = 0;
	public int version = 0;
	public int bundleIdStart;

	public int bundleIdStop;

	public int nameStart;

	public int nameStop;

	public int versionStart;

	public int versionStop;

	public XmlElementProvider(int set, int start) {
		super(set, start);
	}

	@Override
	public int getOptionalAttributes() {
		// Three false flags in getAttributeNameAt order, so none of the three attributes is
		// optional.
		return SolritroRuntimeSupport.allocateArray(new boolean[] { false, false,
				false, });
	}

	@Override
	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("provider");
	}

	@Override
	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (bundleId != 0) {
			sb = sb.append(SolritroStringSupport.internString("bundleId = \""));
			// The length comes from the int word 4 bytes below bundleId. For bundleId 800 and
			// length 2, it appends the chars at 800 and 802.
			for (int i = -1, l = Memories.intMemory[bundleId - 4 >> 2]; ++i < l;)
				sb = sb.append(Memories.getChar(bundleId + (i << 1)));

			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		if (name != 0) {
			sb = sb.append(SolritroStringSupport.internString("name = \""));
			for (int i = -1, l = Memories.intMemory[name - 4 >> 2]; ++i < l;)
				sb = sb.append(Memories.getChar(name + (i << 1)));

			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		if (version != 0) {
			sb = sb.append(SolritroStringSupport.internString("version = \""));
			for (int i = -1, l = Memories.intMemory[version - 4 >> 2]; ++i < l;)
				sb = sb.append(Memories.getChar(version + (i << 1)));

			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		// The builder is turned into the result and freed in one call; an element with no set
		// attributes yields the builder's empty text.
		return sb.toStringAndFree();
	}

	@Override
	public solriTro.lang.String getAttributeNameAt(int id) {
		switch (id) {
		case 0:
			return SolritroStringSupport.internString("bundleId");
		case 1:
			return SolritroStringSupport.internString("name");
		case 2:
			return SolritroStringSupport.internString("version");
		default:
			return SolritroStringSupport.internString("");
		}
	}

	@Override
	protected void freeFields() {
		// Order is version, name, bundleId; a zero address is left alone.
		if (version != 0) {
			SolritroRuntimeSupport.free(version);
		}
		if (name != 0) {
			SolritroRuntimeSupport.free(name);
		}
		if (bundleId != 0) {
			SolritroRuntimeSupport.free(bundleId);
		}
	}

}
