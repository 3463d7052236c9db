/*
 * Represents a parsed bundle element whose seven attribute values are stored as int addresses into
 * Memories, with zero meaning the attribute was not set. getAttributeValue reads each set value
 * back from raw memory and renders it as name = "value" text, and freeFields releases those same
 * addresses. getOptionalAttributes and getAttributeNameAt share one index order, id through
 * location, so position n in the flag array describes the attribute named at n.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementBundle extends XmlTag {
	/**
	 * Address of the first char of the id string, or zero when absent; the string's length sits in
	 * the int just before it.
	 */
	public int id;
	public int idStart;
	public int idStop;
	public int version;
	public int versionStart;
	public int versionStop;
	public int resolved;
	public int resolvedStart;
	public int resolvedStop;
	public int classpath;
	public int classpathStart;
	public int classpathStop;
	public int activator;
	public int activatorStart;
	public int activatorStop;
	public int jar;
	public int jarStart;
	public int jarStop;
	public int location;
	public int locationStart;
	public int locationStop;

	public XmlElementBundle(final int lineNumber, final int attributePosition) {
		super(lineNumber, attributePosition);
	}

	public solriTro.lang.String getName() {
		return SolritroStringSupport.internString("bundle");
	}

	/**
	 * Appends one name = "value" pair and a space for each non-zero attribute, in field order.
	 * With only id and jar set, this yields id = "..." jar = "..." with a trailing space; with
	 * none set, the text is empty.
	 */
	protected solriTro.lang.String getAttributeValue() {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		if (id != 0) {
			sb = sb.append(SolritroStringSupport.internString("id = \""));
			// Because subtraction binds tighter than the shift, this reads intMemory[(id - 4) >>
			// 2], so for id at byte 1000 the length comes from int slot 249.
			int length = Memories.intMemory[id - 4 >> 2];
			// The pre-increment starts i at 0 and reads two-byte chars at id, id + 2, id + 4 and
			// so on; a length of 0 appends nothing between the quotes.
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(id + i * 2));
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
		if (resolved != 0) {
			sb = sb.append(SolritroStringSupport.internString("resolved = \""));
			int length = Memories.intMemory[resolved - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(resolved + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		if (classpath != 0) {
			sb = sb.append(SolritroStringSupport.internString("classpath = \""));
			int length = Memories.intMemory[classpath - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(classpath + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		if (activator != 0) {
			sb = sb.append(SolritroStringSupport.internString("activator = \""));
			int length = Memories.intMemory[activator - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(activator + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		if (jar != 0) {
			sb = sb.append(SolritroStringSupport.internString("jar = \""));
			int length = Memories.intMemory[jar - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(jar + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		if (location != 0) {
			sb = sb.append(SolritroStringSupport.internString("location = \""));
			int length = Memories.intMemory[location - 4 >> 2];
			for (int i = -1; ++i < length;) {
				sb = sb.append(Memories.getChar(location + i * 2));
			}
			sb = sb.append(SolritroStringSupport.internString("\" "));
		}
		return sb.toStringAndFree();
	}

	/**
	 * Frees each non-zero address in the reverse of the field order, skipping zero fields because
	 * they hold no allocation.
	 */
	protected void freeFields() {
		if (location != 0) {
			SolritroRuntimeSupport.free(location);
		}
		if (jar != 0) {
			SolritroRuntimeSupport.free(jar);
		}
		if (activator != 0) {
			SolritroRuntimeSupport.free(activator);
		}
		if (classpath != 0) {
			SolritroRuntimeSupport.free(classpath);
		}
		if (resolved != 0) {
			SolritroRuntimeSupport.free(resolved);
		}
		if (version != 0) {
			SolritroRuntimeSupport.free(version);
		}
		if (id != 0) {
			SolritroRuntimeSupport.free(id);
		}
	}

	/**
	 * Returns the address of a newly allocated flag array indexed like getAttributeNameAt; only
	 * index 0 (id) and index 4 (activator) are true.
	 */
	public int getOptionalAttributes() {
		return SolritroRuntimeSupport.allocateArray(new boolean[] { true, false, false, false, true, false, false });
	}

	public solriTro.lang.String getAttributeNameAt(int index) {
		switch (index) {
		case 0:
			return SolritroStringSupport.internString("id");
		case 1:
			return SolritroStringSupport.internString("version");
		case 2:
			return SolritroStringSupport.internString("resolved");
		case 3:
			return SolritroStringSupport.internString("classpath");
		case 4:
			return SolritroStringSupport.internString("activator");
		case 5:
			return SolritroStringSupport.internString("jar");
		case 6:
			return SolritroStringSupport.internString("location");
		default:
			return SolritroStringSupport.internString("");
		}
	}

}
