package ist.s3.immutables;

import solriTro.io.File;
import solriTro.io.FileInputStream;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.immutables.parser.ImmutablesXmlParser;
import ist.s3.load.Loader;

/**
 * Parses an immutables XML file held in a native byte array (UTF-8).
 */
public class ImmutablesParser extends ImmutablesXmlParser {

	/** Native byte array of the file, owned until getImmutablesFileData() hands it over */
	private int data;
	/** Index of the next byte to read */
	private int position;

	/**
	 * Loads the file: an absolute file name, or a resource found in the classpath of the loader.
	 * @return false when the file can't be read
	 */
	public boolean loadFile(solriTro.lang.String pathname, boolean absolutePath, Loader loader) {
		if (absolutePath) {
			File file = new File(pathname);
			if (file.exists() && !file.isDirectory()) {
				FileInputStream stream = new FileInputStream(pathname);
				int length = stream.available();
				if (length != -1) {
					data = SolritroRuntimeSupport.allocateArray(length, 1);
					int nbRead = 0;
					while (nbRead < length) {
						nbRead += stream.read___3BII(data, nbRead, length - nbRead);
					}
					stream.close();
				}
				stream.dispose();
			}
			file.dispose();
		} else {
			int name = pathname.toByteArray();
			data = loader.loadFile___3B(name);
			SolritroRuntimeSupport.free(name);
		}
		position = 0;
		return data != 0;
	}

	@Override
	public char read() {
		int length = Memories.intMemory[data - 4 >> 2];
		if (position >= length) {
			return 26;
		}
		int c = Memories.byteMemory[data + position++] & 0xFF;
		if (c >= 0xC0) {
			// UTF-8 sequence of 2 or 3 bytes
			int n = c >= 0xE0 ? 2 : 1;
			c &= c >= 0xE0 ? 0x0F : 0x1F;
			while (--n >= 0 && position < length) {
				c = c << 6 | Memories.byteMemory[data + position++] & 0x3F;
			}
		}
		return (char) c;
	}

	@Override
	public int getCurrentPosition() {
		return position;
	}

	/** @return the line (from 1) of the byte at position in data */
	public static int lineNumber(int data, int position) {
		int line = 1;
		for (int i = position; --i >= 0;) {
			if (Memories.byteMemory[data + i] == '\n') {
				line++;
			}
		}
		return line;
	}

	/** @return the line of the last character read */
	public int currentLineNumber() {
		return lineNumber(data, position - 1);
	}

	/** @return the line of the last character read, and a '^' under it */
	public solriTro.lang.String currentLineInError() {
		int length = Memories.intMemory[data - 4 >> 2];
		int error = position > 0 ? position - 1 : 0;
		int start = error;
		while (start > 0 && Memories.byteMemory[data + start - 1] != '\n') {
			start--;
		}
		int end = error;
		while (end < length && Memories.byteMemory[data + end] != '\n' && Memories.byteMemory[data + end] != '\r') {
			end++;
		}
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		for (int i = start; i < end; i++) {
			sb.append((char) (Memories.byteMemory[data + i] & 0xFF));
		}
		sb.append('\n');
		for (int i = start; i < error; i++) {
			sb.append(Memories.byteMemory[data + i] == '\t' ? '\t' : ' ');
		}
		return sb.append('^').toStringAndFree();
	}

	public XmlTagWrapper getCurrentXmlTag() {
		return new XmlTagWrapper(currentXmlTag);
	}

	/** Hands the file data over to the caller, who frees it */
	public int getImmutablesFileData() {
		int result = data;
		data = 0;
		return result;
	}

	/** Gives the data to parse to this parser, which frees it */
	public void setImmutablesFileData(int data) {
		this.data = data;
		position = 0;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (data != 0) {
			SolritroRuntimeSupport.free(data);
			data = 0;
		}
	}
}
