package ist.s3.tool;

/**
 * Receives the address and port parsed by S3.parseAddressAndPort.
 */
public interface ParseAddressListener {

	void call(solriTro.lang.Object receiver, int ipAddress, int port);

}
