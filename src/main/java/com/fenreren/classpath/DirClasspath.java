/*
 * Lists and reads the files under one class-path folder, naming each by its '/'-separated path
 * relative to that folder; the listing walks subfolders depth-first in sorted name order.
 */
package com.fenreren.classpath;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * A folder of a class path; its files are listed recursively.
 */
public class DirClasspath extends FileClasspath {

	private final File dir;

	public DirClasspath(File dir) {
		this.dir = dir;
	}

	@Override
	protected void listEntries(EntryFilter filter, List<String> accepted) {
		listEntries(dir, "", filter, accepted);
	}

	private static void listEntries(File folder, String prefix, EntryFilter filter, List<String> accepted) {
		String[] names = folder.list();
		// list() returns null for an unreadable folder, which then adds no entry.
		if (names == null) {
			return;
		}
		Arrays.sort(names);
		for (String name : names) {
			File file = new File(folder, name);
			String entry = prefix + name;
			if (file.isDirectory()) {
				// Folders themselves never reach the filter; only their files do, prefixed like
				// "a/B.class".
				listEntries(file, entry + '/', filter, accepted);
			} else if (filter.accept(entry)) {
				accepted.add(entry);
			}
		}
	}

	@Override
	public byte[] load(String entry) {
		try {
			return Files.readAllBytes(new File(dir, entry).toPath());
		} catch (IOException e) {
			return null;
		}
	}

}
