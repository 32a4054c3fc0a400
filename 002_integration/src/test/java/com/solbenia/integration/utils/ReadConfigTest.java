/*
 * Pins the order of getPropValues: developer key, API URL, results folder name, attachment MIME
 * type, as read from the properties file on the classpath.
 */
package com.solbenia.integration.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReadConfigTest {

	@Test
	public void fillsTheFourValuesInOrderFromTheShippedFile() throws Exception {
		String[] values = new ReadConfig().getPropValues();
		assertEquals("devkey", values[0]);
		assertEquals("http://localhost:8090/lib/api/xmlrpc/v1/xmlrpc.php", values[1]);
		assertEquals("results", values[2]);
		assertEquals("application/zip", values[3]);
	}
}
