/*
 * Reports errors found in an immutables file. Each public method pairs a fixed interned message
 * with up to two name addresses and passes them to error. error builds a single line from the line
 * number of the tag's start position in the file content, the file path, the message and the
 * names, then prints it. A name of 0 is left out, so errors about the file as a whole pass 0 for
 * both.
 */
package ist.s3.immutables.errors;

import static solriTro.lang.support.SolritroStringSupport.internString;

import solriTro.lang.Memories;
import solriTro.lang.SystemOut;

import ist.s3.immutables.ImmutablesFileInfo;
import ist.s3.immutables.ImmutablesParser;
import ist.s3.immutables.parser.ImmutablesXmlTag;

/**
 * Errors found in the immutables files: each one prints the file, the line of the tag and the
 * names involved (native char arrays).
 */
public class ImmutablesErrors extends solriTro.lang.Object {

	/**
	 * The id is printed as the quoted name after the message.
	 */
	public static void errorArrayExpected(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("array type expected for"), id, 0, file, tag);
	}

	public static void errorCyclicAlias(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("cyclic alias"), id, 0, file, tag);
	}

	public static void errorDuplicateAlias(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("duplicate alias"), id, 0, file, tag);
	}

	public static void errorDuplicateId(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("duplicate id"), id, 0, file, tag);
	}

	/**
	 * Both names are 0, so only the message follows the location.
	 */
	public static void errorInternalStackOverflow(ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("too many aliases in a chain"), 0, 0, file, tag);
	}

	public static void errorInvalidArrayLength(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("length differs from the number of elements of array"), id, 0, file, tag);
	}

	public static void errorInvalidArrayValue(int value, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("invalid array element value"), value, 0, file, tag);
	}

	/**
	 * Passes two names, so the message is followed by both, quoted in that order.
	 */
	public static void errorInvalidTypeAt(int name1, int name2, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("invalid type at"), name1, name2, file, tag);
	}

	public static void errorInvalidValueForField(int name, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("invalid value for field"), name, 0, file, tag);
	}

	public static void errorNotAbstractClassExpected(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("abstract class can't be instantiated for"), id, 0, file, tag);
	}

	public static void errorNotArrayExpected(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("array type not expected for object"), id, 0, file, tag);
	}

	/**
	 * Like the stack overflow error, it prints the message with no name.
	 */
	public static void errorOutOfMemoryErrorTooManyInternStrings(ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("out of memory: too many intern strings"), 0, 0, file, tag);
	}

	public static void errorUnknownField(int name, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("unknown field"), name, 0, file, tag);
	}

	public static void errorUnknownIdAt(int name1, int name2, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("unknown id at"), name1, name2, file, tag);
	}

	public static void errorUnknownType(int type, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("unknown type"), type, 0, file, tag);
	}

	public static void errorUnresolvedAlias(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("unresolved alias"), id, 0, file, tag);
	}

	public static void errorUnresolvedImport(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		error(internString("unresolved import"), id, 0, file, tag);
	}

	/** Prints "IMMUTABLES ERROR at line L of FILE: MESSAGE 'NAME1' 'NAME2'" (names 0 are left out) */
	private static void error(solriTro.lang.String message, int name1, int name2, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
		// The line number is computed from the file content and the character position where the
		// tag starts, so the tag must belong to this file.
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder()
				.append(internString("IMMUTABLES ERROR at line "))
				.append(ImmutablesParser.lineNumber(file.dataFileContent, tag.startPosition))
				.append(internString(" of ")).append(file.pathname)
				.append(internString(": ")).append(message);
		appendName(sb, name1);
		appendName(sb, name2);
		// The built string is handed over with toStringAndFree and printed with printlnFree.
		SystemOut.printlnFree(sb.toStringAndFree());
	}

	private static void appendName(solriTro.lang.StringBuilder sb, int name) {
		// 0 stands for no name, so nothing, not even the space, is appended.
		if (name != 0) {
			sb.append(' ').append('\'');
			// The length of a char array is the int stored just before its data; name - 4 is its
			// byte address, and >> 2 turns it into an int index, e.g. name 1000 reads
			// intMemory[249].
			int length = Memories.intMemory[name - 4 >> 2];
			for (int i = 0; i < length; i++) {
				// Chars take two bytes each, so char i sits at name + 2i; a length of 3 reads
				// name, name + 2 and name + 4.
				sb.append(Memories.getChar(name + i * 2));
			}
			sb.append('\'');
		}
	}
}
