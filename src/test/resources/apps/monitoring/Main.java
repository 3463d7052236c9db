// Thread monitoring jobs: two threads, alive together during more than one log period (1 s).
public class Main {
	public static void main(String[] args) throws InterruptedException {
		Thread.sleep(500); // lets a JTWP viewer connect
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					// 1500 ms keeps worker alive across more than one 1 s log period.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
			}
		}, "worker");
		worker.start();
		// join keeps main alive, so both threads overlap.
		worker.join();
		System.out.println("done");
	}
}
