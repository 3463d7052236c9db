package ist.s3.tool;

import solriTro.lang.support.SolritroStringSupport;

/**
 * Bridge to the host Java: system properties and the standard output.
 */
public class Tools extends solriTro.lang.Object {

	public static boolean DebugMode;

	public static void setDebugMode(boolean debugMode) {
		DebugMode = debugMode;
	}

	/**
	 * @return the value of the host system property, or null if it is not set.
	 */
	public static solriTro.lang.String getJavaProperty(solriTro.lang.String key) {
		java.lang.String value = java.lang.System.getProperty(SolritroStringSupport.toString(key));
		return value == null ? null : SolritroStringSupport.fromJavaLangString(value);
	}

	public static void flushBuffer() {
		java.lang.System.out.flush();
	}

}
