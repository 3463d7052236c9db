/*
 * Parses a fixed XML vocabulary into a tree of ImmutablesXmlTag nodes with a hand-written
 * character state machine: an immutables root holding importObject, null, class, string, array,
 * objectAlias and object, with refElem and elem under array and refField and field under object.
 * Subclasses supply characters through read() and offsets through getCurrentPosition(). parse()
 * calls a createTag method when a name matches, a createAttribute method per attribute,
 * addDataInTag per text run, checkMandatoryAttributes when a start tag closes and finish when an
 * element ends. These share a 512000-character buffer, a byte array of seen-attribute flags and
 * currentXmlTag, the node being filled.
 */
package ist.s3.immutables.parser;

import com.fenreren.tools.xml.XMLDataReader;
import com.fenreren.tools.xml.XMLHelper;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

/**
 * Abstract: a subclass provides read() and getCurrentPosition(), the only two ways the machine
 * touches its input. Implementing XMLDataReader is what lets this object be handed to
 * XMLHelper.readUnicode for numeric character references, which then pulls its characters through
 * the same read(), so the state machine and the reference decoder never disagree about the input
 * position.
 */
public abstract class ImmutablesXmlParser extends solriTro.lang.Object implements XMLDataReader, ImmutablesXmlElementIds, ImmutablesTagsId {

	/**
	 * Tag that was current when a duplicate or missing attribute was detected; it stays null until
	 * such a failure, and parse itself never resets it between runs.
	 */
	public ImmutablesXmlTag errorTag;
	/**
	 * Name of the offending attribute: an interned literal such as "id" for a duplicate, or the
	 * value of getAttributeNameAt for a missing one. getErrorDescription places it inside
	 * brackets, and dispose releases it.
	 */
	public solriTro.lang.String errorString;
	/**
	 * Holds NO_ERROR until a createAttribute method or checkMandatoryAttributes fails;
	 * getErrorDescription produces text only for the two failure codes and returns null otherwise.
	 */
	public int errorCode;

	/**
	 * *************************************************************************
	 * ERROR codes
	 * *************************************************************************
	 */
	public final static int MISSING_ATTRIBUTE = 2;
	/**
	 * Set when an attribute appears twice in one start tag, e.g. <class id="a" id="b">: the second
	 * call to createAttributeClassId finds flag 0 already set to 1 and refuses the value.
	 */
	public final static int DUPLICATE_ATTRIBUTE = 1;
	/**
	 * Initial value of errorCode; getErrorDescription returns null for it.
	 */
	public final static int NO_ERROR = 0;

	/**
	 * The internal buffer used to parse elements & attributes values.
	 */
	public int buffer = SolritroRuntimeSupport.allocateArrayNoInit(512000, 2);
	/**
	 * Node being filled. createTagImmutables makes the root current, each other createTag method
	 * attaches a child to it and descends, and finish climbs back to the father, so at any moment
	 * it is the innermost open element, the one that attribute values and text are written to.
	 */
	public ImmutablesXmlTag currentXmlTag;
	public byte __solritro__id__;
	
	/**
	 * Index of the last character written into buffer, whose slot i sits at byte address buffer +
	 * i * 2; -1 means empty, so bufferPtr + 1 is always the character count. The buffer is reused
	 * for every attribute value and every text run, so each consumer copies those bufferPtr + 1
	 * characters out before the next value is parsed over them.
	 */
	public int bufferPtr = -1;
	/**
	 * Address of one flag byte per attribute of the tag being opened, set to 1 once that attribute
	 * has been read. Each createAttribute method owns a fixed index (for class: id 0, type 1,
	 * loader 2, private 3), and checkMandatoryAttributes compares the same indexes against the
	 * tag's optional table, so these indexes must match getOptionalAttributes and
	 * getAttributeNameAt of each element class.
	 */
	private int currentAttributeSet;
	/**
	 * Position read just after a '<' was consumed, handed to the constructor of the next tag
	 * created; it is -1 until parse reaches the root.
	 */
	private int currentStartTag = -1;

	public ImmutablesXmlParser() {
		// Starts with room for 5 flags; initCurrentAttributeSet reallocates only when a tag asks
		// for more, and the largest count requested in this class is 4.
		currentAttributeSet = SolritroRuntimeSupport.allocateArray(5, 1);
	}

	@Override
	public void dispose() {
		// Each release is guarded and followed by resetting the handle to 0 or null, so a second
		// dispose does nothing; the data and attribute arrays held by the tag tree are not touched
		// here.
		if (buffer != 0) {
			SolritroRuntimeSupport.free(buffer);
			buffer = 0;
		}
		if (errorString != null) {
			errorString.dispose();
			errorString = null;
		}
		if (currentAttributeSet != 0) {
			SolritroRuntimeSupport.free(currentAttributeSet);
			currentAttributeSet = 0;
		}
	}

