package immutablesjob;

// An object of app.immutables.xml ("item"), with fields and references.
public class Item {
	int count;
	String label;
	String name;
	int[] values;
	/**
	 * It is public so that Main, in another package, can assign it.
	 */
	public long stamp;

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("count ").append(count).append(", label ").append(label).append(", name ").append(name).append(", values");
		// values must be non-null, or toString throws.
		for (int i = 0; i < values.length; i++) {
			sb.append(' ').append(values[i]);
		}
		return sb.toString();
	}
}
