/*
 * Declares what a reporting backend must do: record one test case result for a plan, build and
 * platform, and upload a results folder as an attachment.
 */
package com.solbenia.integration;

import java.io.IOException;
import java.net.MalformedURLException;

public interface IReportingIntegration {
	public void UpdateStatus(String tcextid, int tplanid, String status,
			String buildname, String platformname) throws MalformedURLException;

	public void UploadAttachment(String tpid, String buildname,
			String platformname, String resultsParentFolder) throws IOException;
}
