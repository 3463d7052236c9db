package com.fenreren.drivers;

/**
 * A resource of a driver (socket, ...), known by its resource id.
 */
public abstract class Resource extends solriTro.lang.Object {

	/** Resource id, unique in the driver. */
	public int rid;

	protected Resource(int rid) {
		this.rid = rid;
	}

	/**
	 * Closes the resource: the operations blocked on it end.
	 */
	public static void dispose(Resource resource) {
		resource.dispose();
	}

}
