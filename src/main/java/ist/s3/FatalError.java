/*
 * Holds one shared instance in a static field, which i2j_clinitCall replaces with a fresh
 * FatalError.
 */
package ist.s3;

public class FatalError extends solriTro.lang.RuntimeException {

  public static ist.s3.FatalError FatalError;

  public byte __solritro__id__;

  public static void i2j_clinitCall() {
    ist.s3.FatalError previous = FatalError;
    FatalError = new ist.s3.FatalError();
  }

}
