/*
 * Lists and reads the entries of one jar file; each call opens the jar anew and closes it before
 * returning, so no handle is kept between calls. An unreadable jar gives an empty listing and null
 * loads.
 */
package com.fenreren.classpath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A jar file of a class path.
 */
public class JarClasspath extends FileClasspath {

	private final File jar;

	public JarClasspath(File jar) {
		this.jar = jar;
	}

	@Override
	protected void listEntries(EntryFilter filter, List<String> accepted) {
		// The false argument opens the jar without checking signatures.
		try (JarFile jarFile = new JarFile(jar, false)) {
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				// Directory entries are skipped, so the filter sees only file names.
				if (!entry.isDirectory() && filter.accept(entry.getName())) {
					accepted.add(entry.getName());
				}
			}
		} catch (IOException e) {
			// not a readable jar: no entry
		}
	}

	@Override
	public byte[] load(String entry) {
		try (JarFile jarFile = new JarFile(jar, false)) {
			JarEntry jarEntry = jarFile.getJarEntry(entry);
			if (jarEntry == null) {
				return null;
			}
			try (InputStream in = jarFile.getInputStream(jarEntry)) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			return null;
		}
	}

}
