// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package ej.bon;

import com.is2t.bon.ImmutablesNatives;

public final class Immutables {
	private Immutables() {
	}

	// throws java.util.NoSuchElementException if no immutable object has this id
	public static Object get(String id) {
		return ImmutablesNatives.get(id);
	}
}
