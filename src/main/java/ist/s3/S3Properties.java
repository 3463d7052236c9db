package ist.s3;

import ist.tools.IntToIntTable;

/**
 * A map from a symbol (the key of a property) to a symbol (its value).
 */
public class S3Properties extends solriTro.lang.Object {

  private final IntToIntTable table = new IntToIntTable();

  public void addProperty(int key, int value) {
    table.atPut(key, value + 1); // the table gives 0 for an absent key; symbol 0 is ""
  }

  /**
   * @return the value of the property, -1 if absent.
   */
  public int getProperty(int key) {
    return table.at(key) - 1;
  }

  @Override
  public void dispose() {
    table.dispose();
  }
}
