// Micro JVM job: with src/test/resources/microjvm/board.microjvm.xml (alignment 8, object header 12,
// array header 16) an Object takes 16 bytes of the simulated heap and a byte[1] 24; with -boardHeapSize the
// arrays kept past the simulated heap end with an OutOfMemoryError.
public class Main {
	static Object[] kept = new Object[1000];

	public static void main(String[] args) {
		Runtime rt = Runtime.getRuntime();
		long free = rt.freeMemory();
		kept[0] = new Object();
		// With the board file this is 16: the 12-byte header rounded up to alignment 8.
		long object = free - rt.freeMemory();
		free = rt.freeMemory();
		kept[1] = new byte[1];
		// This is 24: the 16-byte array header plus 1 byte, rounded up to a multiple of 8.
		long array = free - rt.freeMemory();
		System.out.println("object " + object + ", byte[1] " + array);
		try {
			for (int i = 2; i < kept.length; i++) {
				// Each array takes 1016 bytes (16 + 1000), so 998 of them need about 1 MB.
				kept[i] = new byte[1000];
			}
			System.out.println("no OutOfMemoryError");
		} catch (OutOfMemoryError e) {
			// Releasing the arrays frees heap before the println allocates.
			kept = null;
			System.out.println("OutOfMemoryError");
		}
	}
}
