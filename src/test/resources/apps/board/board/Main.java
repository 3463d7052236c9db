// Board compliance job: with src/test/resources/soar/board.soar.xml, S3 initializes board/Second
// before board/First (the file's ranks, not the order of use), then main's call of Second.notSelected(),
// which the file doesn't select, stops with "not selected by soar".
package board;

public class Main {
	public static void main(String[] args) {
		System.out.println("main " + First.NAME + " " + Second.NAME);
		// The board test expects the NoSuchMethodError at Main.java:9, so this call must stay on
		// that line.
		Second.notSelected();
		System.out.println("not printed");
	}
}
