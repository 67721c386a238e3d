/*
 * Stand-in for db4o's Defragment (not db4o itself): keeps the file as path.backup and rewrites it
 * compactly.
 */
package com.db4o.defragment;

import com.db4o.Store;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Defragment {

	public static void defrag(DefragmentConfig config) throws IOException {
		File backup = new File(config.path + ".backup");
		if (backup.exists()) {
			if (!config.forceBackupDelete) {
				throw new IOException("backup exists: " + backup);
			}
			backup.delete();
		}
		Files.copy(new File(config.path).toPath(), backup.toPath());
		Store.open(config.path).compact();
	}
}
