/*
 * Builds the zip in the constructor: addFolder walks the tree recursively, passing each subfolder
 * a longer entry prefix and copying each file into its own entry, so no directory entries are
 * written and empty subfolders are dropped.
 */
package com.solbenia.integration.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFolder {

	// Writes every file under srcFolder into zipFile, named relative to srcFolder.
	public ZipFolder(String srcFolder, String zipFile) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
				zipFile))) {
			addFolder(zip, new File(srcFolder), "");
		}
	}

	private void addFolder(ZipOutputStream zip, File folder, String path)
			throws IOException {
		File[] files = folder.listFiles();
		// listFiles gives null for a missing path or a non-directory, so this fails after the zip
		// file has already been created.
		if (files == null) {
			throw new IOException("results folder '" + folder
					+ "' not found");
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// For example, b.txt inside sub becomes the entry sub/b.txt, always with /
				// whatever the platform separator.
				addFolder(zip, file, path + file.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(path + file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}
}
