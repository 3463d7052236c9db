/*
 * Represents an export element with name and version attributes, each held as an int address into
 * Memories with zero meaning unset. The same two addresses drive both the rendered attribute text
 * and the memory released by freeFields. Index 0 is name and index 1 is version in both the flag
 * array and the name lookup.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementExport extends XmlTag {
	public int name;
	public int nameStart;
	public int nameStop;
	public int version;
	public int versionStart;
	public int versionStop;

	public XmlElementExport(final int lineNumber, final int attributePosition) {
		super(lineNumber, attributePosition);
	}

	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("export");
	}

	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (name != 0) {
			sb = sb.append(SolritroStringSupport.internString("name = \""));
			// The length read from the int slot at (name - 4) >> 2 sets how many two-byte chars
			// the loop copies, starting at name.
			int length = Memories.intMemory[name - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(name + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		if (version != 0) {
			sb = sb.append(SolritroStringSupport.internString("version = \""));
			int length = Memories.intMemory[version - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(version + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		// With only version set, the output is version = "..." followed by a space; with neither
		// set, it is empty.
		return sb.toStringAndFree();
	}

	protected void freeFields() {
		if (version != 0) {
			SolritroRuntimeSupport.free(version);
		}
		if (name != 0) {
			SolritroRuntimeSupport.free(name);
		}
	}

	public int getOptionalAttributes() {
		return SolritroRuntimeSupport.allocateArray(new boolean[] { false, false });
	}

	/**
	 * Indexes outside 0 and 1 give an empty name rather than failing.
	 */
	public solriTro.lang.String getAttributeNameAt(int index) {
		switch (index) {
		case 0:
			return SolritroStringSupport.internString("name");
		case 1:
			return SolritroStringSupport.internString("version");
		default:
			return SolritroStringSupport.internString("");
		}
	}

}
