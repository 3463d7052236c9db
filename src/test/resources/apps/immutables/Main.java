/*
 * Reads objects by id through Immutables.get, casting "primes" to int[] and "item" to
 * immutablesjob.Item, and compares "hello" with "greeting" by reference; asking for the id "none"
 * is expected to throw NoSuchElementException.
 */
import ej.bon.Immutables;

// Prints the immutable objects of app.immutables.xml, then asks for an unknown id.
public class Main {
	/**
	 * Returns its second argument, so the stamp line prints the value of the assignment
	 * expression, 5.
	 */
	static long id(int a, long b) {
		return b;
	}

	public static void main(String[] args) {
		System.out.println("greeting: " + Immutables.get("greeting"));
		int[] primes = (int[]) Immutables.get("primes");
		System.out.println("primes: " + primes.length + " " + primes[0] + " " + primes[3]);
		System.out.println("item: " + Immutables.get("item"));
		System.out.println("stamp: " + id(1, ((immutablesjob.Item) Immutables.get("item")).stamp = 5L));
		System.out.println("hello is greeting: " + (Immutables.get("hello") == Immutables.get("greeting")));
		System.out.println("imported: " + Immutables.get("imported"));
		try {
			Immutables.get("none");
		} catch (java.util.NoSuchElementException e) {
			System.out.println("none: NoSuchElementException");
		}
	}
}
