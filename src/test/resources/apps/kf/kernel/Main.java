/*
 * Prints the kf mode system property and whether kernel.txt resolves as a resource of Main, then
 * prints the name and version of each feature from Kernel.getAllLoadedFeatures and starts it, in
 * array order.
 */
import ej.kf.Feature;
import ej.kf.Kernel;

public class Main {
	public static void main(String[] args) {
		System.out.println("kf mode: " + System.getProperty("com.fenreren.kf.s3.mode"));
		System.out.println("kernel.txt declared: " + (Main.class.getResourceAsStream("kernel.txt") != null));
		Feature[] features = Kernel.getAllLoadedFeatures();
		for (int i = 0; i < features.length; i++) {
			System.out.println("starting " + features[i].getName() + " " + features[i].getVersion());
			features[i].start();
		}
	}
}
