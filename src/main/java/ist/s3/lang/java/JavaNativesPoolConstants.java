package ist.s3.lang.java;

/**
 * Ids of the Java natives; the constants themselves are in JavaNativesPoolConstants_I2J.
 */
public interface JavaNativesPoolConstants {
}
