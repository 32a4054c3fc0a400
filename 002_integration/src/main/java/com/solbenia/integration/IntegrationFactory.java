/*
 * Picks a reporting implementation from a type string, ignoring case. Only "TL" yields an object;
 * a null, "TFS" or unknown type returns null, so callers must check.
 */
package com.solbenia.integration;

import org.apache.log4j.Logger;

public class IntegrationFactory {
	public static String INTEGRATION_TYPE_TL = "TL";
	public static String INTEGRATION_TYPE_TFS = "TFS";
	static final Logger logger = Logger
			.getLogger(TestLinkReportingIntegration.class);

	public IReportingIntegration getReportingIntegration(String integrationType) {
		logger.debug("integrationType:" + integrationType);
		if (integrationType == null) {
			return null;
		}
		if (integrationType.equalsIgnoreCase(INTEGRATION_TYPE_TL)) {
			return new TestLinkReportingIntegration();
		}
		if (integrationType.equalsIgnoreCase(INTEGRATION_TYPE_TFS)) {

		}
		return null;
	}
}
