package ist.s3.natives;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the released Java arrays given to the local mocks, to reuse them for the next array of the same
 * type and length.
 */
public class ArrayCache {

	private final Map<String, List<Object>> freeArrays = new HashMap<String, List<Object>>();

	/** @return an array of the given component type and length, taken from the released ones when possible. */
	public synchronized Object reserveArray(Class<?> component, int length) {
		List<Object> arrays = freeArrays.get(key(component, length));
		if (arrays != null && !arrays.isEmpty()) {
			return arrays.remove(arrays.size() - 1);
		}
		return Array.newInstance(component, length);
	}

	/** Gives back an array got from reserveArray. */
	public synchronized void releaseArray(Object array) {
		String key = key(array.getClass().getComponentType(), Array.getLength(array));
		List<Object> arrays = freeArrays.get(key);
		if (arrays == null) {
			freeArrays.put(key, arrays = new ArrayList<Object>());
		}
		arrays.add(array);
	}

	private static String key(Class<?> component, int length) {
		return component.getName() + '[' + length;
	}
}
