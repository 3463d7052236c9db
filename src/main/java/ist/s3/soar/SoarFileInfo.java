/*
 * Walks a parsed SOAR information tree in two levels, root children and then their children, and
 * dispatches on each entry's element type. A method entry registers its loader and descriptor in
 * SelectedMethod and stores its parsed stack size in the CLDC or the regular stack table. An init
 * entry, read only when not CLDC, queues a type for initialization at its rank. A type entry with
 * an instance size records it in SoarTypesSize. A malformed number is reported with its file line
 * and aborts the walk by throwing the shared InvalidSoarInfoFileException.
 */
package ist.s3.soar;

import solriTro.lang.Memories;
import solriTro.lang.StringBuilder;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.soar.parser.XmlElementInit;
import ist.s3.soar.parser.XmlElementMethod;
import ist.s3.soar.parser.XmlElementType;
import ist.s3.soar.parser.XmlTag;
import ist.s3.stackAnalyser.MethodsStack;
import ist.s3.stackAnalyser.MethodsStackCLDC;
import ist.s3.symbols.SymbolsTable;
import ist.s3.tool.ParseNumber;
import ist.s3.tool.ParserException;

/**
 * Reads the tree of a SOAR information file: the selected methods and their stack sizes (into
 * MethodsStackCLDC for the CLDC file, MethodsStack otherwise), the class initialization order (main
 * file only) and the instance sizes of the selected types.
 */
public class SoarFileInfo extends solriTro.lang.Object {

	public static boolean SoarFileLoaded;
	public static boolean SoarFileCLDCLoaded;

	private boolean isCLDC;
	private SoarFileParser parser;
	private SymbolsTable symbols;

	public SoarFileInfo(boolean isCLDC, SoarFileParser parser) {
		this.isCLDC = isCLDC;
		this.parser = parser;
		symbols = S3.INSTANCE.symbols;
	}

	/** Reads the children of the children of soar_information */
	public void startAnalysis(XmlTag root) throws InvalidSoarInfoFileException {
		// One SelectedMethod instance collects the methods from every list of this file.
		SelectedMethod selectedMethods = SelectedMethod.createInstance(symbols);
		for (XmlTag list = root.firstChild; list != null; list = list.nextBrother) {
			for (XmlTag tag = list.firstChild; tag != null; tag = tag.nextBrother) {
				if (tag instanceof XmlElementMethod) {
					XmlElementMethod method = (XmlElementMethod) tag;
					// The stack size is parsed before anything is registered, so a bad value
					// throws before the method is half-added.
					int stackSize = intValue(method.stacksize, method.stacksizeStart);
					selectedMethods.addMethod(method.loader == 0 ? SelectedMethod.DEFAULT_LOADER_KEY : symbol(method.loader),
							symbol(method.descriptor));
					// The descriptor is copied into a freshly allocated byte array that is freed
					// just after the put. The stack table turns it into a symbol, so it keeps no
					// reference to the buffer.
					int name = S3.fromCharArrayToByteArray(method.descriptor);
					if (isCLDC)
						MethodsStackCLDC.putSizeFromMethodName(name, stackSize);
					else
						MethodsStack.putSizeFromMethodName(name, stackSize);
					SolritroRuntimeSupport.free(name);
				} else if (tag instanceof XmlElementInit && !isCLDC) {
					XmlElementInit init = (XmlElementInit) tag;
					// A missing loader is passed as 0 rather than as a symbol.
					S3.addTypeToInit(symbol(init.descriptor), intValue(init.rank, init.rankStart),
							init.loader == 0 ? 0 : symbol(init.loader));
				} else if (tag instanceof XmlElementType) {
					XmlElementType type = (XmlElementType) tag;
					// A zero instancesize means the attribute is absent, and such types are
					// skipped.
					if (type.instancesize != 0)
						SoarTypesSize.putSize(symbol(type.descriptor), intValue(type.instancesize, type.instancesizeStart));
				}
			}
		}
	}

	private int symbol(int chars) {
		return symbols.getCharArrayIndex___3C(chars);
	}

	/** @return the int of an attribute value, found at position in the file */
	private int intValue(int chars, int position) throws InvalidSoarInfoFileException {
		// The int just before the array data holds the array length.
		int length = Memories.intMemory[chars - 4 >> 2];
		try {
			return ParseNumber.parseInt___3CII(chars, 0, length);
		} catch (ParserException e) {
			// Rebuilds the text for the message. For example, a value "12a" gives "int expected
			// [12a]".
			StringBuilder sb = new StringBuilder().append(SolritroStringSupport.internString("int expected ["));
			for (int i = 0; i < length; i++)
				sb.append(Memories.getChar(chars + i * 2));
			solriTro.lang.String message = sb.append(']').toStringAndFree();
			// The character position is turned into a line number so the error points into the
			// file.
			S3ApplicationMode.messages.xmlParseError(parser.filename, parser.lineNumberAt(position), message, null);
			message.dispose();
			throw InvalidSoarInfoFileException.InvalidSoarInfoFile;
		}
	}

	/**
	 * Only drops the references; the parser and the symbol table are not disposed here.
	 */
	@Override
	public void dispose() {
		parser = null;
		symbols = null;
	}

	public static void i2j_clinitCall() {
		SoarFileLoaded = false;
		SoarFileCLDCLoaded = false;
	}
}
