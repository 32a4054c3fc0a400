/*
 * Command-line entry point that gets the TL reporting integration and acts on the first argument:
 * "upload" zips and sends a results folder, and "update" reports one test case status.
 */
package com.solbenia.integration;

import java.io.IOException;
import java.text.ParseException;

public class IntegrationFactoryPattern {

	public static void main(String[] args) throws IOException, ParseException {
		IntegrationFactory integrationFactory = new IntegrationFactory();
		IReportingIntegration integrationCurrent = integrationFactory
				.getReportingIntegration("TL");
		// Arguments are positional: upload needs project id, build, platform and results parent
		// folder; update needs external id, plan id, status, build and platform. Too few arguments
		// throws ArrayIndexOutOfBoundsException.
		String reqType = args[0];
		if (reqType.equalsIgnoreCase("upload")) {
			String tpid = args[1];
			String buildname = args[2];
			String platformname = args[3];
			String resultsParentFolder = args[4];
			integrationCurrent.UploadAttachment(tpid, buildname, platformname,
					resultsParentFolder);
		} else if (reqType.equalsIgnoreCase("update")) {
			String externalId = args[1];
			// A plan id that is not an integer throws NumberFormatException before any remote call
			// is made.
			int planId = Integer.parseInt(args[2]);
			String status = args[3];
			String buildName = args[4];
			String platformName = args[5];
			integrationCurrent.UpdateStatus(externalId, planId, status,
					buildName, platformName);
		}
	}
}
