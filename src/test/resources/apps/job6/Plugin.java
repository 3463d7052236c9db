// Job 6 of issue 12: the type declared in job6.types.list.
public class Plugin implements Runnable {
	public void run() {
		System.out.println("plugin runs");
	}
}
