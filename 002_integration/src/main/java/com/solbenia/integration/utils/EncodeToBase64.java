/*
 * Reads the whole file into memory and returns its bytes as one standard Base64 string with no
 * line breaks.
 */
package com.solbenia.integration.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

public class EncodeToBase64 {

	public String encodeFileToBase64Binary(File file) throws IOException {
		return Base64.getEncoder().encodeToString(
				Files.readAllBytes(file.toPath()));
	}
}