	/**
	 * Parses the document with a state machine. Each element has a state reading its name,
	 * a state for its attributes, a state for its content, a state dispatching the tag that
	 * follows a '<' in its content, a state for its closing tag and a state for comments.
	 * @return true if the whole document has been parsed, false otherwise.
	 */
	public boolean parse() {
		// Captured before the stack below is allocated on the thread; every return from parse
		// hands it to i2j_return together with the boolean result.
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		// stack of the states to resume once the current element is closed
		int stack = solritro.os.Thread.currentThread().allocateArrayNoInit(16, 4);
		// -1 means empty; opening the root with '>' pushes state 2 at index 0.
		int stackPtr = -1;

		// Await the root start tag, skipping whitespaces and comments
		char currentChar = read();
		while (true) {
			// The whitespace set used by every state of this class: space, newline, tab, carriage
			// return and form feed (code 12).
			if (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
				currentChar = read();
				continue;
			}
			// Text, a stray byte or any character other than '<' or whitespace before the root
			// makes parse return false at once.
			if (currentChar != '<') {
				return SolritroRuntimeSupport.i2j_return(false, allocaPtr);
			}
			currentChar = read();
			// '<' followed by anything but '!' is taken as the root's start tag; state 0 then
			// checks the name letter by letter.
			if (currentChar != '!') {
				break;
			}
			currentChar = read();
			if (currentChar == '-') {
				currentChar = read();
				if (currentChar == '-') {
					currentChar = read();
					// The character after "<!--" is passed in, and parseComment returns once it
					// has read the closing "-->"; the read that follows fetches the next character
					// to classify.
					parseComment(currentChar);
					currentChar = read();
					continue;
				}
			}
			// Reached for "<!" not followed by "--", e.g. a DOCTYPE declaration, which this parser
			// does not accept.
			return SolritroRuntimeSupport.i2j_return(false, allocaPtr);
		}

		// For the root the first letter of its name has already been read when this position is
		// taken, while for later tags it is taken with only the '<' consumed.
		currentStartTag = getCurrentPosition();
		// States come in groups per element: name matching, tag dispatch after '<' in content,
		// closing tag, comment, attribute dispatch, one state per attribute, content, and
		// attribute list. For immutables these are 0, 2, 10, 11, 12, 13 and 14; object uses 8 for
		// its name and 81 to 91 for the rest.
		int currentState = 0;
		// Each case either sets currentState and continues, or breaks out of the switch to the
		// single failure return after it, so any unexpected character ends parsing with false.
		while (true) {
			switch (currentState) {
			// Name matching: each letter is read and compared, and a mismatch breaks to the
			// failure return. After the last letter one more read is made so state 14 starts on
			// the character after the name; for <immutables name="x"> that is the space.
			case 0: // <immutables
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				if (currentChar != 'u') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'b') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 's') break;
				currentChar = read();
				// No parent is attached for the root, which is why finish returns true once this
				// tag is closed.
				createTagImmutables();
				currentState = 14;
				continue;
			case 1:
				getCurrentPosition();
				continue;
			// Entered with currentChar on '<'; the letter after it picks the child element, '/'
			// the closing tag or '!' a comment. For example "<o" leads to state 8, which then
			// tells object from objectAlias.
			case 2: // tag inside <immutables>
				currentChar = read();
				if (currentChar == 'i') {
					currentState = 3;
					continue;
				}
				if (currentChar == 'n') {
					currentState = 4;
					continue;
				}
				if (currentChar == 'c') {
					currentState = 5;
					continue;
				}
				if (currentChar == 's') {
					currentState = 6;
					continue;
				}
				if (currentChar == 'a') {
					currentState = 7;
					continue;
				}
				if (currentChar == 'o') {
					currentState = 8;
					continue;
				}
				// Only </immutables> can close here; the whole name is compared in state 10.
				if (currentChar == '/') {
					currentState = 10;
					continue;
				}
				if (currentChar == '!') {
					currentState = 11;
					continue;
				}
				break;
			case 3: // <importObject
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				if (currentChar != 'p') break;
				currentChar = read();
				if (currentChar != 'o') break;
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'O') break;
				currentChar = read();
				if (currentChar != 'b') break;
				currentChar = read();
				if (currentChar != 'j') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'c') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				// The new tag is attached as a child of the root and made current; state 20 then
				// reads its attributes starting from the character after the name.
				createTagImportObject();
				currentState = 20;
				continue;
			case 4: // <null
				currentChar = read();
				if (currentChar != 'u') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				createTagNull();
				currentState = 28;
				continue;
			case 5: // <class
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 's') break;
				currentChar = read();
				if (currentChar != 's') break;
				currentChar = read();
				createTagClass();
				currentState = 38;
				continue;
			case 6: // <string
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'n') break;
				currentChar = read();
				if (currentChar != 'g') break;
				currentChar = read();
				createTagString();
				currentState = 47;
				continue;
			case 7: // <array
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'y') break;
				currentChar = read();
				createTagArray();
				currentState = 59;
				continue;
			case 8: // <object or <objectAlias
				currentChar = read();
				if (currentChar != 'b') break;
				currentChar = read();
				if (currentChar != 'j') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'c') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar == 'A') {
					currentState = 9;
					continue;
				}
				// "object" is a prefix of "objectAlias": an 'A' continues with state 9, while any
				// other character, e.g. the space in <object id="a">, already belongs to the
				// attribute list handled by state 91.
				createTagObject();
				currentState = 91;
				continue;
			case 9: // <objectAlias
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 's') break;
				currentChar = read();
				createTagObjectAlias();
				currentState = 80;
				continue;
			case 10: // </immutables>
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				if (currentChar != 'u') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'b') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 's') break;
				currentChar = read();
				if (currentChar != '>') break;
				// finish records the stop position and climbs to the father; closing the root
				// returns true and parse ends without reading the rest of the input.
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				// Only whitespace may follow a closing tag before the next '<'; any other
				// character breaks to the failure return, so text between sibling elements is
				// rejected.
				if (currentChar != '<') break;
				// Records the '<' for the tag that the resumed dispatch state will read next.
				currentStartTag = getCurrentPosition();
				continue;
			// After the comment, state 13 collects any further text of the element, so text on
			// both sides of a comment ends up in the same data.
			case 11: // comment inside <immutables>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 13;
				continue;
			// Reached from state 14 with currentChar on the first letter of the attribute; start
			// is taken then, and stop after parseAttributeValue has read past the closing quote.
			case 12: { // name attribute of <immutables>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				// parseAttributeValue fills buffer with the decoded value and returns the
				// character after the closing quote, or 0 if no quote opened the value.
				currentChar = parseAttributeValue(currentChar);
				// Fails on a missing quote or when createAttributeImmutablesName reports a second
				// name; otherwise state 14 continues with the rest of the attribute list.
				if (currentChar == 0 || !createAttributeImmutablesName(start, getCurrentPosition())) break;
				currentState = 14;
				continue;
			}
			// Text collection: bufferPtr is reset, leading whitespace is skipped and every
			// character up to the next '<' or code 26 is decoded into buffer; trailing whitespace
			// is kept, so "  ab  <" stores "ab  ".
			case 13: // content of <immutables>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					// The pre-increment puts the first character at index 0;
					// readEntitiesRefMethodName may consume more input, so "&amp;" fills one slot
					// with '&'.
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				// Taken with currentChar on the '<' that stopped the loop, so a child created from
				// state 2 gets the position of its own start tag.
				currentStartTag = getCurrentPosition();
				// Appends rather than replaces: "a<!-- x -->b" gives data "ab", because the
				// comment sends control back to this state, which then adds "b" after "a".
				addDataInTag();
				currentState = 2;
				continue;
			// Attribute list: after whitespace, "/>" ends an empty element, '>' opens content, and
			// any other character starts an attribute name.
			case 14: // attributes of <immutables>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					// Both "/>" and '>' require every mandatory attribute to be present; a '/' not
					// followed by '>' fails as well.
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					// A self-closing tag was never pushed, so after finish the top of the stack
					// already holds the parent's dispatch state and is read without popping.
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					// Pushes 2, the dispatch state of immutables, so that closing any child
					// resumes here; text collection then starts in state 13.
					stackPtr++;
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 2;
					currentState = 13;
					continue;
				}
				// currentChar stays on the attribute's first letter for state 12 to use.
				currentState = 12;
				continue;
			// importObject accepts only text, comments and its own closing tag inside; the letter
			// of a child element breaks to failure.
			case 15: // tag inside <importObject>
				currentChar = read();
				if (currentChar == '/') {
					currentState = 16;
					continue;
				}
				if (currentChar == '!') {
					currentState = 17;
					continue;
				}
				break;
			case 16: // </importObject>
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				if (currentChar != 'p') break;
				currentChar = read();
				if (currentChar != 'o') break;
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'O') break;
				currentChar = read();
				if (currentChar != 'b') break;
				currentChar = read();
				if (currentChar != 'j') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'c') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != '>') break;
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				// Pops the entry pushed when this element opened; the state read next is the
				// parent's, 2 for children of immutables.
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				if (currentChar != '<') break;
				currentStartTag = getCurrentPosition();
				continue;
			case 17: // comment inside <importObject>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 19;
				continue;
			// id is the only attribute of importObject: state 20 sends any other character here,
			// and only the 'd' after the first letter is compared.
			case 18: { // id attribute of <importObject>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeImportObjectId(start, getCurrentPosition())) break;
				currentState = 20;
				continue;
			}
			case 19: // content of <importObject>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				currentStartTag = getCurrentPosition();
				addDataInTag();
				currentState = 15;
				continue;
			case 20: // attributes of <importObject>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					stackPtr++;
					// Pushes 15, the dispatch state inside importObject, before collecting its
					// text.
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 15;
					currentState = 19;
					continue;
				}
				currentState = 18;
				continue;
			case 21: // tag inside <null>
				currentChar = read();
				if (currentChar == '/') {
					currentState = 22;
					continue;
				}
				if (currentChar == '!') {
					currentState = 23;
					continue;
				}
				break;
			case 22: // </null>
				currentChar = read();
				if (currentChar != 'n') break;
				currentChar = read();
				if (currentChar != 'u') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != '>') break;
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				if (currentChar != '<') break;
				currentStartTag = getCurrentPosition();
				continue;
			case 23: // comment inside <null>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 27;
				continue;
			// Chooses the attribute of <null> by its first letter: 'p' for private, 'i' for id;
			// any other letter fails.
			case 24: // attribute of <null>
				getCurrentPosition();
				if (currentChar == 'p') {
					currentState = 25;
					continue;
				}
				if (currentChar == 'i') {
					currentState = 26;
					continue;
				}
				break;
			case 25: { // private attribute of <null>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'v') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				// createAttributeNullPrivate uses flag index 1, while id in the next state uses
				// index 0.
				if (currentChar == 0 || !createAttributeNullPrivate(start, getCurrentPosition())) break;
				currentState = 28;
				continue;
			}
			case 26: { // id attribute of <null>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeNullId(start, getCurrentPosition())) break;
				currentState = 28;
				continue;
			}
			case 27: // content of <null>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				currentStartTag = getCurrentPosition();
				addDataInTag();
				currentState = 21;
				continue;
			case 28: // attributes of <null>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					stackPtr++;
					// Pushes 21, the dispatch state inside null.
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 21;
					currentState = 27;
					continue;
				}
				currentState = 24;
				continue;
			case 29: // tag inside <class>
				currentChar = read();
				if (currentChar == '/') {
					currentState = 30;
					continue;
				}
				if (currentChar == '!') {
					currentState = 31;
					continue;
				}
				break;
			case 30: // </class>
				currentChar = read();
				if (currentChar != 'c') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 's') break;
				currentChar = read();
				if (currentChar != 's') break;
				currentChar = read();
				if (currentChar != '>') break;
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				if (currentChar != '<') break;
				currentStartTag = getCurrentPosition();
				continue;
			case 31: // comment inside <class>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 37;
				continue;
			// Attributes of <class> are told apart by their first letter: p private, l loader, t
			// type, i id.
			case 32: // attribute of <class>
				getCurrentPosition();
				if (currentChar == 'p') {
					currentState = 33;
					continue;
				}
				if (currentChar == 'l') {
					currentState = 34;
					continue;
				}
				if (currentChar == 't') {
					currentState = 35;
					continue;
				}
				if (currentChar == 'i') {
					currentState = 36;
					continue;
				}
				break;
			case 33: { // private attribute of <class>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'v') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				// private of class uses flag index 3.
				if (currentChar == 0 || !createAttributeClassPrivate(start, getCurrentPosition())) break;
				currentState = 38;
				continue;
			}
			case 34: { // loader attribute of <class>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'o') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				// loader uses flag index 2.
				if (currentChar == 0 || !createAttributeClassLoader(start, getCurrentPosition())) break;
				currentState = 38;
				continue;
			}
			case 35: { // type attribute of <class>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'y') break;
				currentChar = read();
				if (currentChar != 'p') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				// type uses flag index 1.
				if (currentChar == 0 || !createAttributeClassType(start, getCurrentPosition())) break;
				currentState = 38;
				continue;
			}
			case 36: { // id attribute of <class>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				// id uses flag index 0.
				if (currentChar == 0 || !createAttributeClassId(start, getCurrentPosition())) break;
				currentState = 38;
				continue;
			}
			case 37: // content of <class>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				currentStartTag = getCurrentPosition();
				addDataInTag();
				currentState = 29;
				continue;
			case 38: // attributes of <class>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					stackPtr++;
					// Pushes 29, the dispatch state inside class.
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 29;
					currentState = 37;
					continue;
				}
				currentState = 32;
				continue;
			case 39: // tag inside <string>
				currentChar = read();
				if (currentChar == '/') {
					currentState = 40;
					continue;
				}
				if (currentChar == '!') {
					currentState = 41;
					continue;
				}
				break;
			case 40: // </string>
				currentChar = read();
				if (currentChar != 's') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'n') break;
				currentChar = read();
				if (currentChar != 'g') break;
				currentChar = read();
				if (currentChar != '>') break;
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				if (currentChar != '<') break;
				currentStartTag = getCurrentPosition();
				continue;
			case 41: // comment inside <string>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 46;
				continue;
			// Attributes of <string> by first letter: p private, v value, i id.
			case 42: // attribute of <string>
				getCurrentPosition();
				if (currentChar == 'p') {
					currentState = 43;
					continue;
				}
				if (currentChar == 'v') {
					currentState = 44;
					continue;
				}
				if (currentChar == 'i') {
					currentState = 45;
					continue;
				}
				break;
			case 43: { // private attribute of <string>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'v') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeStringPrivate(start, getCurrentPosition())) break;
				currentState = 47;
				continue;
			}
			case 44: { // value attribute of <string>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'u') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				// value uses flag index 1; text between <string> and </string> is kept separately
				// as data through state 46.
				if (currentChar == 0 || !createAttributeStringValue(start, getCurrentPosition())) break;
				currentState = 47;
				continue;
			}
			case 45: { // id attribute of <string>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeStringId(start, getCurrentPosition())) break;
				currentState = 47;
				continue;
			}
			case 46: // content of <string>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				currentStartTag = getCurrentPosition();
				addDataInTag();
				currentState = 39;
				continue;
			case 47: // attributes of <string>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					stackPtr++;
					// Pushes 39, the dispatch state inside string.
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 39;
					currentState = 46;
					continue;
				}
				currentState = 42;
				continue;
			// Inside <array> the letter after '<' may open refElem ('r') or elem ('e'), besides
			// the closing tag and comments.
			case 48: // tag inside <array>
				currentChar = read();
				if (currentChar == 'r') {
					currentState = 49;
					continue;
				}
				if (currentChar == 'e') {
					currentState = 50;
					continue;
				}
				if (currentChar == '/') {
					currentState = 51;
					continue;
				}
				if (currentChar == '!') {
					currentState = 52;
					continue;
				}
				break;
			case 49: // <refElem
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'f') break;
				currentChar = read();
				if (currentChar != 'E') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				// The refElem tag is attached under the array, which becomes its father for
				// finish; its attributes start in state 65.
				createTagRefElem();
				currentState = 65;
				continue;
			case 50: // <elem
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				createTagElem();
				currentState = 71;
				continue;
			case 51: // </array>
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'y') break;
				currentChar = read();
				if (currentChar != '>') break;
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				if (currentChar != '<') break;
				currentStartTag = getCurrentPosition();
				continue;
			case 52: // comment inside <array>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 58;
				continue;
			// Attributes of <array> by first letter: p private, l length, t type, i id.
			case 53: // attribute of <array>
				getCurrentPosition();
				if (currentChar == 'p') {
					currentState = 54;
					continue;
				}
				if (currentChar == 'l') {
					currentState = 55;
					continue;
				}
				if (currentChar == 't') {
					currentState = 56;
					continue;
				}
				if (currentChar == 'i') {
					currentState = 57;
					continue;
				}
				break;
			case 54: { // private attribute of <array>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'v') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeArrayPrivate(start, getCurrentPosition())) break;
				currentState = 59;
				continue;
			}
			case 55: { // length attribute of <array>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'n') break;
				currentChar = read();
				if (currentChar != 'g') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'h') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				// length uses flag index 2; its value is stored as characters, with no conversion
				// to a number here.
				if (currentChar == 0 || !createAttributeArrayLength(start, getCurrentPosition())) break;
				currentState = 59;
				continue;
			}
			case 56: { // type attribute of <array>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'y') break;
				currentChar = read();
				if (currentChar != 'p') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeArrayType(start, getCurrentPosition())) break;
				currentState = 59;
				continue;
			}
			case 57: { // id attribute of <array>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeArrayId(start, getCurrentPosition())) break;
				currentState = 59;
				continue;
			}
			case 58: // content of <array>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				currentStartTag = getCurrentPosition();
				addDataInTag();
				currentState = 48;
				continue;
			case 59: // attributes of <array>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					stackPtr++;
					// Pushes 48. For <immutables><array><elem>, the stack holds 2, 48 and 66;
					// </elem> pops to index 1 and resumes 48 for the next sibling.
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 48;
					currentState = 58;
					continue;
				}
				currentState = 53;
				continue;
			case 60: // tag inside <refElem>
				currentChar = read();
				if (currentChar == '/') {
					currentState = 61;
					continue;
				}
				if (currentChar == '!') {
					currentState = 62;
					continue;
				}
				break;
			case 61: // </refElem>
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'f') break;
				currentChar = read();
				if (currentChar != 'E') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				if (currentChar != '>') break;
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				if (currentChar != '<') break;
				currentStartTag = getCurrentPosition();
				continue;
			case 62: // comment inside <refElem>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 64;
				continue;
			// ref is the only attribute of refElem; only the 'e' and 'f' after the first letter
			// are compared.
			case 63: { // ref attribute of <refElem>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'f') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeRefElemRef(start, getCurrentPosition())) break;
				currentState = 65;
				continue;
			}
			case 64: // content of <refElem>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				currentStartTag = getCurrentPosition();
				addDataInTag();
				currentState = 60;
				continue;
			case 65: // attributes of <refElem>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					stackPtr++;
					// Pushes 60, the dispatch state inside refElem.
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 60;
					currentState = 64;
					continue;
				}
				currentState = 63;
				continue;
			case 66: // tag inside <elem>
				currentChar = read();
				if (currentChar == '/') {
					currentState = 67;
					continue;
				}
				if (currentChar == '!') {
					currentState = 68;
					continue;
				}
				break;
			case 67: // </elem>
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				if (currentChar != '>') break;
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				if (currentChar != '<') break;
				currentStartTag = getCurrentPosition();
				continue;
			case 68: // comment inside <elem>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 70;
				continue;
			// value is the only attribute of elem, stored through flag index 0.
			case 69: { // value attribute of <elem>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'u') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeElemValue(start, getCurrentPosition())) break;
				currentState = 71;
				continue;
			}
			case 70: // content of <elem>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				currentStartTag = getCurrentPosition();
				addDataInTag();
				currentState = 66;
				continue;
			case 71: // attributes of <elem>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					stackPtr++;
					// Pushes 66, the dispatch state inside elem.
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 66;
					currentState = 70;
					continue;
				}
				currentState = 69;
				continue;
			case 72: // tag inside <objectAlias>
				currentChar = read();
				if (currentChar == '/') {
					currentState = 73;
					continue;
				}
				if (currentChar == '!') {
					currentState = 74;
					continue;
				}
				break;
			case 73: // </objectAlias>
				currentChar = read();
				if (currentChar != 'o') break;
				currentChar = read();
				if (currentChar != 'b') break;
				currentChar = read();
				if (currentChar != 'j') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'c') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'A') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 's') break;
				currentChar = read();
				if (currentChar != '>') break;
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				if (currentChar != '<') break;
				currentStartTag = getCurrentPosition();
				continue;
			case 74: // comment inside <objectAlias>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 79;
				continue;
			// Attributes of <objectAlias> by first letter: p private, o object, i id.
			case 75: // attribute of <objectAlias>
				getCurrentPosition();
				if (currentChar == 'p') {
					currentState = 76;
					continue;
				}
				if (currentChar == 'o') {
					currentState = 77;
					continue;
				}
				if (currentChar == 'i') {
					currentState = 78;
					continue;
				}
				break;
			case 76: { // private attribute of <objectAlias>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'v') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeObjectAliasPrivate(start, getCurrentPosition())) break;
				currentState = 80;
				continue;
			}
			case 77: { // object attribute of <objectAlias>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'b') break;
				currentChar = read();
				if (currentChar != 'j') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'c') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				// object uses flag index 1.
				if (currentChar == 0 || !createAttributeObjectAliasObject(start, getCurrentPosition())) break;
				currentState = 80;
				continue;
			}
			case 78: { // id attribute of <objectAlias>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeObjectAliasId(start, getCurrentPosition())) break;
				currentState = 80;
				continue;
			}
			case 79: // content of <objectAlias>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				currentStartTag = getCurrentPosition();
				addDataInTag();
				currentState = 72;
				continue;
			case 80: // attributes of <objectAlias>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					stackPtr++;
					// Pushes 72, the dispatch state inside objectAlias.
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 72;
					currentState = 79;
					continue;
				}
				currentState = 75;
				continue;
			// Inside <object> the letter after '<' may open refField ('r') or field ('f').
			case 81: // tag inside <object>
				currentChar = read();
				if (currentChar == 'r') {
					currentState = 82;
					continue;
				}
				if (currentChar == 'f') {
					currentState = 83;
					continue;
				}
				if (currentChar == '/') {
					currentState = 84;
					continue;
				}
				if (currentChar == '!') {
					currentState = 85;
					continue;
				}
				break;
			case 82: // <refField
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'f') break;
				currentChar = read();
				if (currentChar != 'F') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				// The refField tag is attached under the object; its attributes start in state
				// 100.
				createTagRefField();
				currentState = 100;
				continue;
			case 83: // <field
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				createTagField();
				currentState = 109;
				continue;
			case 84: // </object>
				currentChar = read();
				if (currentChar != 'o') break;
				currentChar = read();
				if (currentChar != 'b') break;
				currentChar = read();
				if (currentChar != 'j') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'c') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != '>') break;
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				if (currentChar != '<') break;
				currentStartTag = getCurrentPosition();
				continue;
			case 85: // comment inside <object>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 90;
				continue;
			// Attributes of <object> by first letter: p private, t type, i id.
			case 86: // attribute of <object>
				getCurrentPosition();
				if (currentChar == 'p') {
					currentState = 87;
					continue;
				}
				if (currentChar == 't') {
					currentState = 88;
					continue;
				}
				if (currentChar == 'i') {
					currentState = 89;
					continue;
				}
				break;
			case 87: { // private attribute of <object>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'v') break;
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 't') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeObjectPrivate(start, getCurrentPosition())) break;
				currentState = 91;
				continue;
			}
			case 88: { // type attribute of <object>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'y') break;
				currentChar = read();
				if (currentChar != 'p') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeObjectType(start, getCurrentPosition())) break;
				currentState = 91;
				continue;
			}
			case 89: { // id attribute of <object>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeObjectId(start, getCurrentPosition())) break;
				currentState = 91;
				continue;
			}
			case 90: // content of <object>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				currentStartTag = getCurrentPosition();
				addDataInTag();
				currentState = 81;
				continue;
			case 91: // attributes of <object>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					stackPtr++;
					// Pushes 81. For <immutables><object><field>, the stack holds 2, 81 and 101.
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 81;
					currentState = 90;
					continue;
				}
				currentState = 86;
				continue;
			case 92: // tag inside <refField>
				currentChar = read();
				if (currentChar == '/') {
					currentState = 93;
					continue;
				}
				if (currentChar == '!') {
					currentState = 94;
					continue;
				}
				break;
			case 93: // </refField>
				currentChar = read();
				if (currentChar != 'r') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'f') break;
				currentChar = read();
				if (currentChar != 'F') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				if (currentChar != '>') break;
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				if (currentChar != '<') break;
				currentStartTag = getCurrentPosition();
				continue;
			case 94: // comment inside <refField>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 99;
				continue;
			// Attributes of <refField> by first letter: r ref, n name, t type.
			case 95: // attribute of <refField>
				getCurrentPosition();
				if (currentChar == 'r') {
					currentState = 96;
					continue;
				}
				if (currentChar == 'n') {
					currentState = 97;
					continue;
				}
				if (currentChar == 't') {
					currentState = 98;
					continue;
				}
				break;
			case 96: { // ref attribute of <refField>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'f') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeRefFieldRef(start, getCurrentPosition())) break;
				currentState = 100;
				continue;
			}
			case 97: { // name attribute of <refField>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeRefFieldName(start, getCurrentPosition())) break;
				currentState = 100;
				continue;
			}
			case 98: { // type attribute of <refField>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'y') break;
				currentChar = read();
				if (currentChar != 'p') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeRefFieldType(start, getCurrentPosition())) break;
				currentState = 100;
				continue;
			}
			case 99: // content of <refField>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				currentStartTag = getCurrentPosition();
				addDataInTag();
				currentState = 92;
				continue;
			case 100: // attributes of <refField>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					stackPtr++;
					// Pushes 92, the dispatch state inside refField.
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 92;
					currentState = 99;
					continue;
				}
				currentState = 95;
				continue;
			case 101: // tag inside <field>
				currentChar = read();
				if (currentChar == '/') {
					currentState = 102;
					continue;
				}
				if (currentChar == '!') {
					currentState = 103;
					continue;
				}
				break;
			case 102: // </field>
				currentChar = read();
				if (currentChar != 'f') break;
				currentChar = read();
				if (currentChar != 'i') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'd') break;
				currentChar = read();
				if (currentChar != '>') break;
				if (finish()) {
					return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
				}
				stackPtr--;
				currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
				// Await next start tag
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				if (currentChar != '<') break;
				currentStartTag = getCurrentPosition();
				continue;
			case 103: // comment inside <field>
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				if (currentChar != '-') break;
				currentChar = read();
				parseComment(currentChar);
				currentState = 108;
				continue;
			// Attributes of <field> by first letter: v value, n name, t type.
			case 104: // attribute of <field>
				getCurrentPosition();
				if (currentChar == 'v') {
					currentState = 105;
					continue;
				}
				if (currentChar == 'n') {
					currentState = 106;
					continue;
				}
				if (currentChar == 't') {
					currentState = 107;
					continue;
				}
				break;
			case 105: { // value attribute of <field>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'l') break;
				currentChar = read();
				if (currentChar != 'u') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeFieldValue(start, getCurrentPosition())) break;
				currentState = 109;
				continue;
			}
			case 106: { // name attribute of <field>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'a') break;
				currentChar = read();
				if (currentChar != 'm') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeFieldName(start, getCurrentPosition())) break;
				currentState = 109;
				continue;
			}
			case 107: { // type attribute of <field>
				int start = getCurrentPosition();
				currentChar = read();
				if (currentChar != 'y') break;
				currentChar = read();
				if (currentChar != 'p') break;
				currentChar = read();
				if (currentChar != 'e') break;
				currentChar = read();
				currentChar = parseAttributeValue(currentChar);
				if (currentChar == 0 || !createAttributeFieldType(start, getCurrentPosition())) break;
				currentState = 109;
				continue;
			}
			case 108: // content of <field>
				bufferPtr = -1;
				do {
					currentChar = read();
				} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
				//parse CDATA (be aware of entities ...)
				while (currentChar != '<' && currentChar != 26) {
					Memories.setChar(buffer + ++bufferPtr * 2, readEntitiesRefMethodName(currentChar));
					currentChar = read();
				}
				currentStartTag = getCurrentPosition();
				addDataInTag();
				currentState = 101;
				continue;
			case 109: // attributes of <field>
				while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
					currentChar = read();
				}
				if (currentChar == '/') {
					currentChar = read();
					if (currentChar != '>' || !checkMandatoryAttributes()) break;
					if (finish()) {
						return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
					}
					currentState = Memories.intMemory[stack + stackPtr * 4 >> 2];
					do {
						currentChar = read();
					} while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12);
					if (currentChar != '<') break;
					currentStartTag = getCurrentPosition();
					continue;
				}
				if (currentChar == '>') {
					if (!checkMandatoryAttributes()) break;
					stackPtr++;
					// Pushes 101, the dispatch state inside field.
					Memories.intMemory[stack + stackPtr * 4 >> 2] = 101;
					currentState = 108;
					continue;
				}
				currentState = 104;
				continue;
			default:
				continue;
			}
			// Unexpected character
			return SolritroRuntimeSupport.i2j_return(false, allocaPtr);
		}
	}
	
	/**
	 * Reads one quoted attribute value into buffer, starting at the character after the attribute
	 * name. It skips whitespace, consumes the separator, skips whitespace again, requires a quote
	 * and decodes up to the matching quote. It returns the character after that quote, or 0 when
	 * no quote was found, which every caller treats as failure.
	 */
	private char parseAttributeValue(char currentChar) {
		
		// Reset so the createAttribute call that follows copies exactly this value's characters.
		bufferPtr = -1;
		
		while(currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
				currentChar = read();
		}
		// Consumes one character after the name and its whitespace, which in name = "x" is the
		// '='.
		currentChar = read();
		while(currentChar == ' ' || currentChar == '\n' || currentChar == '\t' || currentChar == '\r' || currentChar == 12) {
				currentChar = read();
		}
		
		// The opening quote, double or single, is also the closing one, so in 'a"b' the double
		// quote is kept as data.
		char limitChar = currentChar;
		if(limitChar != '"' && limitChar != '\'') {
			// 0 tells the caller that no value was found.
			return 0;
		}
		
		currentChar = read();
		while (currentChar != limitChar) {
			char c = currentChar;

			// Code 26 ends the value early; the characters decoded so far stay in buffer.
			if (currentChar == 26) { //Break
				break;
			}
			
			//parse a custom value (be aware of entities ...)
			if (currentChar == '&') {
				// Entities are recognised by their first letters and the rest is skipped by count:
				// for "&lt;", 'l' gives '<' and two reads consume "t;".
				currentChar = read();
				switch (currentChar) {
				// For "&quot;", four reads skip "uot;".
				case 'q':
					c = '"';
					read();
					read();
					read();
					read();
					break;
				// A second letter 'p' means "&apos;", with "os;" skipped; otherwise "&amp;" is
				// assumed and "p;" skipped.
				case 'a':
					currentChar = read();
					if (currentChar == 'p') {
						c = '\'';
						read();
						read();
						read();
					} else {
						c = '&';
						read();
						read();
					}
					break;
				case 'l':
					c = '<';
					read();
					read();
					break;
				case 'g':
					c = '>';
					read();
					read();
					break;
				case '#':
					// Numeric references are decoded by XMLHelper.readUnicode, which reads its
					// digits through this parser.
					c = XMLHelper.readUnicode(this);
					break;
				}
			} else if (currentChar == '\n') {
				// A newline inside a value is stored as a space; tabs and carriage returns are
				// kept as they are.
				c = ' ';
			}

			// Plain and decoded characters go through this one store, so each entity fills a
			// single buffer slot.
			Memories.setChar(buffer + ++bufferPtr * 2, c);
			currentChar = read();
		}
		// Reads past the closing quote so the caller's attribute-list state starts on the
		// following character.
		return read();
	}

	/**Add characters in the buffer to the data of the current XML tag.<br>
	 * This is not thread safe because of the shared buffer.
	 */
	public void addDataInTag() {

		// Nothing is appended when the buffer is empty, so whitespace-only text leaves data as it
		// was, 0 if never set.
		int nbChars = bufferPtr+1;
		if (nbChars > 0) {
			int buf;
			int initialLength;
			if(currentXmlTag.data != 0) {
				// The int just before an array's address holds its length, read here to learn how
				// many characters the tag already has.
				initialLength = Memories.intMemory[currentXmlTag.data - 4 >> 2];
				// A new array of old plus new length is allocated and the old characters copied
				// first; data "ab" with buffer "cd" becomes "abcd".
				buf = SolritroRuntimeSupport.allocateArrayNoInit(nbChars + initialLength, 2);
				Array.copy16Bits(currentXmlTag.data, 0, buf, 0, initialLength);
			}else {
				initialLength = 0;
				buf = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
			}
			// The buffered characters land after the old ones, starting at index initialLength.
			Array.copy16Bits(buffer, 0, buf, initialLength, nbChars);
			currentXmlTag.data = buf;
		}
	}

	/**
	 * Initialize the attribute Set. If the buffer is large enough, it is cleared,
	 * otherwise a new one is allocated.
	 * @param nbAttributes
	 */
	private void initCurrentAttributeSet(int nbAttributes) {
		// The length stored before the flag array tells how many flags it can hold.
		final int len = Memories.intMemory[currentAttributeSet - 4 >> 2];
		if (len < nbAttributes) {
			// Too small: the old flags are freed and an array of exactly nbAttributes entries is
			// allocated.
			SolritroRuntimeSupport.free(currentAttributeSet);
			currentAttributeSet = SolritroRuntimeSupport.allocateArray(nbAttributes, 1);
		} else {
			// Reused: only the first nbAttributes flags are zeroed, from the last down to index 0,
			// so no flag from the previous tag survives.
			for (int i = nbAttributes; --i >= 0;) {
				Memories.byteMemory[currentAttributeSet + i*1] = 0;
			}
		}
	}

	//<immutables name=xxx>...</immutables>
	public void createTagImmutables() {
		// The root gets no parent, so its finish returns true; one flag, for name.
		ImmutablesXmlTag tag = new ImmutablesXmlElementImmutables(0, currentStartTag);
		currentXmlTag = tag;
		initCurrentAttributeSet(1);
	}
	
	//<importObject id=xxx></importObject>
	public void createTagImportObject() {
		// Each child constructor gets its element number and currentStartTag, is added to the
		// current tag and becomes current; importObject needs one flag, for id.
		ImmutablesXmlTag tag = new ImmutablesXmlElementImportObject(1, currentStartTag);
		currentXmlTag.addChild(tag);
		currentXmlTag = tag;
		initCurrentAttributeSet(1);
	}
	
	//<null id=xxx private=xxx></>
	public void createTagNull() {
		ImmutablesXmlTag tag = new ImmutablesXmlElementNull(2, currentStartTag);
		currentXmlTag.addChild(tag);
		currentXmlTag = tag;
		// Two flags: id at 0, private at 1.
		initCurrentAttributeSet(2);
	}

	//<class id=xxx type=xxx loader=xxx private=xxx></class>
	public void createTagClass() {
		ImmutablesXmlTag tag = new ImmutablesXmlElementClass(3, currentStartTag);
		currentXmlTag.addChild(tag);
		currentXmlTag = tag;
		// Four flags: id 0, type 1, loader 2, private 3.
		initCurrentAttributeSet(4);
	}

	//<string id=xxx value=xxx private=xxx>CDATA</string>
	public void createTagString() {
		ImmutablesXmlTag tag = new ImmutablesXmlElementString(4, currentStartTag);
		currentXmlTag.addChild(tag);
		currentXmlTag = tag;
		// Three flags: id 0, value 1, private 2.
		initCurrentAttributeSet(3);
	}

	//<array id=xxx type=xxx length=xxx private=xxx></>
	public void createTagArray() {
		ImmutablesXmlTag tag = new ImmutablesXmlElementArray(5, currentStartTag);
		currentXmlTag.addChild(tag);
		currentXmlTag = tag;
		// Four flags: id 0, type 1, length 2, private 3.
		initCurrentAttributeSet(4);
	}

	//<refElem ref=xxx></>
	public void createTagRefElem() {
		ImmutablesXmlTag tag = new ImmutablesXmlElementRefElem(6, currentStartTag);
		currentXmlTag.addChild(tag);
		currentXmlTag = tag;
		// One flag, for ref.
		initCurrentAttributeSet(1);
	}

	//<elem value=xxx></>
	public void createTagElem() {
		ImmutablesXmlTag tag = new ImmutablesXmlElementElem(7, currentStartTag);
		currentXmlTag.addChild(tag);
		currentXmlTag = tag;
		// One flag, for value.
		initCurrentAttributeSet(1);
	}

	//<objectAlias object=xxx id=xxx private=xxx></objectAlias>
	public void createTagObjectAlias() {
		ImmutablesXmlTag tag = new ImmutablesXmlElementObjectAlias(8, currentStartTag);
		currentXmlTag.addChild(tag);
		currentXmlTag = tag;
		// Three flags: id 0, object 1, private 2.
		initCurrentAttributeSet(3);
	}

	//<object id=xxx type=xxx private=xxx></object>
	public void createTagObject() {
		ImmutablesXmlTag tag = new ImmutablesXmlElementObject(9, currentStartTag);
		currentXmlTag.addChild(tag);
		currentXmlTag = tag;
		// Three flags: id 0, type 1, private 2.
		initCurrentAttributeSet(3);
	}

	//<refField name=xxx type=xxx ref=xxx></>
	public void createTagRefField() {
		ImmutablesXmlTag tag = new ImmutablesXmlElementRefField(10, currentStartTag);
		currentXmlTag.addChild(tag);
		currentXmlTag = tag;
		// Three flags: type 0, name 1, ref 2.
		initCurrentAttributeSet(3);
	}

	//<field name=xxx type=xxx value=xxx></>
	public void createTagField() {
		ImmutablesXmlTag tag = new ImmutablesXmlElementField(11, currentStartTag);
		currentXmlTag.addChild(tag);
		currentXmlTag = tag;
		// Three flags: type 0, name 1, value 2.
		initCurrentAttributeSet(3);
	}

	// <immutables name=xxx>

	public boolean createAttributeImmutablesName(int startPosition, int stopPosition) {
		// Every createAttribute method follows this pattern: test and set its flag, cast
		// currentXmlTag to the element class, copy bufferPtr + 1 characters from buffer into a new
		// array and store it with the start and stop positions. A second occurrence stores a
		// duplicate error naming the attribute and returns false, which makes parse fail.
		if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("name");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 0] = 1;
		}

		// The cast holds because state 12 is reached only while the root is the current tag.
		ImmutablesXmlElementImmutables tag = (ImmutablesXmlElementImmutables) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	// An empty value, name="", leaves bufferPtr at -1 and gives a zero-length array.
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.name = attValue;
		// The span runs from where parse stood on the attribute's first letter to where it stood
		// after reading one character past the closing quote.
		tag.nameStart = startPosition;
		tag.nameStop = stopPosition;
		
		return true;
	}
	
	// <importObject id=xxx>

		public boolean createAttributeImportObjectId(int startPosition, int stopPosition) {
			// id of importObject uses flag index 0, the only flag created for that tag.
			if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
				errorCode = DUPLICATE_ATTRIBUTE;
				errorTag = currentXmlTag;
				errorString = SolritroStringSupport.internString("id");
				return false;
			}else {
				Memories.byteMemory[currentAttributeSet + 0] = 1;
			}

			ImmutablesXmlElementImportObject tag = (ImmutablesXmlElementImportObject) currentXmlTag;

			int nbChars = bufferPtr+1;
			
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
		 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
			tag.id = attValue;
			tag.idStart = startPosition;
			tag.idStop = stopPosition;
			
			return true;
		}
	
	// <null id=xxx private=xxx>

	public boolean createAttributeNullPrivate(int startPosition, int stopPosition) {
		// private of null uses flag index 1, within the two flags created by createTagNull.
		if (Memories.byteMemory[currentAttributeSet + 1] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("private");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 1] = 1;
		}

		ImmutablesXmlElementNull tag = (ImmutablesXmlElementNull) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag._private = attValue;
		tag._privateStart = startPosition;
		tag._privateStop = stopPosition;
		
		return true;
	}
	
	public boolean createAttributeNullId(int startPosition, int stopPosition) {
		// id of null uses flag index 0.
		if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("id");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 0] = 1;
		}

		ImmutablesXmlElementNull tag = (ImmutablesXmlElementNull) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.id = attValue;
		tag.idStart = startPosition;
		tag.idStop = stopPosition;
		
		return true;
	}
	
	// <class id=xxx type=xxx loader=xxx private=xxx></class>

	public boolean createAttributeClassPrivate(int startPosition, int stopPosition) {
		// private of class uses flag index 3, the last of the four created by createTagClass.
		if (Memories.byteMemory[currentAttributeSet + 3] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("private");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 3] = 1;
		}

		ImmutablesXmlElementClass tag = (ImmutablesXmlElementClass) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag._private = attValue;
		tag._privateStart = startPosition;
		tag._privateStop = stopPosition;
		
		return true;
	}

	public boolean createAttributeClassLoader(int startPosition, int stopPosition) {
		// loader uses flag index 2; a duplicate yields "duplicate attribute [loader]".
		if (Memories.byteMemory[currentAttributeSet + 2] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("loader");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 2] = 1;
		}

		ImmutablesXmlElementClass tag = (ImmutablesXmlElementClass) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.loader = attValue;
		tag.loaderStart = startPosition;
		tag.loaderStop = stopPosition;
		
		return true;
	}
	public boolean createAttributeClassType(int startPosition, int stopPosition) {
		// type of class uses flag index 1.
		if (Memories.byteMemory[currentAttributeSet + 1] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("type");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 1] = 1;
		}

		ImmutablesXmlElementClass tag = (ImmutablesXmlElementClass) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.type = attValue;
		tag.typeStart = startPosition;
		tag.typeStop = stopPosition;
		
		return true;
	}
	
	public boolean createAttributeClassId(int startPosition, int stopPosition) {
		// id of class uses flag index 0.
		if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("id");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 0] = 1;
		}

		ImmutablesXmlElementClass tag = (ImmutablesXmlElementClass) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.id = attValue;
		tag.idStart = startPosition;
		tag.idStop = stopPosition;
		
		return true;
	}

	// <string id=xxx value=xxx private=xxx></string>
	
	public boolean createAttributeStringPrivate(int startPosition, int stopPosition) {
		// private of string uses flag index 2.
		if (Memories.byteMemory[currentAttributeSet + 2] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("private");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 2] = 1;
		}

		ImmutablesXmlElementString tag = (ImmutablesXmlElementString) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag._private = attValue;
		tag._privateStart = startPosition;
		tag._privateStop = stopPosition;
		
		return true;
	}
	
	public boolean createAttributeStringValue(int startPosition, int stopPosition) {
		// value attribute of string uses flag index 1; it is stored apart from the element's text
		// data.
		if (Memories.byteMemory[currentAttributeSet + 1] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("value");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 1] = 1;
		}

		ImmutablesXmlElementString tag = (ImmutablesXmlElementString) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.value = attValue;
		tag.valueStart = startPosition;
		tag.valueStop = stopPosition;
		
		return true;
	}

	public boolean createAttributeStringId(int startPosition, int stopPosition) {
		// id of string uses flag index 0.
		if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("id");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 0] = 1;
		}

		ImmutablesXmlElementString tag = (ImmutablesXmlElementString) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.id = attValue;
		tag.idStart = startPosition;
		tag.idStop = stopPosition;
		
		return true;
	}
	
	// <array id=xxx type=xxx length=xxx private=xxx></>

	public boolean createAttributeArrayPrivate(int startPosition, int stopPosition) {
		// private of array uses flag index 3.
		if (Memories.byteMemory[currentAttributeSet + 3] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("private");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 3] = 1;
		}

		ImmutablesXmlElementArray tag = (ImmutablesXmlElementArray) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag._private = attValue;
		tag._privateStart = startPosition;
		tag._privateStop = stopPosition;
		
		return true;
	}

	public boolean createAttributeArrayLength(int startPosition, int stopPosition) {
		// length of array uses flag index 2 and is kept as characters.
		if (Memories.byteMemory[currentAttributeSet + 2] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("length");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 2] = 1;
		}

		ImmutablesXmlElementArray tag = (ImmutablesXmlElementArray) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.length = attValue;
		tag.lengthStart = startPosition;
		tag.lengthStop = stopPosition;
		
		return true;
	}
	
	public boolean createAttributeArrayType(int startPosition, int stopPosition) {
		// type of array uses flag index 1.
		if (Memories.byteMemory[currentAttributeSet + 1] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("type");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 1] = 1;
		}

		ImmutablesXmlElementArray tag = (ImmutablesXmlElementArray) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.type = attValue;
		tag.typeStart = startPosition;
		tag.typeStop = stopPosition;
		
		return true;
	}
	
	public boolean createAttributeArrayId(int startPosition, int stopPosition) {
		// id of array uses flag index 0.
		if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("id");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 0] = 1;
		}

		ImmutablesXmlElementArray tag = (ImmutablesXmlElementArray) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.id = attValue;
		tag.idStart = startPosition;
		tag.idStop = stopPosition;
		
		return true;
	}

	// <refElem ref=xxx>

	public boolean createAttributeRefElemRef(int startPosition, int stopPosition) {
		// ref of refElem uses flag index 0, its only flag.
		if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("ref");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 0] = 1;
		}

		ImmutablesXmlElementRefElem tag = (ImmutablesXmlElementRefElem) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.ref = attValue;
		tag.refStart = startPosition;
		tag.refStop = stopPosition;
		
		return true;
	}

	// <elem value=xxx></>

	public boolean createAttributeElemValue(int startPosition, int stopPosition) {
			// value of elem uses flag index 0, its only flag.
			if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
				errorCode = DUPLICATE_ATTRIBUTE;
				errorTag = currentXmlTag;
				errorString = SolritroStringSupport.internString("value");
				return false;
			}else {
				Memories.byteMemory[currentAttributeSet + 0] = 1;
			}

			ImmutablesXmlElementElem tag = (ImmutablesXmlElementElem) currentXmlTag;

			int nbChars = bufferPtr+1;
			
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
		 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
			tag.value = attValue;
			tag.valueStart = startPosition;
			tag.valueStop = stopPosition;
			
			return true;
	}

	//<objectAlias object=xxx id=xxx private=xxx></objectAlias>

	public boolean createAttributeObjectAliasPrivate(int startPosition, int stopPosition) {
		// private of objectAlias uses flag index 2.
		if (Memories.byteMemory[currentAttributeSet + 2] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("private");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 2] = 1;
		}

		ImmutablesXmlElementObjectAlias tag = (ImmutablesXmlElementObjectAlias) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag._private = attValue;
		tag._privateStart = startPosition;
		tag._privateStop = stopPosition;
		
		return true;
	}

	public boolean createAttributeObjectAliasObject(int startPosition, int stopPosition) {
		// object of objectAlias uses flag index 1.
		if (Memories.byteMemory[currentAttributeSet + 1] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("object");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 1] = 1;
		}

		ImmutablesXmlElementObjectAlias tag = (ImmutablesXmlElementObjectAlias) currentXmlTag;

		int nbChars = bufferPtr+1;
		
	 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.object = attValue;
		tag.objectStart = startPosition;
		tag.objectStop = stopPosition;
		
		return true;
	}
	
	public boolean createAttributeObjectAliasId(int startPosition, int stopPosition) {
		// id of objectAlias uses flag index 0.
		if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("id");
			return false;
		}else {
			Memories.byteMemory[currentAttributeSet + 0] = 1;
		}

		ImmutablesXmlElementObjectAlias tag = (ImmutablesXmlElementObjectAlias) currentXmlTag;

		int nbChars = bufferPtr+1;
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
	 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
		tag.id = attValue;
		tag.idStart = startPosition;
		tag.idStop = stopPosition;
		
		return true;
	}

	// <object id=xxx type=xxx private=xxx></object>

	public boolean createAttributeObjectPrivate(int startPosition, int stopPosition) {
		// private of object uses flag index 2.
		if (Memories.byteMemory[currentAttributeSet + 2] != 0) {
				errorCode = DUPLICATE_ATTRIBUTE;
				errorTag = currentXmlTag;
				errorString = SolritroStringSupport.internString("private");
				return false;
			}else {
				Memories.byteMemory[currentAttributeSet + 2] = 1;
			}

			ImmutablesXmlElementObject tag = (ImmutablesXmlElementObject) currentXmlTag;
	
			int nbChars = bufferPtr+1;
			
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
		 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
			tag._private = attValue;
			tag._privateStart = startPosition;
			tag._privateStop = stopPosition;
			
			return true;
	}
	
	public boolean createAttributeObjectType(int startPosition, int stopPosition) {
		// type of object uses flag index 1.
		if (Memories.byteMemory[currentAttributeSet + 1] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("type");
			return false;
			}else {
				Memories.byteMemory[currentAttributeSet + 1] = 1;
			}

			ImmutablesXmlElementObject tag = (ImmutablesXmlElementObject) currentXmlTag;
	
			int nbChars = bufferPtr+1;
			
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
		 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
			tag.type = attValue;
			tag.typeStart = startPosition;
			tag.typeStop = stopPosition;
			
			return true;
	}

	public boolean createAttributeObjectId(int startPosition, int stopPosition) {
		// id of object uses flag index 0.
		if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("id");
			return false;
			}else {
				Memories.byteMemory[currentAttributeSet + 0] = 1;
			}

			ImmutablesXmlElementObject tag = (ImmutablesXmlElementObject) currentXmlTag;
	
			int nbChars = bufferPtr+1;
			
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
		 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
			tag.id = attValue;
			tag.idStart = startPosition;
			tag.idStop = stopPosition;
			
			return true;
	}

	//<refField name=xxx type=xxx ref=xxx></>
	public boolean createAttributeRefFieldRef(int startPosition, int stopPosition) {
		// ref of refField uses flag index 2.
		if (Memories.byteMemory[currentAttributeSet + 2] != 0) {
				errorCode = DUPLICATE_ATTRIBUTE;
				errorTag = currentXmlTag;
				errorString = SolritroStringSupport.internString("ref");
				return false;
			}else {
				Memories.byteMemory[currentAttributeSet + 2] = 1;
			}

			ImmutablesXmlElementRefField tag = (ImmutablesXmlElementRefField) currentXmlTag;
	
			int nbChars = bufferPtr+1;
			
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
		 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
			tag.ref = attValue;
			tag.refStart = startPosition;
			tag.refStop = stopPosition;
			
			return true;
	}
	
	public boolean createAttributeRefFieldName(int startPosition, int stopPosition) {
		// name of refField uses flag index 1.
		if (Memories.byteMemory[currentAttributeSet + 1] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("name");
			return false;
			}else {
				Memories.byteMemory[currentAttributeSet + 1] = 1;
			}

			ImmutablesXmlElementRefField tag = (ImmutablesXmlElementRefField) currentXmlTag;
	
			int nbChars = bufferPtr+1;
			
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
		 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
			tag.name = attValue;
			tag.nameStart = startPosition;
			tag.nameStop = stopPosition;
			
			return true;
	}
	
	public boolean createAttributeRefFieldType(int startPosition, int stopPosition) {
		// type of refField uses flag index 0.
		if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("type");
			return false;
			}else {
				Memories.byteMemory[currentAttributeSet + 0] = 1;
			}

			ImmutablesXmlElementRefField tag = (ImmutablesXmlElementRefField) currentXmlTag;
	
			int nbChars = bufferPtr+1;
			
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);	
		 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
			tag.type = attValue;
			tag.typeStart = startPosition;
			tag.typeStop = stopPosition;
			
			return true;
	}

	//<field name=xxx type=xxx value=xxx></>
	public boolean createAttributeFieldValue(int startPosition, int stopPosition) {
		// value of field uses flag index 2.
		if (Memories.byteMemory[currentAttributeSet + 2] != 0) {
				errorCode = DUPLICATE_ATTRIBUTE;
				errorTag = currentXmlTag;
				errorString = SolritroStringSupport.internString("value");
				return false;
			}else {
				Memories.byteMemory[currentAttributeSet + 2] = 1;
			}

			ImmutablesXmlElementField tag = (ImmutablesXmlElementField) currentXmlTag;
	
			int nbChars = bufferPtr+1;
			
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
		 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
			tag.value = attValue;
			tag.valueStart = startPosition;
			tag.valueStop = stopPosition;
			
			return true;
	}
	
	public boolean createAttributeFieldName(int startPosition, int stopPosition) {
		// name of field uses flag index 1.
		if (Memories.byteMemory[currentAttributeSet + 1] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("name");
			return false;
			}else {
				Memories.byteMemory[currentAttributeSet + 1] = 1;
			}

			ImmutablesXmlElementField tag = (ImmutablesXmlElementField) currentXmlTag;
	
			int nbChars = bufferPtr+1;
			
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
		 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
			tag.name = attValue;
			tag.nameStart = startPosition;
			tag.nameStop = stopPosition;
			
			return true;
	}
	
	public boolean createAttributeFieldType(int startPosition, int stopPosition) {
		// type of field uses flag index 0.
		if (Memories.byteMemory[currentAttributeSet + 0] != 0) {
			errorCode = DUPLICATE_ATTRIBUTE;
			errorTag = currentXmlTag;
			errorString = SolritroStringSupport.internString("type");
			return false;
			}else {
				Memories.byteMemory[currentAttributeSet + 0] = 1;
			}

			ImmutablesXmlElementField tag = (ImmutablesXmlElementField) currentXmlTag;
	
			int nbChars = bufferPtr+1;
			
		 	int attValue = SolritroRuntimeSupport.allocateArrayNoInit(nbChars, 2);
		 	Array.copy16Bits(buffer, 0, attValue, 0, nbChars);
			tag.type = attValue;
			tag.typeStart = startPosition;
			tag.typeStop = stopPosition;
			
			return true;
	}

	/**
	 * Stores the closing position on the tag, then moves currentXmlTag up to the father. Returns
	 * true only for a tag without a father, the root, which is the signal parse uses to stop with
	 * success.
	 */
	public boolean finish() {
		currentXmlTag.stopPosition = getCurrentPosition();
		if (currentXmlTag.father == null) {
			return true;
		} else {
			currentXmlTag = currentXmlTag.father;
			return false;
		}
	}
	
	/**Check that all mandatory attributes not available thanks to the optional table are available thanks to the currentAttributeSet.
	 * @return true if everything is ok, false otherwise.
	 */
	public boolean checkMandatoryAttributes() {
		// getOptionalAttributes returns a byte table with one entry per attribute index, 0 for a
		// mandatory attribute; this method frees it on both return paths.
		final int optionalAttributes = currentXmlTag.getOptionalAttributes();
		final int len = Memories.intMemory[optionalAttributes - 4 >> 2];
		// Scans from the last index down and reports the first mandatory attribute not seen. With
		// a table {0,1} and flags {0,0}, index 1 is optional and skipped, and index 0 is reported.
		for(int i = len; --i >= 0;) {
			if (Memories.byteMemory[optionalAttributes + i*1] == 0 && (Memories.byteMemory[currentAttributeSet + i*1] == 0)) {
				errorCode = MISSING_ATTRIBUTE;
				errorTag = currentXmlTag;
				// The name comes from the tag itself by index, so the flag indexes used by the
				// createAttribute methods must match the element class.
				errorString = currentXmlTag.getAttributeNameAt(i);
				SolritroRuntimeSupport.free(optionalAttributes);
				return false;
			}
		}
		SolritroRuntimeSupport.free(optionalAttributes);
		return true;
	}

	/**
	 * Skips a comment body with a three-character window; ch1 is the first character after "<!--".
	 * It stops once the window holds "-->", leaving the next read on the character after '>', or
	 * when ch1 is code 26. "<!---->" stops at once, and "<!-- a -->" slides from " a " until the
	 * window holds "-->".
	 */
	public void parseComment(char ch1) {

		char ch2 = read();
		char ch3 = read();

		while ((ch1 != '-' || ch2 != '-' || ch3 != '>') && (ch1 != 26)) {
			ch1 = ch2;
			ch2 = ch3;
			ch3 = read();
		}
	}

	/**
	 * Returns the next input character; every state advances only through this call, and the loops
	 * in this class stop on code 26.
	 */
	@Override
	public abstract char read();
	/**
	 * Offset in the input at the time of the call; used for tag start and stop positions and
	 * attribute spans.
	 */
	public abstract int getCurrentPosition();

	/**
	 * Returns "duplicate attribute [name]" or "missing attribute [name]" with errorString inside
	 * the brackets, e.g. "missing attribute [id]"; for NO_ERROR or any other code it returns null
	 * without building text.
	 */
	public solriTro.lang.String getErrorDescription(){
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		switch (errorCode) {
			case DUPLICATE_ATTRIBUTE: sb.append('d').append('u').append('p').append('l').append('i').append('c').append('a').append('t').append('e').append(' ')
			.append('a').append('t').append('t').append('r').append('i').append('b').append('u').append('t').append('e').append(' ').append('['); 
			break;
			
			case MISSING_ATTRIBUTE: sb.append('m').append('i').append('s').append('s').append('i').append('n').append('g').append(' ')
			.append('a').append('t').append('t').append('r').append('i').append('b').append('u').append('t').append('e').append(' ').append('['); 
			break;

		default: return null;
		}
		sb.append(errorString);
		sb.append(']');

		return sb.toStringAndFree();
	}
	
	/**
	 * Decodes one character of element text: a plain character is returned unchanged, while '&'
	 * reads the entity letters the same way parseAttributeValue does and returns the decoded
	 * character. Unlike attribute values, newlines are not turned into spaces. "&gt;" returns '>'
	 * after consuming "gt;".
	 */
	private char readEntitiesRefMethodName(char c) {
		
		//Entities management
		if (c == '&') {
			char ch = read();
			switch (ch) {
			case 'q':
				c = '"';
				read();
				read();
				read();
				read();
				break;
			case 'a':
				ch = read();
				if (ch == 'p') {
					c = '\'';
					read();
					read();
					read();
				} else {
					c = '&';
					read();
					read();
				}
				break;
			case 'l':
				c = '<';
				read();
				read();
				break;
			case 'g':
				c = '>';
				read();
				read();
				break;
			case '#':
				c = XMLHelper.readUnicode(this);
				break;
			}
		}
		
		return c;
	}
	
	/**
	 * Selector 0 appends the given string to errorString and stores the result; any other selector
	 * returns null and changes nothing.
	 */
	public solriTro.lang.String i2j_setStringHelper(int ptr, solriTro.lang.String string) {
        switch (ptr) {
            case 0:
                errorString = errorString.concat(string);
                return errorString;

            default:
                return null;
        }
    }

}
