package ist.s3.natives;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.hil.HILConnection;
import ist.s3.kf.Module;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The native resources (ej.sni) registered by the mocks of the HIL connections.
 * <p>
 * A Java <code>ej.sni.NativeResource</code> holds <code>long resource</code> (+72) and
 * <code>long closeFunction</code> (+80), its first two fields. A resource is known by its id; a mock gives
 * no close function, so the close function is not compared.
 */
public class NativeResourceManager extends solriTro.lang.Object {

	private static class Entry {
		int uid;
		long resource;
		Module owner;
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	/** Registers the resource of the mock of the HIL connection uid; its owner is the current context. */
	public synchronized void registerNativeResource(int uid, long resource) {
		Entry entry = new Entry();
		entry.uid = uid;
		entry.resource = resource;
		entry.owner = S3Scheduler.currentThread().getCurrentContextOwner();
		entries.add(entry);
	}

	public synchronized void unregisterNativeResource(int uid, long resource) {
		for (int i = entries.size(); --i >= 0;) {
			Entry entry = entries.get(i);
			if (entry.uid == uid && entry.resource == resource) {
				entries.remove(i);
				return;
			}
		}
	}

	/** Closes (by its mock) and unregisters the resource of a Java NativeResource. */
	public void closeAndUnregisterNativeResource(int nativeResource) {
		Entry entry;
		synchronized (this) {
			entry = find(Memories.getLong(nativeResource + 72));
			if (entry == null)
				return;
			entries.remove(entry);
		}
		HILConnection connection = S3.INSTANCE.hilManager.getConnection(entry.uid);
		if (connection != null)
			connection.closeNativeResource(entry.resource);
	}

	/**
	 * @return a new Java NativeResource for the registered resource, 0 with a NoSuchElementException thrown
	 *         if it is not registered.
	 */
	public int getNativeResource(long closeFunction, long resource) {
		Interpretor interpretor = S3Scheduler.currentThread();
		if (find(resource) == null) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/util/NoSuchElementException"), 0);
			return 0;
		}
		int nativeResource = NativeInterface.newObject(JavaSymbols.ejSniNativeResource, interpretor.getLoader());
		if (nativeResource != 0) {
			Memories.setLong(nativeResource + 72, resource);
			Memories.setLong(nativeResource + 80, closeFunction);
		}
		return nativeResource;
	}

	/** Writes the description of the resource, NUL-terminated, into the Java byte[] buffer. */
	public void getNativeResourceDescription(int nativeResource, int buffer) {
		long resource = Memories.getLong(nativeResource + 72);
		Entry entry = find(resource);
		solriTro.lang.String description = new solriTro.lang.StringBuilder()
				.append(SolritroStringSupport.internString("HIL native resource ")).append(resource)
				.append(SolritroStringSupport.internString(" of mock "))
				.append(entry == null ? -1 : entry.uid).toStringAndFree();
		int bytes = description.toByteArray();
		int length = Math.min(Memories.intMemory[bytes - 4 >> 2], Memories.intMemory[buffer + 72 >> 2] - 1);
		for (int i = 0; i < length; i++) {
			Memories.byteMemory[buffer + 76 + i] = Memories.byteMemory[bytes + i];
		}
		if (length >= 0)
			Memories.byteMemory[buffer + 76 + length] = 0;
		SolritroRuntimeSupport.free(bytes);
		description.dispose();
	}

	/** @return the Java module owning the resource, 0 if it is not registered. */
	public int getOwner(Interpretor interpretor, int nativeResource) {
		Entry entry = find(Memories.getLong(nativeResource + 72));
		if (entry == null || entry.owner == null)
			return 0;
		return entry.owner.getJavaModule();
	}

	public synchronized int getRegisteredNativeResourcesCount() {
		return entries.size();
	}

	private synchronized Entry find(long resource) {
		for (int i = entries.size(); --i >= 0;) {
			Entry entry = entries.get(i);
			if (entry.resource == resource)
				return entry;
		}
		return null;
	}
}
