package ist.s3.heapDump;

import solriTro.io.FileOutputStream;

import ist.s3.SupportNumber;

/**
 * A StringBuilder whose content is written to a file by {@link #flush()}
 */
public class FileStringBuilder extends solriTro.lang.StringBuilder {

  private final FileOutputStream out;

  public FileStringBuilder(FileOutputStream out) {
    this.out = out;
  }

  /**
   * Writes the content to the file and empties the builder
   */
  public void flush() {
    solriTro.lang.String content = i2j_toString();
    out.write___3BII(content.chars, 0, content.length);
    content.dispose();
    super.dispose();
  }

  public FileStringBuilder appendAndFree(solriTro.lang.String s) {
    append(s);
    s.dispose();
    return this;
  }

  public static void append(solriTro.lang.StringBuilder stream, float value) {
    solriTro.lang.String s = SupportNumber.toString(value);
    stream.append(s);
    s.dispose();
  }

  public static void append(solriTro.lang.StringBuilder stream, double value) {
    solriTro.lang.String s = SupportNumber.toString(value);
    stream.append(s);
    s.dispose();
  }
}
