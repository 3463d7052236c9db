// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package ej.kf;

// Super class of the proxies of the shared interfaces; KernelNatives.newAnonymousProxy creates one without a constructor.
public class Proxy {
	Object reference; // at offset 72

	public Proxy() {
	}
}
