// A shared interface of the feature (hello.si).
public interface Greeting {
	/**
	 * GreetingProxy implements this for calls made through an ej.kf.Proxy.
	 */
	void greet(String who);
}
