/*
 * Loads classes from its URLs through normal parent-first lookup, and hands missing classes under
 * one package prefix to a second loader.
 */
package ist.s3.natives;

import java.net.URL;
import java.net.URLClassLoader;

public class NativesResolverClassLoader extends URLClassLoader {
	ClassLoader child;

	public NativesResolverClassLoader(URL[] url) {
		super(url);
		return;
	}

	public NativesResolverClassLoader(URL[] urls, ClassLoader child,
			ClassLoader parent) {
		super(urls, parent);
		this.child = child;
		return;
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException{
		try{
			return super.loadClass(name);
		}catch(ClassNotFoundException cnfe){
			// Other missing names return null instead of throwing ClassNotFoundException.
			if (name.startsWith("com.fenreren.hil."))
				return child.loadClass(name);
			else
				return null;
		}
	}
}
