package ist.s3.monitoring.jtwp;

import solriTro.lang.String;
import solriTro.lang.support.SolritroStringSupport;

/**
 * Constants of the JTWP server.
 */
public class ServerConstants extends solriTro.lang.Object {

	/** Priority of the thread that accepts the viewers. */
	public static final int AcceptorPriority = 5;

	public static String ServerStarted;
	public static String ServerFailed;

	public static void i2j_clinitCall() {
		ServerStarted = SolritroStringSupport.internString("[JTWP] Server waiting for a viewer on port ");
		ServerFailed = SolritroStringSupport.internString("[JTWP] Unable to open the server socket on port ");
	}

}
