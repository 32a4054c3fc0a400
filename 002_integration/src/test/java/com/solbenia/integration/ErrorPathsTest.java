package com.solbenia.integration;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solbenia.stubs.TestLinkStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ErrorPathsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void aRefusedReportThrows() throws Exception {
		TestLinkStandIn testLink = UpdateAndUploadTest.startStandIn(
				"another key", temp.getRoot());
		try {
			IntegrationFactoryPattern.main(UpdateAndUploadTest.UPDATE);
			fail("the refused report must not pass as done");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("Invalid developer key"));
		} finally {
			testLink.stop();
		}
		assertTrue(testLink.executions.isEmpty());
	}

	@Test
	public void aBadPlanIdThrowsAndAnUnknownActionSendsNothing()
			throws Exception {
		TestLinkStandIn testLink = UpdateAndUploadTest.startStandIn(null,
				temp.getRoot());
		try {
			String[] badPlanId = UpdateAndUploadTest.UPDATE.clone();
			// Index 2 is the plan id, so a non-numeric value must end main with
			// NumberFormatException.
			badPlanId[2] = "five";
			try {
				IntegrationFactoryPattern.main(badPlanId);
				fail("NumberFormatException expected");
			} catch (NumberFormatException expected) {
			}
			String[] unknown = UpdateAndUploadTest.UPDATE.clone();
			unknown[0] = "delete";
			IntegrationFactoryPattern.main(unknown);
			assertTrue(testLink.executions.isEmpty());
		} finally {
			testLink.stop();
		}
	}
}
