package ist.s3.proc;

/**
 * Handler found for an exception: internal ip of the handler and address of the method holding it.
 */
public class CatchLocation extends solriTro.lang.Object {

	public long ip;

	public long method;

	public CatchLocation(long ip, long method) {
		this.ip = ip;
		this.method = method;
	}
}
