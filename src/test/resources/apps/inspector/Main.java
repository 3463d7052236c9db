// Object inspector job: System_out.println prints the graph of an object with fields, an array and a cycle.
public class Main {
	static class Node {
		int value;
		boolean flag;
		char letter;
		long big;
		String label;
		int[] data;
		Node next;
	}

	public static void main(String[] args) {
		Node a = new Node();
		Node b = new Node();
		a.value = 7;
		a.flag = true;
		a.letter = 'z';
		a.big = 1234567890123L;
		a.label = "first";
		a.data = new int[] { 11, 22, 33 };
		a.next = b;
		b.value = 8;
		b.letter = 'y';
		b.label = "second";
		// a and b now reference each other, a cycle that the printed graph has to end.
		b.next = a;
		System_out.println(a);
		System_out.println_int(42);
	}
}
