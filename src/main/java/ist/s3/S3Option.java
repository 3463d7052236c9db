package ist.s3;

import solriTro.lang.String;

/**
 * An option of the command line and its argument (null if it takes none).
 */
public class S3Option extends solriTro.lang.Object {

  public String optionString;

  public String extraInfo;

  public S3Option(String option, String extraInfo) {
    this.optionString = option;
    this.extraInfo = extraInfo;
  }
}
