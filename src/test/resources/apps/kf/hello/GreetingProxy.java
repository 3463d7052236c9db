/**
 * Implements Greeting on ej.kf.Proxy; its greet ignores who and does nothing.
 */
public class GreetingProxy extends ej.kf.Proxy implements Greeting {
	public void greet(String who) {
	}
}
