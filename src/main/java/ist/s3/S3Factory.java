package ist.s3;

import ist.s3.soar.SoarFileInfo;
import ist.s3.soar.SoarFileParser;

/**
 * Makes the objects whose class a launcher may replace.
 */
public class S3Factory extends solriTro.lang.Object {

  public SoarFileInfo newSoarFileInfo(boolean isCLDC, SoarFileParser parser) {
    return new SoarFileInfo(isCLDC, parser);
  }
}
