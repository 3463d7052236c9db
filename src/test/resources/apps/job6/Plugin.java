// Job 6: the type declared in job6.types.list.
public class Plugin implements Runnable {
	/**
	 * This prints only once job6's Main has loaded and instantiated Plugin.
	 */
	public void run() {
		System.out.println("plugin runs");
	}
}
