/*
 * Writes an XML snapshot of the runtime's classes, live heap objects and interned string literals
 * to a numbered file derived from the configured inspect-heap output option. dump opens the file
 * and emits three sections in a fixed order: classes with their static fields, then every object
 * between the allocator's toSpace and free pointers, then the kernel loader's interned strings.
 * The class pass must run first, because it records the String class id that the later passes
 * compare against and print. Raw memory is read at fixed header offsets, and every temporary byte
 * array or string is freed or disposed right after it is appended.
 */
package ist.s3.heapDump;

import solriTro.io.FileOutputStream;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.allocator.Allocator;
import ist.s3.load.ArrayS3;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;

/**
 * XML heap dumper
 */
public class HeapDumper extends solriTro.lang.Object{

  private static final solriTro.lang.String HEAP_FILE_EXTENSION = SolritroStringSupport.internString(".heap");
  /**
   * Byte array holding the field name that marks an object's tag field; it is set by
   * i2j_clinitCall and compared with each field name in printClassFields.
   */
  private static int TAG;
  /**
   * Class id of Ljava/lang/String; found during scanClass and still at its default until that pass
   * runs.
   */
  private static int JavaLangStringId;
  /**
   * Class id of the char array type [C, recorded during scanClass.
   */
  private static int ArrayOfCharsId;
  /**
   * Suffix counter for output files; it starts at -1 and is pre-incremented, so the first dump
   * gets suffix 0.
   */
  private static int nbOutputFile;

