/*
 * Pins IntegrationFactory's lookup: TL in upper or mixed case yields a TestLink integration, while
 * other names and null yield null rather than an exception.
 */
package com.solbenia.integration;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntegrationFactoryTest {

	@Test
	public void TLInAnyCaseGivesTestLinkAndOtherTypesGiveNull() {
		IntegrationFactory factory = new IntegrationFactory();
		assertTrue(factory.getReportingIntegration("TL") instanceof TestLinkReportingIntegration);
		assertTrue(factory.getReportingIntegration("tL") instanceof TestLinkReportingIntegration);
		assertNull(factory.getReportingIntegration("TFS"));
		assertNull(factory.getReportingIntegration(null));
		assertNull(factory.getReportingIntegration("JIRA"));
	}
}
