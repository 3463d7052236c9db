// Heap dump job: run with -inspectHeap <prefix>; System.gc() writes <prefix>-0.heap holding Main's classes,
// its objects and arrays, and its strings.
public class Main {
	static Node root;

	static class Node {
		int value;
		String label;
		Node next;
		int[] data;

		Node(int value, String label) {
			this.value = value;
			this.label = label;
		}
	}

	public static void main(String[] args) {
		root = new Node(7, "first");
		root.next = new Node(8, "second");
		root.data = new int[] { 11, 22, 33 };
		// This label holds a tab character, which then appears among the dumped strings.
		root.next.next = new Node(9, "a\tb");
		// The dump is written here, while all three nodes and the int[] are reachable from root.
		System.gc();
		System.out.println("dumped " + root.value + root.next.label);
	}
}
