package com.fenreren.drivers;

/**
 * A resource of a driver (socket, ...), known by its resource id.
 */
public abstract class Resource extends solriTro.lang.Object {

	/** Resource id, unique in the driver. */
	public int rid;

	private static final java.util.HashMap<Integer, Resource> All = new java.util.HashMap<Integer, Resource>();

	protected Resource(int rid) {
		this.rid = rid;
		synchronized (All) {
			All.put(rid, this);
		}
	}

	/** @return the open resource of this id, null if none */
	public static Resource get(int rid) {
		synchronized (All) {
			return All.get(rid);
		}
	}

	/**
	 * Closes the resource: the operations blocked on it end.
	 */
	public static void dispose(Resource resource) {
		synchronized (All) {
			All.remove(resource.rid);
		}
		resource.dispose();
	}

}
