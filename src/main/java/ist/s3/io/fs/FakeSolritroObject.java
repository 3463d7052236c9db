package ist.s3.io.fs;

/**
 * Holds a host Java object where a solriTro.lang.Object is expected.
 */
public class FakeSolritroObject extends solriTro.lang.Object {

	private final Object javaObject;

	public FakeSolritroObject(Object javaObject) {
		this.javaObject = javaObject;
	}

	public Object getJavaObject() {
		return javaObject;
	}

}
