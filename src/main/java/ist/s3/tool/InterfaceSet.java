/*
 * Collects interfaces by identity, without duplicates and in first-added order, in an array that
 * grows by a fixed step when full. toArray returns a copy sized to the content, and dispose frees
 * the backing array.
 */
package ist.s3.tool;

import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.load.Interface;

/**
 * An ordered set of interfaces: each interface is kept once, in the order of
 * its first addition.
 */
public class InterfaceSet extends solriTro.lang.Object {

	private Interface[] elements;
	private int size;
	private final int increment;

	public InterfaceSet(int capacity, int increment) {
		elements = new Interface[capacity];
		// A non-positive increment is raised to 1, so a full array always grows by at least one
		// slot.
		this.increment = increment > 0 ? increment : 1;
	}

	public void addAll(Interface[] interfaces) {
		for (int i = 0; i < interfaces.length; i++) {
			add(interfaces[i]);
		}
	}

	private void add(Interface interface_) {
		// Linear identity search, so each add costs O(size); an interface already present leaves
		// the set unchanged.
		for (int i = size; --i >= 0;) {
			if (elements[i] == interface_) return;
		}
		if (size == elements.length) {
			// Grows by increment, not by doubling: with capacity 4 and increment 2, a fifth
			// element gives an array of 6, and the old one is freed after copying.
			Interface[] newElements = new Interface[size + increment];
			java.lang.System.arraycopy(elements, 0, newElements, 0, size);
			SolritroRuntimeSupport.free(elements);
			elements = newElements;
		}
		elements[size++] = interface_;
	}

	public int size() {
		return size;
	}

	public Interface get(int index) {
		return elements[index];
	}

	public Interface[] toArray() {
		Interface[] result = new Interface[size];
		java.lang.System.arraycopy(elements, 0, result, 0, size);
		return result;
	}

	@Override
	public void dispose() {
		SolritroRuntimeSupport.free(elements);
		elements = null;
	}

}
