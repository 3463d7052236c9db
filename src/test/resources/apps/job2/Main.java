// Job 2: two threads with priorities, sleep, join, synchronized, wait and notify.
// The turn variable makes the output the same under both scheduling policies (-schedPolicy 1 too):
// stdout is Main.expected.
public class Main {
	private static final Object lock = new Object();
	private static int turn; // 0: ping plays, 1: pong plays
	private static int counter;

	static class Player extends Thread {
		private final int me;

		Player(String name, int me, int priority) {
			super(name);
			this.me = me;
			setPriority(priority);
		}

		public void run() {
			for (int i = 0; i < 3; i++) {
				synchronized (lock) {
					// The turn is rechecked after every wake-up: notifyAll wakes a player whether
					// or not it is its turn.
					while (turn != me) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					System.out.println(getName() + " " + i);
					counter++;
					// The turn alternates 0, 1, so the output alternates ping and pong whatever
					// the priorities.
					turn = 1 - me;
					lock.notifyAll();
				}
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		Thread sleeper = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(20);
					System.out.println("slept");
				} catch (InterruptedException e) {
					System.out.println("interrupted");
				}
			}
		});
		sleeper.start();
		// Joined before the players start, so "slept" comes first.
		sleeper.join();

		Player ping = new Player("ping", 0, Thread.MAX_PRIORITY);
		Player pong = new Player("pong", 1, 3);
		System.out.println("priorities " + ping.getPriority() + " " + pong.getPriority());
		// pong starts first but waits for turn 1, so ping still prints first; counter ends at 6.
		pong.start();
		ping.start();
		ping.join();
		pong.join();
		System.out.println("alive " + ping.isAlive() + " " + pong.isAlive());
		System.out.println("counter " + counter);
	}
}
