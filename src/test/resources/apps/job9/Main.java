// Job 9: -verbose info,load,thread. stdout has "job 9" among S3's messages: the loads of the
// classes ("[" lines), "... (priority=5) ready to run." for the main thread, "done(...)" after the
// bootstrap, the statistics and "The Smart Software Simulator is exiting....done.".
// The usage text ("Usage : S3 [option] [classname]") comes with no argument and with an unknown option.
public class Main {
	public static void main(String[] args) {
		// This is the program's only output; the rest of stdout comes from S3.
		System.out.println("job 9");
	}
}
