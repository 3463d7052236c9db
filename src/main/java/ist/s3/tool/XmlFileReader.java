package ist.s3.tool;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import com.sollalix.xmlParserGenerator.XmlParserGenerator;

/**
 * Host-side reader of S3's XML information files (SOAR, micro JVM), in place of the parsers that the
 * XML parser generator wrote. It builds the tree of the classes XmlElement&lt;Name&gt; of a package:
 * attribute x goes to the fields x (a native char[]), xStart and xStop, the text of an element to data.
 * Subclasses expose the root as their currentXmlTag.
 */
public abstract class XmlFileReader extends solriTro.lang.Object {

	/** The name given to loadFile */
	public solriTro.lang.String filename;
	/** The root tag built by parse (an XmlTag of the package), or null */
	protected java.lang.Object root;

	private final java.lang.String elementsPackage;
	private final java.lang.String rootName;
	private final Class<?> xmlTagClass;
	private java.lang.String text;
	/** Index in text of the next character, then of the error */
	private int position;
	private java.lang.String error;

	/** Thrown once error and position describe what is wrong */
	private static class Malformed extends Exception {
		Malformed() {
			super(null, null, false, false);
		}
	}

	protected XmlFileReader(java.lang.String elementsPackage, java.lang.String rootName) {
		this.elementsPackage = elementsPackage;
		this.rootName = rootName;
		try {
			xmlTagClass = Class.forName(elementsPackage + ".XmlTag");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return false when there is no file (S3 passes null without -soarCLDC) or it can't be read */
	public boolean loadFile(solriTro.lang.String filename) {
		if (filename == null)
			return false;
		this.filename = filename;
		try {
			text = new java.lang.String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(filename.toString())),
					java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException | java.nio.file.InvalidPathException e) {
			return false;
		}
		position = 0;
		return true;
	}

	/** @return true when the whole file has been read into a tree whose root is rootName */
	public boolean parse() {
		try {
			skipMisc();
			if (!text.startsWith("<", position))
				fail(position, "<" + rootName + "> expected");
			element(null);
			skipMisc();
			if (position < text.length())
				fail(position, "nothing expected after </" + rootName + ">");
			return true;
		} catch (Malformed e) {
			return false;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private java.lang.Object element(java.lang.Object father) throws Malformed, ReflectiveOperationException {
		int start = position++;
		java.lang.String name = name();
		if (father == null && !name.equals(rootName))
			fail(start, "<" + rootName + "> expected");
		Class<?> tagClass = null;
		try {
			tagClass = Class.forName(elementsPackage + ".XmlElement" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
		} catch (ClassNotFoundException e) {
		}
		if (tagClass == null || !xmlTagClass.isAssignableFrom(tagClass))
			fail(start, "unknown element <" + name + ">");
		java.lang.Object tag = tagClass.getConstructor(int.class, int.class).newInstance(0, start);
		if (father == null)
			root = tag;
		else
			xmlTagClass.getMethod("addChild", xmlTagClass).invoke(father, tag);

		// names and optional flags of the attributes
		int optional = (Integer) xmlTagClass.getMethod("getOptionalAttributes").invoke(tag);
		int nbAttributes = Memories.intMemory[optional - 4 >> 2];
		java.lang.String[] names = new java.lang.String[nbAttributes];
		boolean[] optionals = new boolean[nbAttributes], given = new boolean[nbAttributes];
		for (int i = nbAttributes; --i >= 0;) {
			names[i] = SolritroStringSupport.toString((solriTro.lang.String) xmlTagClass.getMethod("getAttributeNameAt", int.class).invoke(tag, i));
			optionals[i] = Memories.byteMemory[optional + i] != 0;
		}
		SolritroRuntimeSupport.free(optional);
		boolean empty;
		while (true) {
			int spaces = position;
			skipSpaces();
			if (empty = text.startsWith("/>", position)) {
				position += 2;
				break;
			}
			if (text.startsWith(">", position)) {
				position++;
				break;
			}
			if (spaces == position)
				fail(position, "'>' expected");
			int attributeStart = position;
			java.lang.String attribute = name();
			int i = java.util.Arrays.asList(names).indexOf(attribute);
			if (i < 0)
				fail(attributeStart, "unknown attribute [" + attribute + "]");
			if (given[i])
				fail(attributeStart, "duplicate attribute [" + attribute + "]");
			given[i] = true;
			skipSpaces();
			expect('=');
			skipSpaces();
			char quote = position < text.length() ? text.charAt(position) : 0;
			if (quote != '"' && quote != '\'')
				fail(position, "quoted value expected");
			int valueStart = ++position;
			int valueStop = text.indexOf(quote, valueStart);
			int tagStart = text.indexOf('<', valueStart);
			if (valueStop < 0 || tagStart >= 0 && tagStart < valueStop)
				fail(valueStart - 1, "unterminated value");
			int value = chars(decode(valueStart, valueStop));
			position = valueStop + 1;
			java.lang.String field = XmlParserGenerator.getAttributeName(attribute);
			tagClass.getField(field).setInt(tag, value);
			tagClass.getField(field + "Start").setInt(tag, valueStart);
			tagClass.getField(field + "Stop").setInt(tag, valueStop);
		}
		for (int i = nbAttributes; --i >= 0;) {
			if (!given[i] && !optionals[i])
				fail(start, "missing attribute [" + names[i] + "]");
		}

		if (!empty) {
			java.lang.StringBuilder data = new java.lang.StringBuilder();
			while (true) {
				int next = text.indexOf('<', position);
				if (next < 0)
					fail(text.length(), "</" + name + "> expected");
				data.append(decode(position, next));
				position = next;
				if (text.startsWith("<!--", position)) {
					comment();
				} else if (text.startsWith("</", position)) {
					position += 2;
					if (!name().equals(name))
						fail(next, "</" + name + "> expected");
					skipSpaces();
					expect('>');
					break;
				} else {
					element(tag);
				}
			}
			java.lang.String content = data.toString().trim();
			if (content.length() > 0)
				xmlTagClass.getField("data").setInt(tag, chars(content));
		}
		xmlTagClass.getField("stopPosition").setInt(tag, position);
		return tag;
	}

	/** Skips spaces, comments, the XML declaration and a DOCTYPE */
	private void skipMisc() throws Malformed {
		while (true) {
			skipSpaces();
			if (text.startsWith("<!--", position)) {
				comment();
			} else if (text.startsWith("<?", position) || text.startsWith("<!DOCTYPE", position)) {
				int stop = text.indexOf('>', position);
				if (stop < 0)
					fail(position, "'>' expected");
				position = stop + 1;
			} else {
				return;
			}
		}
	}

	private void comment() throws Malformed {
		int stop = text.indexOf("-->", position + 4);
		if (stop < 0)
			fail(position, "unterminated comment");
		position = stop + 3;
	}

	private void skipSpaces() {
		while (position < text.length() && Character.isWhitespace(text.charAt(position)))
			position++;
	}

	private void expect(char c) throws Malformed {
		if (position >= text.length() || text.charAt(position) != c)
			fail(position, "'" + c + "' expected");
		position++;
	}

	private java.lang.String name() throws Malformed {
		int start = position;
		while (position < text.length()) {
			char c = text.charAt(position);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.' && c != ':')
				break;
			position++;
		}
		if (start == position)
			fail(start, "name expected");
		return text.substring(start, position);
	}

	/** @return the text between start and stop, with its entities replaced */
	private java.lang.String decode(int start, int stop) throws Malformed {
		java.lang.StringBuilder sb = new java.lang.StringBuilder();
		for (int i = start; i < stop; i++) {
			char c = text.charAt(i);
			if (c == '&') {
				int end = text.indexOf(';', i);
				java.lang.String entity = end < 0 || end > stop ? "" : text.substring(i + 1, end);
				try {
					c = entity.equals("lt") ? '<' : entity.equals("gt") ? '>' : entity.equals("amp") ? '&'
							: entity.equals("quot") ? '"' : entity.equals("apos") ? '\''
							: entity.startsWith("#x") ? (char) Integer.parseInt(entity.substring(2), 16)
							: (char) Integer.parseInt(entity.substring(1));
				} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
					fail(i, "unknown entity");
				}
				i = end;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** @return a new native char[] holding s */
	private static int chars(java.lang.String s) {
		return SolritroRuntimeSupport.allocateArray(s.toCharArray());
	}

	private void fail(int position, java.lang.String message) throws Malformed {
		this.position = position;
		error = message;
		throw new Malformed();
	}

	/** @return the line (from 1) of a position in the file */
	public int lineNumberAt(int position) {
		int line = 1;
		for (int i = Math.min(position, text.length()); --i >= 0;) {
			if (text.charAt(i) == '\n')
				line++;
		}
		return line;
	}

	/** @return the line of the error */
	public int currentLineNumber() {
		return lineNumberAt(position);
	}

	/** @return the line of the error, and a '^' under the error */
	public solriTro.lang.String currentLineInError() {
		int error = Math.min(position, text.length());
		int start = text.lastIndexOf('\n', error - 1) + 1;
		int end = start;
		while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r')
			end++;
		java.lang.StringBuilder sb = new java.lang.StringBuilder(text.substring(start, end)).append('\n');
		for (int i = start; i < error; i++)
			sb.append(text.charAt(i) == '\t' ? '\t' : ' ');
		return SolritroStringSupport.fromJavaLangString(sb.append('^').toString());
	}

	/** @return what is wrong, or null */
	public solriTro.lang.String getErrorDescription() {
		return error == null ? null : SolritroStringSupport.fromJavaLangString(error);
	}

	@Override
	public void dispose() {
		text = null;
		root = null;
	}
}