  public static void dump() {

    // A null or empty option disables dumping entirely, and no file is created.
    if (S3ApplicationMode.optionsManager.inspectHeapOutputFile == null ||
        S3ApplicationMode.optionsManager.inspectHeapOutputFile.length() == 0) {
      return;
    }

    // For example, an option value of "dump" gives "dump-0.heap" on the first call and
    // "dump-1.heap" on the second.
    final solriTro.lang.String outputFile = new solriTro.lang.StringBuilder()
        .append(S3ApplicationMode.optionsManager.inspectHeapOutputFile)
        .append(SolritroStringSupport.internString("-")).append(++nbOutputFile).append(HEAP_FILE_EXTENSION).toStringAndFree();

    FileOutputStream out = new FileOutputStream(outputFile);
    FileStringBuilder stream = new FileStringBuilder(out);

    stream.append(SolritroStringSupport.internString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"));
    stream.append(SolritroStringSupport.internString("<heap>\n"));

    // Print classes
    scanClass(stream);
    // The returned builder replaces the old one, which write has already disposed, so the local
    // must be reassigned after each section.
    stream = write(out, stream);
    scanHeap(stream);
    stream = write(out, stream);
    scanStrings(stream);
    stream = write(out, stream);

    stream.append(SolritroStringSupport.internString("</heap>\n"));
    // The last builder is flushed and disposed here and no new one is kept; the file and the name
    // string are released afterwards.
    write(out, stream).dispose();
    out.close();
    out.dispose();
    outputFile.dispose();
  }

  /**
   * Pushes the buffered text of the finished section to the file, releases the builder, and hands
   * back a fresh builder on the same output stream.
   */
  private static FileStringBuilder write(FileOutputStream out, FileStringBuilder stream) {
    stream.flush();
    stream.dispose();
    return new FileStringBuilder(out);
  }

  /**
   * Copies the type's descriptor symbol into a newly allocated byte array of exactly its length;
   * the caller owns the array and must free it.
   */
  private static int className(Type clazz) {
    SymbolsTable symbols = S3.INSTANCE.symbols;
    int typeDescriptorIndex = clazz.descriptor();
    int typeDescriptorLength = symbols.charsLength(typeDescriptorIndex);
    int typeDescriptorBytes = SolritroRuntimeSupport.allocateArray(typeDescriptorLength, 1);
    symbols.bytes__I_3B(typeDescriptorIndex, typeDescriptorBytes);
    return typeDescriptorBytes;
  }

  /**
   * Same as className, but for the field's name symbol; the result must be freed by the caller.
   */
  private static int fieldName(FieldInfo field) {
    SymbolsTable symbols = S3.INSTANCE.symbols;
    int fieldNameIndex = field.name;
    int fieldNameLength = symbols.charsLength(fieldNameIndex);
    int fieldNameBytes = SolritroRuntimeSupport.allocateArray(fieldNameLength, 1);
    symbols.bytes__I_3B(fieldNameIndex, fieldNameBytes);
    return fieldNameBytes;
  }

  /**
   * Visits objects in address order from toSpace up to the allocator's free pointer, treating that
   * range as densely packed objects.
   */
  private static void scanHeap(FileStringBuilder stream) {

    final Allocator allocator = S3.INSTANCE.allocator;
    final int scan = allocator.toSpace;
    final int end = allocator.free;

    long scanLong = S3Memories.securePtr(scan);
    final long endLong = S3Memories.securePtr(end);
    int objectAddr;

    while (scanLong < endLong) {
      objectAddr = (int) scanLong;
      printObject(objectAddr, stream);
      // object size is stored at offset 0, rounded up to a 4-byte boundary
      scanLong += (Memories.intMemory[(int) (objectAddr + 0) >> 2] + 3) & ~3;
    }
  }

  /**
   * Writes one heap object as either an object element with its instance fields or an array
   * element with its elements inline; which one is chosen by the type looked up from the class id
   * in the header.
   */
  private static void printObject(int scanned, FileStringBuilder stream) {

    // class id is stored at offset 4
    Type type = NativeInterface.getTypeFromId(Memories.intMemory[(int) (scanned + 4) >> 2]);
    int scanAddr = scanned;

    if (type.isClass()) {

      ist.s3.load.Class clazz = (ist.s3.load.Class) type;
      int classId = clazz.id;

      // Objects of the recorded String class get their text as a comment first, which relies on
      // scanClass having already set JavaLangStringId.
      if (classId == JavaLangStringId) {
        printStringComment(stream, scanAddr);
      }

      stream.append(SolritroStringSupport.internString("\t<object"));

      printCommonObject(scanned, type, stream);

      stream.append(SolritroStringSupport.internString("\" tag=\""));

      // Fields are rendered into a separate builder first, because the tag value they yield must
      // appear in the opening element, before the field lines.
      solriTro.lang.StringBuilder builder2 = new solriTro.lang.StringBuilder();
      int tag = printClassFields(clazz, builder2, scanAddr);

      // A zero result means no tag field was found with a value, so the literal "none" is written.
      if (tag == 0) stream.append(SolritroStringSupport.internString("none"));
      else {
        appendAttributeValue(stream, tag);
        SolritroRuntimeSupport.free(tag);
      }

      stream.append(SolritroStringSupport.internString("\" size=\"")).append(type.getInstanceSize());
      stream.append(SolritroStringSupport.internString("\">\n"));

      stream.appendAndFree(builder2.toStringAndFree());

      stream.append(SolritroStringSupport.internString("\t</object>\n"));

    } else {

      ArrayS3 arrayClass = (ArrayS3) type;
      int scannedArray = scanAddr;
      // array length at offset 72, elements start at offset 76
      int length = Memories.intMemory[(int) (scannedArray + 72) >> 2];
      long firstElementPtr = scanAddr + 76;

      stream.append(SolritroStringSupport.internString("\t<array"));

      printCommonObject(scanned, type, stream);

      stream.append(SolritroStringSupport.internString("\" length=\"")).append(length);
      stream.append(SolritroStringSupport.internString("\" elementsType=\""));
      int elementsTypeId = arrayClass.elementsTypeId;
      stream.append(elementsTypeId);
      stream.append(SolritroStringSupport.internString("\" size=\"")).append(arrayClass.getInstanceSize(length));
      stream.append(SolritroStringSupport.internString("\">\n\t\t"));

      // Counts i down from length to zero while n counts elements on the current line; a
      // zero-length array produces an empty line between the tags.
      for (int n = 0, i = length, val; --i >= 0; ) {

        switch (elementsTypeId) {
          // Element type ids are negative numbers for primitives; any other value falls to the
          // default branch and is treated as a reference.
          case -8: // byte
            val = Memories.byteMemory[(int) (firstElementPtr)];
            stream.append(val);
            firstElementPtr += 1;
            break;
          case -9: // short
            val = Memories.getShort((int) firstElementPtr);
            stream.append(val);
            firstElementPtr += 2;
            break;
          case -5: // char
            val = Memories.getChar((int) firstElementPtr);
            stream.append(val);
            firstElementPtr += 2;
            break;
          case -10: // int
            val = Memories.intMemory[(int) (firstElementPtr) >> 2];
            stream.append(val);
            firstElementPtr += 4;
            break;
          case -11: // long
            stream.append(Memories.getLong((int) firstElementPtr));
            firstElementPtr += 8;
            break;
          case -4: // boolean
            val = Memories.byteMemory[(int) (firstElementPtr)];
            stream.append(val);
            firstElementPtr += 1;
            break;
          case -6: // float
            // The float's 32 bits are printed as an integer, not as a decimal float value.
            val = Memories.intMemory[(int) (firstElementPtr) >> 2];
            stream.append(val);
            firstElementPtr += 4;
            break;
          case -7: // double
            // Likewise, the double's 64 bits are printed as a long integer.
            stream.append(Memories.getLong((int) firstElementPtr));
            firstElementPtr += 8;
            break;
          default:
            // reference: print the referenced object's id
            val = Memories.intMemory[(int) (firstElementPtr) >> 2];
            firstElementPtr += 4;
            // A null reference prints 0; otherwise the id word at offset 48 of the referenced
            // object is printed, the same id printCommonObject emits.
            stream.append(val == 0 ? 0 :
                Memories.intMemory[(int) (val) + 48 >> 2]);
        }

        stream.append(' ');
        // Wraps the output after every 50 elements, so 120 elements take three lines: 50, 50 and
        // 20.
        if (++n == 50) {
          stream.append(SolritroStringSupport.internString("\n\t\t"));
          n = 0;
        }
      }
      stream.append(SolritroStringSupport.internString("\n\t</array>\n"));
    }
  }

  /**
   * Appends the attributes shared by objects and arrays, leaving the last attribute value unquoted
   * at the end so the caller can close it and continue the opening tag.
   */
  private static void printCommonObject(int scanned, Type type, FileStringBuilder stream) {
    // object header: id at 48, allocation time at 52, allocation site at 56, allocating thread at 64
    stream.append(SolritroStringSupport.internString(" id=\"")).append(
        Memories.intMemory[(int) (scanned + 48) >> 2]);
    stream.append(SolritroStringSupport.internString("\" class=\""));
    int classname = type.getClassNameAsBytes();
    appendAttributeValue(stream, classname);
    SolritroRuntimeSupport.free(classname);
    stream.append(SolritroStringSupport.internString("\" createdAt=\"")).append(
        Memories.intMemory[(int) (scanned + 52) >> 2]);
    stream.append(SolritroStringSupport.internString("\" createdInThread=\""));
    SymbolsTable symbols = S3.INSTANCE.symbols;
    // Offset 64 holds a symbol index, not a pointer, so the thread name is copied out of the
    // symbols table into a temporary byte array.
    int threadName = SolritroRuntimeSupport.allocateArray(
        symbols.charsLength(Memories.intMemory[(int) (scanned + 64) >> 2]),
        1);
    symbols.bytes__I_3B(Memories.intMemory[(int) (scanned + 64) >> 2], threadName);
    appendAttributeValue(stream, threadName);
    SolritroRuntimeSupport.free(threadName);
    if (symbols != null) {

      Loader[] allLoaders = S3.INSTANCE.allLoaders;
      // Loaders are tried from last to first; the first one whose method code contains the
      // allocation site stops the search, and if none does, the createdInMethod attribute is left
      // out.
      for (int i = allLoaders.length; --i >= 0; ) {

        MethodInfo mInfo = allLoaders[i].methodInfoWithIp(Memories.getLong(scanned + 56));

        if (mInfo != null) {
          stream.append(SolritroStringSupport.internString("\" createdInMethod=\""));
          if (mInfo.type != null) {
            solriTro.lang.String methodname = symbols.toString(mInfo.type.name);
            appendAttributeValue(stream, methodname);
            methodname.dispose();
          } else {
            stream.append(SolritroStringSupport.internString("??notype??"));
          }
          stream.append(SolritroStringSupport.internString("::"));
          appendMethodName(stream, mInfo);
          stream.appendAndFree(symbols.toString(mInfo.descriptor));
          // The suffix is the operand index within the method at the allocation-site address,
          // giving output such as Type::name(descriptor)+index.
          stream.append('+').append(mInfo.indexOfOperandAtIp(Memories.getLong(scanned + 56)));
          break;
        }
      }
    }
  }

  private static void appendMethodName(FileStringBuilder stream, MethodInfo method) {
    SymbolsTable symbols = S3.INSTANCE.symbols;
    solriTro.lang.String methodName = symbols.toString(method.name);
    appendAttributeValue(stream, methodName);
    methodName.dispose();
  }

  private static void appendAttributeValue(solriTro.lang.StringBuilder stream, int value) {
    appendXMLChars(stream, value, false);
  }

  private static void appendAttributeValue(FileStringBuilder stream, int value) {
    appendXMLChars(stream, value, false);
  }

  private static void appendAttributeValue(FileStringBuilder stream, solriTro.lang.String s) {
    appendXMLChars(stream, s, false);
  }

  /**
   * The kernel loader is scanned first, then each feature's loader in array order.
   */
  private static void scanClass(FileStringBuilder stream) {
    scanClass(stream, S3.INSTANCE.kernelLoader);
    for (int i = 0; i < S3.INSTANCE.features.length; i++) {
      scanClass(stream, S3.INSTANCE.features[i].loader);
    }
  }

  private static void scanClass(FileStringBuilder stream, Loader loader) {
    int statics = S3Memories.Statics;

    Type[] classes = loader.classes;
    int classesPtr = loader.classesPtr;
    // Walks classes from index classesPtr down to 0, so classesPtr is the index of the last used
    // slot, not a count.
    int i = classesPtr + 1;

    while (--i >= 0) {
      Type clazz = classes[i];
      int classId = clazz.id;
      int name = className(clazz);
      // Both well-known ids are recorded for every class, including classes that are not fully
      // initialized and are therefore not printed.
      if (compareBytesWithString(name, SolritroStringSupport.internString("Ljava/lang/String;"))) {
        JavaLangStringId = classId;
      }
      if (compareBytesWithString(name, SolritroStringSupport.internString("[C"))) {
        ArrayOfCharsId = classId;
      }
      // Only fully initialized classes are written, which keeps static fields from being reported
      // before they are set.
      if (clazz.isFullyInitialized()) {
        int superClassId = -1;
        Type superclass = clazz.superclass;
        if (superclass != null) {
          superClassId = clazz.superclass.id;
        }
        stream.append(SolritroStringSupport.internString("\t<class name=\""));
        appendAttributeValue(stream, name);
        stream.append(SolritroStringSupport.internString("\" id=\"")).append(classId);
        if (superClassId != -1) {
          stream.append(SolritroStringSupport.internString("\" superclass=\"")).append(superClassId);
        }
        stream.append(SolritroStringSupport.internString("\">\n"));

        FieldInfo[] fields = clazz.fields;
        int j = fields.length;
        while (--j >= 0) {
          FieldInfo field = fields[j];
          if (field.isStatic()) {
            int addr;
            long bits;
            stream.append(SolritroStringSupport.internString("\t\t<field name=\""));
            int fname = fieldName(field);
            appendAttributeValue(stream, fname);
            SolritroRuntimeSupport.free(fname);
            if (field.isReference) {
              stream.append(SolritroStringSupport.internString("\" id=\""));
              // For static fields, addr is an absolute address rather than an offset from an
              // object.
              addr = Memories.intMemory[(int) field.addr >> 2];
              int id = addr == 0 ? 0 :
                  Memories.intMemory[(int) (addr) + 48 >> 2];
              stream.append(id);
            } else {
              // Category 2 fields take 64 bits; all others are read as one 32-bit word widened to
              // long.
              if (field.category == 2) {
                bits = Memories.getLong((int) field.addr);
              }
              else {
                bits = Memories.intMemory[(int) field.addr >> 2];
              }
              int elementsTypeId = field.descriptorId();
              stream.append(SolritroStringSupport.internString("\" value=\""));
              stream.append(bits);
              stream.append(SolritroStringSupport.internString("\" type=\"")).append(elementsTypeId);
            }
            stream.append(SolritroStringSupport.internString("\"/>\n"));
          }
        }
        stream.append(SolritroStringSupport.internString("\t</class>\n"));
      }

      SolritroRuntimeSupport.free(name);
    }
  }

  /**
   * Emits each interned string literal as a stringLiteral element with four fields, reading a
   * fixed layout instead of consulting the String class's field list.
   */
  private static void scanStrings(FileStringBuilder stream) {
    Loader loader = S3.INSTANCE.kernelLoader;
    int start = loader.internedStringsAddress();
    int stop = loader.allStringsPtr;

    // interned string layout: id at 48, chars at 72, offset at 76, length at 80, hashcode at 84; 88 bytes each
    for (int strSp; start < stop; start += 88) {
      strSp = start;

      printStringComment(stream, strSp);

      stream.append(SolritroStringSupport.internString("\t<stringLiteral id=\""));
      stream.append(Memories.intMemory[(int) (strSp + 48) >> 2]);
      stream.append(SolritroStringSupport.internString("\" class=\""));
      stream.append(JavaLangStringId);
      stream.append(SolritroStringSupport.internString("\">\n"));

      // A zero hash is computed and written back into the string, so the dump changes the heap; a
      // string whose real hash is 0 is recomputed every time.
      if (Memories.intMemory[(int) (strSp + 84) >> 2] == 0)
        Memories.intMemory[(int) (strSp + 84) >> 2] = Loader.computeHashCode(strSp);

      stream.append(SolritroStringSupport.internString("\t\t<field name=\"hashcode\" value=\"")).append(Memories.intMemory[(int) (strSp + 84) >> 2])
            .append(SolritroStringSupport.internString("\" type=\"")).append(-10).append(SolritroStringSupport.internString("\"/>\n"));
      stream.append(SolritroStringSupport.internString("\t\t<field name=\"length\" value=\"")).append(Memories.intMemory[(int) (strSp + 80) >> 2])
            .append(SolritroStringSupport.internString("\" type=\"")).append(-10).append(SolritroStringSupport.internString("\"/>\n"));
      stream.append(SolritroStringSupport.internString("\t\t<field name=\"offset\" value=\"")).append(Memories.intMemory[(int) (strSp + 76) >> 2])
            .append(SolritroStringSupport.internString("\" type=\"")).append(-10).append(SolritroStringSupport.internString("\"/>\n"));
      stream.append(SolritroStringSupport.internString("\t\t<field name=\"chars\" id=\"")).append(
          Memories.intMemory[(int) (strSp + 72) >> 2] == 0 ? 0
                                                           :
              Memories.intMemory[(int) Memories.intMemory[(int) (strSp + 72) >> 2] + 48 >> 2]).append(SolritroStringSupport.internString("\"/>\n"));
      stream.append(SolritroStringSupport.internString("\t</stringLiteral>\n"));
    }
  }

  /**
   * Wraps the string's native text in an XML comment, escaping characters so the comment stays
   * well formed.
   */
  private static void printStringComment(FileStringBuilder stream, int string) {
    stream.append(SolritroStringSupport.internString("\t<!-- string value: \""));
    solriTro.lang.String s = NativeInterface.javaStringToNativeString(string);
    appendXMLCommentContent(stream, s);
    s.dispose();
    stream.append(SolritroStringSupport.internString("\" -->\n"));
  }

  private static void appendXMLCommentContent(FileStringBuilder stream, solriTro.lang.String s) {
    appendXMLChars(stream, s, true);
  }

  private static void appendXMLChars(FileStringBuilder stream, solriTro.lang.String s, boolean inComment) {
    for (int i = 0; i < s.length; i++) {
      byte c = s.charAt(i);
      appendXMLChar(stream, c, inComment);
    }
  }

  /**
   * Reads a runtime byte array in place, taking its length from the int just before the first
   * byte.
   */
  private static void appendXMLChars(solriTro.lang.StringBuilder stream, int chars, boolean inComment) {
    // byte array length is stored just before its first element
    for (int i = 0; i < Memories.intMemory[(int) (chars - 4) >> 2]; i++) {
      appendXMLChar(stream, Memories.byteMemory[(int) (chars + 1 * i)], inComment);
    }
  }

  private static void appendXMLChars(FileStringBuilder stream, int chars, boolean inComment) {
    for (int i = 0; i < Memories.intMemory[(int) (chars - 4) >> 2]; i++) {
      appendXMLChar(stream, Memories.byteMemory[(int) (chars + 1 * i)], inComment);
    }
  }

  private static void appendXMLChar(FileStringBuilder stream, byte c, boolean inComment) {
    // Inside comments a dash is escaped, since XML forbids a double hyphen in comment text.
    if (c == '-' && inComment) {
      stream.append(SolritroStringSupport.internString("&#x2D;"));
    }
    else if (c == '<') {
      stream.append(SolritroStringSupport.internString("&lt;"));
    }
    else if (c == '>') {
      stream.append(SolritroStringSupport.internString("&gt;"));
    }
    else if (c == '\'') {
      stream.append(SolritroStringSupport.internString("&apos;"));
    }
    else if (c == '\"') {
      stream.append(SolritroStringSupport.internString("&quot;"));
    }
    else if (c == '&') {
      stream.append(SolritroStringSupport.internString("&amp;"));
    }
    else if (c < ' ' || c >= 127) {
      stream.append(SolritroStringSupport.internString("&#x"));
      solriTro.lang.String hex = solriTro.lang.Integer.toHexString(c&0xff);
      solriTro.lang.String hexWithoutPrefix;
      if (hex.length() > 2) {
        hexWithoutPrefix = hex.substring(hex.length() - 2);
      }
      else {
        hexWithoutPrefix = hex;
      }
      // The original hex string is disposed only when substring produced a separate one, so the
      // same string is never disposed twice.
      if (hexWithoutPrefix != hex) hex.dispose();
      stream.append(hexWithoutPrefix);
      hexWithoutPrefix.dispose();
      stream.append(';');
    }
    else {
      stream.append((char) c);
    }
  }

  /**
   * Same escaping as the FileStringBuilder overload, but writing into an in-memory builder, used
   * when field lines are buffered before the object's opening tag is finished.
   */
  private static void appendXMLChar(solriTro.lang.StringBuilder stream, byte c, boolean inComment) {
    if (c == '-' && inComment) {
      stream.append(SolritroStringSupport.internString("&#x2D;"));
    }
    else if (c == '<') {
      stream.append(SolritroStringSupport.internString("&lt;"));
    }
    else if (c == '>') {
      stream.append(SolritroStringSupport.internString("&gt;"));
    }
    else if (c == '\'') {
      stream.append(SolritroStringSupport.internString("&apos;"));
    }
    else if (c == '\"') {
      stream.append(SolritroStringSupport.internString("&quot;"));
    }
    else if (c == '&') {
      stream.append(SolritroStringSupport.internString("&amp;"));
    }
    else if (c < ' ' || c >= 127) {
      stream.append(SolritroStringSupport.internString("&#x"));
      solriTro.lang.String hex = solriTro.lang.Integer.toHexString(c&0xff);
      solriTro.lang.String hexWithoutPrefix;
      if (hex.length() > 2) {
        hexWithoutPrefix = hex.substring(hex.length() - 2);
      }
      else {
        hexWithoutPrefix = hex;
      }
      if (hexWithoutPrefix != hex) hex.dispose();
      stream.append(hexWithoutPrefix);
      hexWithoutPrefix.dispose();
      stream.append(';');
    }
    else {
      stream.append((char) c);
    }
  }

  /**
   * Recurses into the superclass first, so inherited fields are listed before the class's own, and
   * the tag is taken from the nearest-to-root class that supplies it. It returns 0 or a byte array
   * the caller must free.
   */
  public static int printClassFields(ist.s3.load.Class clazz, solriTro.lang.StringBuilder stream, int scanAddr) {
    int tag = 0;

    ist.s3.load.Class superclass = clazz.superclass;
    if (superclass != null) tag = printClassFields(superclass, stream, scanAddr);

    int fname;

    FieldInfo[] classFields = clazz.fields;
    for (int i = -1, l = classFields.length;
         ++i < l; ) {
      FieldInfo field = classFields[i];
      fname = fieldName(field);

      // Only the first match counts; the field must be a private instance field of type String for
      // its value to be copied out as the tag.
      if (tag == 0 && compareBytes(fname, TAG)) {
        if (!field.isStatic() && field.isPrivate() && field.descriptorId() == JavaLangStringId)
          tag = NativeInterface.javaStringToByteArray(Memories.intMemory[(int) (scanAddr + field.addr) >> 2]);
      }

      // The tag field is never written as a regular field, whether or not it yielded a tag.
      if (!field.isStatic() && !compareBytes(fname, TAG)) {
        stream.append(SolritroStringSupport.internString("\t\t<field name=\""));
        appendAttributeValue(stream, fname);

        if (field.isReference) {
          stream.append(SolritroStringSupport.internString("\" id=\""));
          // Instance field addr is an offset added to the object's base address.
          int addr = Memories.intMemory[(int) (scanAddr + field.addr) >> 2];
          int id = addr == 0 ? 0 :
              Memories.intMemory[(int) (addr) + 48 >> 2];
          stream.append(id);

        } else {
          long bits;
          if (field.category == 2) {
            bits = Memories.getLong((int) (scanAddr + field.addr));
          } else {
            bits = Memories.intMemory[(int) (scanAddr + field.addr) >> 2];
          }

          int elementsTypeId = field.descriptorId();
          stream.append(SolritroStringSupport.internString("\" value=\""));

          stream.append(bits);
          stream.append(SolritroStringSupport.internString("\" type=\"")).append(elementsTypeId);
        }

        stream.append(SolritroStringSupport.internString("\"/>\n"));
      }
      SolritroRuntimeSupport.free(fname);

    }

    return tag;
  }

  /**
   * Builds an array with the class's own fields first, followed by all inherited fields, freeing
   * the intermediate arrays along the way.
   */
  private static FieldInfo[] getClassFields(ist.s3.load.Class clazz) {
    FieldInfo[] classFields = clazz.fields;

    ist.s3.load.Class superclass = clazz.superclass;
    if (superclass != null) {
      FieldInfo[] superclassFields = getClassFields(superclass);

      int newLen = classFields.length + superclassFields.length;
      FieldInfo[] newFields = new FieldInfo[newLen];
      System.arraycopy(classFields, 0, newFields, 0, classFields.length);
      System.arraycopy(superclassFields, 0, newFields, classFields.length, superclassFields.length);
      SolritroRuntimeSupport.free(classFields);
      SolritroRuntimeSupport.free(superclassFields);

      return newFields;

    }

    return classFields;

  }

  /**
   * Converts the string to a temporary byte array, compares it, and frees the array before
   * returning.
   */
  private static boolean compareBytesWithString(int a, solriTro.lang.String s) {
    int b = s.toByteArray();
    boolean ret = compareBytes(a, b);
    SolritroRuntimeSupport.free(b);
    return ret;
  }

  /**
   * Lengths are compared first; bytes are then compared from the last index down to 0, with al and
   * i stepping in lockstep over the same positions.
   */
  private static boolean compareBytes(int a, int b) {
    int al, bl;
    bl = Memories.intMemory[(int) (b - 4) >> 2];
    al = Memories.intMemory[(int) (a - 4) >> 2];
    if (al != bl) return false;
    int i = bl;
    while (--i >= 0) {
      if (Memories.byteMemory[(int) (a + (--al) * 1)] !=
          Memories.byteMemory[(int) (b + i * 1)]) return false;
    }
    return true;
  }

  /**
   * Static initializer for this class: it fills TAG with the marker field name's bytes and resets
   * the file counter so numbering starts at 0.
   */
  public static void i2j_clinitCall() {
    TAG = SolritroStringSupport.internString("IS2T_HEAP_DUMP_TAG").toByteArray();
    nbOutputFile = -1;
  }
}
