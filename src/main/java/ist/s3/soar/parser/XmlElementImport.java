/*
 * Represents an import element with three attributes, name, min_version and wired, each stored as
 * an int address into Memories where zero means not set. getAttributeValue walks the three in that
 * order and copies each string out of raw memory, and freeFields frees them in the opposite order.
 * getOptionalAttributes and getAttributeNameAt agree on indices 0 to 2.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementImport extends XmlTag {
	public int name;
	public int nameStart;
	public int nameStop;
	public int min_version;
	public int min_versionStart;
	public int min_versionStop;
	public int wired;
	public int wiredStart;
	public int wiredStop;

	public XmlElementImport(final int lineNumber, final int attributePosition) {
		super(lineNumber, attributePosition);
	}

	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("import");
	}

	/**
	 * With name and wired set but min_version zero, the result is name = "..." wired = "..." with
	 * a trailing space; the missing attribute leaves no gap.
	 */
	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (name != 0) {
			sb = sb.append(SolritroStringSupport.internString("name = \""));
			int length = Memories.intMemory[name - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(name + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		if (min_version != 0) {
			sb = sb.append(SolritroStringSupport.internString("min_version = \""));
			// Reads the length from intMemory[(min_version - 4) >> 2]; a length of 2 makes the
			// loop copy the chars at min_version and min_version + 2.
			int length = Memories.intMemory[min_version - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(min_version + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		if (wired != 0) {
			sb = sb.append(SolritroStringSupport.internString("wired = \""));
			int length = Memories.intMemory[wired - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(wired + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		return sb.toStringAndFree();
	}

	/**
	 * The order is wired, min_version, then name; zero fields hold nothing to free.
	 */
	protected void freeFields() {
		if (wired != 0) {
			SolritroRuntimeSupport.free(wired);
		}
		if (min_version != 0) {
			SolritroRuntimeSupport.free(min_version);
		}
		if (name != 0) {
			SolritroRuntimeSupport.free(name);
		}
	}

	/**
	 * There are three false flags, one per attribute, so none is optional.
	 */
	public int getOptionalAttributes() {
		return SolritroRuntimeSupport.allocateArray(new boolean[] { false, false, false });
	}

	public solriTro.lang.String getAttributeNameAt(int index) {
		switch (index) {
		case 0:
			return SolritroStringSupport.internString("name");
		case 1:
			return SolritroStringSupport.internString("min_version");
		case 2:
			return SolritroStringSupport.internString("wired");
		// An index of 3 or more, or a negative one, returns an empty name.
		default:
			return SolritroStringSupport.internString("");
		}
	}

}
