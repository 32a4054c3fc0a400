package com.solbenia.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbenia.integration.utils.ReadConfig;
import com.solbenia.stubs.TestLinkStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs both jobs through main against the stand-in, which listens where config.properties points.
public class UpdateAndUploadTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * Argument order for update: action, test case external id, plan id, status, build name,
	 * platform name; callers clone it before changing a slot.
	 */
	static final String[] UPDATE = { "update", "TC-1", "5", "p", "Build 1",
			"Linux" };
	TestLinkStandIn testLink;
	File attachments;

	static TestLinkStandIn startStandIn(String devKey, File folder)
			throws IOException {
		String[] config = new ReadConfig().getPropValues();
		TestLinkStandIn testLink = new TestLinkStandIn(
				new URL(config[1]).getPort(), devKey == null ? config[0]
						: devKey, folder);
		testLink.start();
		return testLink;
	}

	@Before
	public void startTestLink() throws IOException {
		attachments = temp.newFolder("attachments");
		testLink = startStandIn(null, attachments);
	}

	@After
	public void stopTestLink() {
		testLink.stop();
	}

	@Test
	public void updateIsRecordedAndUploadStoresTheZippedResults()
			throws Exception {
		IntegrationFactoryPattern.main(UPDATE);
		assertEquals(1, testLink.executions.size());
		Map<String, Object> execution = testLink.executions.get(0);
		assertEquals("TC-1", execution.get("testcaseexternalid"));
		assertEquals(5, execution.get("testplanid"));
		assertEquals("p", execution.get("status"));
		assertEquals("Build 1", execution.get("buildname"));
		assertEquals("Linux", execution.get("platformname"));

		File run = temp.newFolder("run");
		String results = new ReadConfig().getPropValues()[2];
		// Lays out run/<results>/a.txt and run/<results>/sub/b.txt, where results is the
		// configured folder name.
		File sub = new File(run, results + File.separator + "sub");
		sub.mkdirs();
		Files.write(new File(sub.getParentFile(), "a.txt").toPath(), "A".getBytes());
		Files.write(new File(sub, "b.txt").toPath(), "B".getBytes());
		IntegrationFactoryPattern.main(new String[] { "upload", "7",
				"Build 1", "Linux", run.getPath() });

		// Exactly one zip is expected directly in the run folder, and the stored attachment's name
		// must end with that zip's name.
		File[] zips = run.listFiles((dir, name) -> name.endsWith(".zip"));
		File[] stored = attachments.listFiles();
		assertEquals(1, zips.length);
		assertEquals(1, stored.length);
		assertTrue(stored[0].getName().endsWith(zips[0].getName()));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a.txt", "A");
		expected.put("sub/b.txt", "B");
		// Entry names are relative to the results folder, so b.txt appears as sub/b.txt.
		assertEquals(expected, unzip(stored[0]));
	}

	private static Map<String, String> unzip(File file) throws IOException {
		Map<String, String> entries = new HashMap<String, String>();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				// The \A delimiter makes next() return the rest of the current entry, since
				// ZipInputStream ends reads at each entry's end; an empty entry would throw
				// NoSuchElementException.
				entries.put(entry.getName(), new Scanner(zip).useDelimiter("\\A").next());
			}
		}
		return entries;
	}
}
