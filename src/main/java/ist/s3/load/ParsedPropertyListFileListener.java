package ist.s3.load;

import solriTro.lang.Memories;

import ist.tools.ArrayOfBytes;

/**
 * Parses a property list held in a byte array and reports each property.
 *
 *	<br> The property list consists in a text file: 
 *		<ul>
 *			<li>using '\n' or '\r' as line delimiter
 *			<li>using '<code>=</code>' and '<code>:</code>' as separator for names and values
 *			<li>using first '<code>=</code>' or '<code>:</code>' as separator
 *			<li>using backslash '<code>\</code>' as escaping character
 *			<li>using '<code>#</code>' as beginning character for comments
 *			</ul>
 *
 *	<br> Comment lines and empty lines are skipped.
 *	<br> A backslash makes the following character literal; a backslash
 *		before a line break joins the next line.
 *	<br> White-chars around the key and around the value are stripped.
 *
*/
public abstract class ParsedPropertyListFileListener extends solriTro.lang.Object {

  public byte __solritro__id__;

  /**
  * Called for each property found in the list.
  *
@param loader The loader
  *
@param fileContent The content of the property file.
  *
@param keyStart The index of the first character of the key name
  *
@param keyLength The number of characters of the key name
  *
@param valueStart The index of the first character of the value
  *
@param valueLength The number of characters of the value

*/
protected abstract
  void propertyParsed(
final      Loader loader,
final      int fileContent,
final      int keyStart,
final      int keyLength,
final      int valueStart,
      int valueLength);


  /* ***************************************************************************
   * Public methods
   * **************************************************************************/
  
  
  
  /**
   * Parses the property list; the content is compacted in place line by line
   * before each property is reported.
   *
   */
  public void parseProperties(final Loader loader, int fileContent) {
    boolean precedingBackslash = false;

    int secondPointer = -1;
    int lastEqualsIndex = -1;
    // The array length is the int just before the data, so stop is the last valid index; an empty
    // file skips the loop but still calls addProperty once with length 0.
    final int stop = Memories.intMemory[fileContent - 4/* array length*/ >> 2] - 1;
    for (int line = -1; ++line <= stop;) {
      final byte byte_0 = Memories.byteMemory[fileContent + line * 1];
      boolean setPrecedingBackslash = false;

      // An unescaped backslash is written for now and the next byte decides whether it is dropped;
      // an escaped one adds nothing, so the one already written stands for it.
      if (byte_0 == '\\') {
        if (!precedingBackslash) {
          Memories.byteMemory[fileContent + ++secondPointer * 1] = Memories.byteMemory[fileContent + line * 1];
          setPrecedingBackslash = true;
        }
      } else if (byte_0 == '=' || byte_0 == ':') {
        if (precedingBackslash) {
          --secondPointer;
          Memories.byteMemory[fileContent + ++secondPointer * 1] = Memories.byteMemory[fileContent + line * 1];
        } else if (lastEqualsIndex == -1) {
          lastEqualsIndex = secondPointer;
        } else {
          Memories.byteMemory[fileContent + ++secondPointer * 1] = Memories.byteMemory[fileContent + line * 1];
        }
      } else if (byte_0 == '\n' || byte_0 == '\r') {
        // An escaped line break drops its backslash and joins the next line. A "\r\n" pair yields
        // an extra empty line.
        if (precedingBackslash) {
          --secondPointer;
        } else {
          // Each line is rewritten from the buffer start, so these offsets last only until the
          // next line overwrites them.
          addProperty(loader, fileContent, secondPointer + 1,
              lastEqualsIndex);
          lastEqualsIndex = -1;
          secondPointer = -1;
        }
      } else {
        // Other escaped bytes are kept as they are, with no translation such as \n to a newline.
        if (precedingBackslash) {
          --secondPointer; //§ drop the escaping backslash
        }
        Memories.byteMemory[fileContent + ++secondPointer * 1] = Memories.byteMemory[fileContent + line * 1];
      }
      precedingBackslash = setPrecedingBackslash;
    }
    // A trailing backslash is dropped, and the last line is reported even without a final line
    // break.
    if (precedingBackslash) {
      --secondPointer;
    }
    addProperty(loader, fileContent, secondPointer + 1,
        lastEqualsIndex);
  }
  
  /** Trims the line and reports it as a property unless it is empty or a comment.
      
*/
  private void addProperty(
final      Loader loader,
final      int fileContent,
final      int lineLength,
final      int equalIndex) {
    final int pos0 = ArrayOfBytes.trimLeft(fileContent, 0, lineLength);
    final int pos1 = ArrayOfBytes.trimRight(fileContent, 0, lineLength);

    if (pos0 >= pos1 || Memories.byteMemory[fileContent + pos0 * 1] == '#')
    {
      return;
    }

    final int keyStart = pos0;
    final int totalLength = pos1 - pos0 + 1;
    int keyLength = totalLength;
    // With no separator, the whole trimmed line is the key and the value length is 0.
    int valueStart = totalLength;
    int valueLength = 0;
    if (equalIndex != -1) {
      int idStart;
      int idEnd;
      idEnd = ArrayOfBytes.trimRight(fileContent, keyStart, equalIndex
          - keyStart + 1);
      keyLength = idEnd < keyStart ? 0 : idEnd - keyStart + 1;
      idStart = ArrayOfBytes.trimLeft(fileContent, equalIndex + 1, pos1
          - equalIndex);
      idEnd = idStart <= pos1 ? pos1 - idStart + 1 : 0;

      valueStart = idStart;
      valueLength = idEnd;
    }

    propertyParsed(loader, fileContent, keyStart, keyLength, valueStart, valueLength);

  }
}
