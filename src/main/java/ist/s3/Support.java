package ist.s3;

/**
 * The classes of the licence support read by JavaSymbols2. None is installed: without a licence the
 * table stays null and the licence check fails.
 */
public class Support {

  public static Class<?>[] classes;
}
