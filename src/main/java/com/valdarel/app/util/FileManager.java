/*
 * Extracts a zip stream into a folder, copying each entry through one 8 KB buffer.
 */
package com.valdarel.app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileManager {

	/** Unpacks every entry of the zip stream into the folder, creating it. */
	public static void unZipIt(InputStream zipStream, String folder) throws IOException {
		ZipInputStream zip = new ZipInputStream(zipStream);
		byte[] buffer = new byte[8192];
		try {
			// A file entry may come without a directory entry for its folder, which is why its
			// parent folders are created below.
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				// An existing file with the same name is overwritten.
				OutputStream out = new FileOutputStream(file);
				try {
					for (int read = zip.read(buffer); read > 0; read = zip.read(buffer)) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			// Both streams are closed even when a write fails, and closing the ZipInputStream also
			// closes zipStream.
			zip.close();
		}
	}
}
