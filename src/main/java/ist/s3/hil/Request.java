package ist.s3.hil;

import solriTro.lang.support.SolritroRuntimeSupport;

import solritro.os.Monitor;

import ist.s3.proc.Interpretor;

/**
 * A request sent to a HIL client, waiting for its reply. The reader thread of
 * the connection sets replyContent (or closed) and notifies this monitor.
 */
public class Request extends Monitor {

	/** The slot of the request in the pending requests of its connection. */
	public int id;
	/** The thread waiting for the reply, null outside the interpretors. */
	public Interpretor thread;
	/** byte[] content of the reply (owned), 0 until it arrives. */
	public int replyContent;
	/** The connection failed before the reply. */
	public boolean closed;

	public Request(Interpretor thread) {
		this.thread = thread;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void dispose() {
		SolritroRuntimeSupport.free(this.replyContent);
		this.replyContent = 0;
	}
}
