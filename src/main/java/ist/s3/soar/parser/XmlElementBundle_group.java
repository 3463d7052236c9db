/*
 * Represents a bundle_group element with a single attribute, nbResolvedBundles, held as an int
 * address into Memories where zero means unset. getAttributeValue renders it from raw memory,
 * freeFields releases it, and the one-entry flag array marks it as not optional.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementBundle_group extends XmlTag {
	public int nbResolvedBundles;
	public int nbResolvedBundlesStart;
	public int nbResolvedBundlesStop;

	public XmlElementBundle_group(final int lineNumber, final int attributePosition) {
		super(lineNumber, attributePosition);
	}

	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("bundle_group");
	}

	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (nbResolvedBundles != 0) {
			sb = sb.append(SolritroStringSupport.internString("nbResolvedBundles = \""));
			// The length is the int stored four bytes before the first char, read as
			// intMemory[(nbResolvedBundles - 4) >> 2].
			int length = Memories.intMemory[nbResolvedBundles - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(nbResolvedBundles + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		return sb.toStringAndFree();
	}

	protected void freeFields() {
		if (nbResolvedBundles != 0) {
			SolritroRuntimeSupport.free(nbResolvedBundles);
		}
	}

	public int getOptionalAttributes() {
		return SolritroRuntimeSupport.allocateArray(new boolean[] { false });
	}

	/**
	 * Any index other than 0 falls through to an empty name.
	 */
	public solriTro.lang.String getAttributeNameAt(int index) {
		switch (index) {
		case 0:
			return SolritroStringSupport.internString("nbResolvedBundles");
		default:
			return SolritroStringSupport.internString("");
		}
	}

}
