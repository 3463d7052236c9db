// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class StackOverflowError extends VirtualMachineError {
	public StackOverflowError() {
	}

	public StackOverflowError(String message) {
		super(message);
	}
}
