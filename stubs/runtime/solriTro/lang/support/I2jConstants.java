// Stands in for the translator's support runtime (solriTro.lang.support.I2jConstants), which is not available.
package solriTro.lang.support;

/** Marker interface of the translated classes; no constant of it is used. */
public interface I2jConstants {
}
