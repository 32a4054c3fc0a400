/*
 * Sends test results to a TestLink server over XML-RPC. The constructor runs Config, which loads
 * the dev key, URL, results subfolder name and zip type into static fields, and then runs Connect,
 * which builds the shared static client. UpdateStatus calls tl.reportTCResult with one parameter
 * map. UploadAttachment zips a results subfolder, Base64-encodes the zip and calls
 * tl.uploadTestProjectAttachment. Because all of this state is static, each new instance reloads
 * the configuration and replaces the client used by every other instance.
 */
package com.solbenia.integration;

import com.solbenia.integration.utils.EncodeToBase64;
import com.solbenia.integration.utils.ReadConfig;
import com.solbenia.integration.utils.ZipFolder;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class TestLinkReportingIntegration implements IReportingIntegration {
	public static String DEV_KEY = "";
	public static String SERVER_URL = "";
	public static String RES_PATH_FOLDER = "";
	public static String ZIP_FILE_TYPE = "";
	/**
	 * Holds the client built by the most recent Connect call, so it is shared across all
	 * instances.
	 */
	public static XmlRpcClient rpcClient;
	public static XmlRpcClientConfigImpl config;

	static final Logger logger = Logger
			.getLogger(TestLinkReportingIntegration.class);

	// Read key,url, file path and zipfile type.
	public final static void Config() throws IOException {
		ReadConfig properties = new ReadConfig();
		String propValue[] = properties.getPropValues();
		DEV_KEY = propValue[0];
		SERVER_URL = propValue[1];
		RES_PATH_FOLDER = propValue[2];
		ZIP_FILE_TYPE = propValue[3];
		logger.debug("SERVER_URL:" + SERVER_URL
				+ ",RES_PATH_FOLDER:" + RES_PATH_FOLDER + ",ZIP_FILE_TYPE:"
				+ ZIP_FILE_TYPE);
		// Console logging is set up only when the root logger has no appenders, so an existing
		// log4j setup is kept.
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			BasicConfigurator.configure();
		}
	}

	// Create Connection for XMLRPCClient
	public final static void Connect(String url) {
		config = new XmlRpcClientConfigImpl();
		try {
			// A malformed URL becomes an unchecked IllegalArgumentException, so a constructor call
			// can fail without a checked exception.
			config.setServerURL(new URL(url));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
		rpcClient = new XmlRpcClient();
		rpcClient.setConfig(config);
	}

	public TestLinkReportingIntegration() {
		try {
			Config();
		} catch (IOException e1) {
			// If reading the configuration fails, the error is only printed, and Connect still
			// runs with whatever SERVER_URL holds.
			e1.printStackTrace();
		}
		Connect(SERVER_URL);
	}

	// Update TestCase status in TestLink
	public void UpdateStatus(String tcextid, int tplanid, String status,
			String buildname, String platformname) {
		try {
			logger.debug(tcextid);
			logger.debug(tplanid);
			logger.debug(status);
			logger.debug(buildname);
			logger.debug(platformname);
			ArrayList<Object> params = new ArrayList<Object>();
			Hashtable<String, Object> executionData = new Hashtable<String, Object>();
			executionData.put("devKey", DEV_KEY);
			executionData.put("testcaseexternalid", tcextid);
			executionData.put("testplanid", tplanid);
			executionData.put("status", status);
			executionData.put("buildname", buildname);
			executionData.put("platformname", platformname);
			params.add(executionData);
			// This method expects the server to return an array; each element is cast to a Map and
			// its keys and values are logged.
			Object[] result = (Object[]) rpcClient.execute("tl.reportTCResult",
					params);
			for (int i = 0; i < result.length; i++) {
				Map item = (Map) result[i];
				logger.debug("Keys: " + item.keySet().toString() + " values: "
						+ item.values().toString());
			}
		} catch (XmlRpcException e) {
			// The XML-RPC failure is rethrown unchecked, so callers never see the checked
			// exception named in the interface.
			throw new RuntimeException(e);
		}
	}

	// Upload Attachment to TestLink
	public void UploadAttachment(String tprojectid, String buildname,
			String platformname, String resultsParentFolder) throws IOException {
		System.out.println("tpid:" + tprojectid);
		System.out.println("buildname:" + buildname);
		System.out.println("platformname:" + platformname);
		System.out.println("resultsParentFolder:" + resultsParentFolder);
		try {
			// Creating Title for Results.
			Date date = new Date();
			// Hyphens in the time part keep colons out of the names built below, so the stamp can
			// appear in a file name.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH-mm-ss");
			String title = buildname + "_" + platformname + "_"
					+ dateFormat.format(date);
			// replaceAll takes a regex, and a single space matches every space. For example, build
			// "Build 1" and platform "Win 10" give "Build_1_Win_10_" followed by the timestamp.
			title = title.replaceAll(" ", "_");

			// Creating Description for Results.
			String description = "This is the test results for " + buildname
					+ " " + platformname + " " + dateFormat.format(date);

			// Creating path to results folder.
			String resultsfolder = resultsParentFolder + File.separator
					+ RES_PATH_FOLDER;

			// Adding results zip location.
			String zipfileloc = resultsParentFolder;

			// Generating zip file name.
			String zipfilename = buildname + "_" + platformname + "_"
					+ dateFormat.format(date) + "_" + RES_PATH_FOLDER + ".zip";
			// The zip name also contains RES_PATH_FOLDER, so any spaces in that setting are
			// replaced too.
			zipfilename = zipfilename.replaceAll(" ", "_");

			logger.debug(tprojectid);
			logger.debug(title);
			logger.debug(description);
			logger.debug(resultsfolder);
			logger.debug(ZIP_FILE_TYPE);
			logger.debug(zipfileloc);
			logger.debug(zipfilename);

			// The zip must exist before it is read for encoding below.
			new ZipFolder(resultsfolder, zipfileloc + File.separator + zipfilename);

			ArrayList<Object> params = new ArrayList<Object>();
			Hashtable<String, Object> executionData = new Hashtable<String, Object>();
			executionData.put("devKey", DEV_KEY);

			// This points at the same path the zip was just written to, which is the parent
			// results folder and not the zipped subfolder.
			File file = new File(zipfileloc + File.separator + zipfilename);

			executionData.put("testprojectid", tprojectid);
			executionData.put("title", title);
			executionData.put("description", description);
			// The sent file name adds the timestamp again in front of the zip name, which already
			// contains it.
			executionData.put("filename", dateFormat.format(date) + "_"
					+ zipfilename);
			executionData.put("filetype", ZIP_FILE_TYPE);

			EncodeToBase64 etb64 = new EncodeToBase64();
			executionData.put("content", etb64.encodeFileToBase64Binary(file));

			params.add(executionData);

			// Unlike reportTCResult, this call's response is cast to a single map instead of an
			// array.
			HashMap<Map, Map> result = (HashMap) rpcClient.execute(
					"tl.uploadTestProjectAttachment", params);

			logger.debug("Keys: " + result.toString());
		} catch (XmlRpcException e) {
			// Wrapping the error in IOException matches the checked exception declared by the
			// interface.
			throw new IOException(e);
		}
	}
}
