package ist.s3;

import ist.tools.IntToIntTable;

/**
 * A map from a symbol (the key of a property) to a symbol (its value).
 */
public class S3Properties extends solriTro.lang.Object {

  private final IntToIntTable table = new IntToIntTable();

  public void addProperty(int key, int value) {
    table.atPut(key, value);
  }

  /**
   * @return the value of the property, -1 if absent.
   */
  public int getProperty(int key) {
    int value = table.at(key);
    return value == 0 ? -1 : value;
  }

  @Override
  public void dispose() {
    table.dispose();
  }
}
