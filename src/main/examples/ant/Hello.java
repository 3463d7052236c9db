// The application of the Ant example (build.xml): prints the S3 property that the task's nested <property> sets.
public class Hello {
	public static void main(String[] args) {
		System.out.println("Hello from S3: greeting=" + System.getProperty("greeting"));
	}
}
