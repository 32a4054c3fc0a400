/*
 * Sends test execution results and zipped result folders to an XML-RPC test management server. The
 * constructor first loads four settings into static fields and then builds a static client for the
 * configured URL. Both instance methods read those statics, so an instance must be constructed
 * before either is called. UpdateStatus sends one parameter map to tl.reportTCResult, while
 * UploadAttachment zips a results folder, Base64-encodes the archive and sends it to
 * tl.uploadTestProjectAttachment. Because config and client are static, each new instance replaces
 * them for every instance.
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
	
	public static String DEV_KEY="";
	public static String SERVER_URL="";	
	public static String RES_PATH_FOLDER="";	
	public static String ZIP_FILE_TYPE="";
	public static XmlRpcClient rpcClient;
	public static XmlRpcClientConfigImpl config;
	final static Logger logger = Logger.getLogger(TestLinkReportingIntegration.class);
		
	 /**
	  * Expects getPropValues to return at least four entries, in the order key, server URL,
	  * results subfolder and file type; fewer throws ArrayIndexOutOfBoundsException. A basic
	  * console setup is added only when the root logger has no appender, so an existing log4j
	  * configuration is kept.
	  */
	 public static final void Config() throws IOException {
			ReadConfig properties = new ReadConfig();
			String[] propValue =properties.getPropValues();
			DEV_KEY=propValue[0];
			SERVER_URL=propValue[1];
			RES_PATH_FOLDER=propValue[2];
			ZIP_FILE_TYPE =propValue[3];
			logger.debug("DEV_KEY:****,SERVER_URL:"+SERVER_URL+",RES_PATH_FOLDER:"+RES_PATH_FOLDER+",ZIP_FILE_TYPE:"+ZIP_FILE_TYPE);
			if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
				BasicConfigurator.configure();
			}
		   }
	 
	 /**
	  * A malformed URL, including the empty default left when Config fails, is rethrown as the
	  * unchecked IllegalArgumentException.
	  */
	 public static final void Connect(String url) {
		 config = new XmlRpcClientConfigImpl();
			try {
				config.setServerURL(new URL(url));
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException(e);
			}
			rpcClient = new XmlRpcClient();
			rpcClient.setConfig(config);
	 }
	 
	 /**
	  * An IOException from Config is only printed, so Connect still runs with whatever SERVER_URL
	  * currently holds.
	  */
	 public TestLinkReportingIntegration() {
			try {
				Config();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Connect(SERVER_URL);
		}
	 

	@Override
	public void UpdateStatus(String tcextid, int tplanid, String status, String buildname, String platformname) {
		 try{
			 logger.debug(tcextid);
			 logger.debug(tplanid);
			 logger.debug(status);
			 logger.debug(buildname);
			 logger.debug(platformname);
				// The remote method takes a single struct argument, so every field goes into one
				// Hashtable that is wrapped in the params list.
				ArrayList<Object> params = new ArrayList<>();
		        Hashtable<String, Object> executionData = new Hashtable<String, Object>();
		        executionData.put("devKey", DEV_KEY);
		        executionData.put("testcaseexternalid", tcextid);
		        executionData.put("testplanid", tplanid);
		        executionData.put("status", status);
		        executionData.put("buildname", buildname);
		        executionData.put("platformname", platformname);
			
		        params.add(executionData);
				// The cast assumes the response is an array of maps; any other shape throws
				// ClassCastException.
				Object [] result=(Object[]) rpcClient.execute("tl.reportTCResult", params);
				
		        for(int i=0; i<result.length; i++)
				{
					@SuppressWarnings("unchecked")
					Map<String, Object> item = (Map<String, Object>)result[i]; 
					logger.debug("Keys: "+item.keySet().toString()+" values: "+item.values().toString());	
				}
			} catch (XmlRpcException e) {
				throw new RuntimeException(e);
			}
	}

	@Override
	public void UploadAttachment(String tprojectid, String buildname, String platformname, String resultsParentFolder) throws IOException {
		System.out.println("tpid:"+tprojectid);
		System.out.println("buildname:"+buildname);
		System.out.println("platformname:"+platformname);
		System.out.println("resultsParentFolder:"+resultsParentFolder);
		try {
			    Date date = new Date();
			    // Hyphens instead of colons keep the timestamp usable in a file name.
			    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			    String title=buildname+"_"+platformname+"_"+dateFormat.format(date);
			    // Every space is replaced, including the one inside the timestamp, so build "Build
			    // 1" and platform "Win" give "Build_1_Win_" followed by the timestamp with its
			    // date and time joined by an underscore.
			    title=title.replaceAll(" ", "_");
			    String description="This is the test results for "+buildname+" "+platformname+" "+dateFormat.format(date);	
			    // The results are read from the RES_PATH_FOLDER subfolder, and the archive is
			    // written beside it in the parent folder.
			    String resultsfolder=resultsParentFolder+File.separator+RES_PATH_FOLDER;
			    String zipfileloc=resultsParentFolder;
			    String zipfilename=buildname+"_"+platformname+"_"+dateFormat.format(date)+"_"+RES_PATH_FOLDER+".zip";
			    zipfilename=zipfilename.replaceAll(" ", "_");
			    logger.debug(tprojectid);
				logger.debug(title);
				logger.debug(description);
				logger.debug(resultsfolder);
				logger.debug(ZIP_FILE_TYPE);
				logger.debug(zipfileloc);
				logger.debug(zipfilename);
				// zips the results folder into the file that is uploaded below
				new ZipFolder(resultsfolder, zipfileloc+File.separator+zipfilename);
				ArrayList<Object> params = new ArrayList<>();
		        Hashtable<String, Object> executionData = new Hashtable<String, Object>();
		        executionData.put("devKey", DEV_KEY);
		        final File file = new File(zipfileloc+File.separator+zipfilename); 
		        executionData.put("testprojectid", tprojectid);
		        executionData.put("title", title);
		        executionData.put("description", description);
		        // The stored name prefixes the timestamp again, with its space, so it differs from
		        // the archive name on disk.
		        executionData.put("filename", dateFormat.format(date)+"_"+zipfilename);
		        executionData.put("filetype", ZIP_FILE_TYPE);
		        EncodeToBase64 etb64=new EncodeToBase64();
		        // The whole archive is encoded into memory before the call.
		        executionData.put("content", etb64.encodeFileToBase64Binary(file));
		        params.add(executionData);
			
		        // Unlike UpdateStatus, the response is cast to a map, and an XmlRpcException is
		        // wrapped as a checked IOException.
		        HashMap<Map,Map> result=(HashMap<Map,Map>) rpcClient.execute("tl.uploadTestProjectAttachment", params);
		        
		        logger.debug("Keys: "+result.toString());
			} catch (XmlRpcException e) {
				throw new IOException(e);
			}
	}
}
