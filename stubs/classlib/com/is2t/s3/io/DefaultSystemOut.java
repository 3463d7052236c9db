// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.s3.io;

import java.io.OutputStream;

// the default value of the property java.outputstream: the stream of System.out
public class DefaultSystemOut {
	private DefaultSystemOut() {
	}

	public static OutputStream getOutputStream() {
		return new FileOutputStream(FileDescriptor.out);
	}
}
