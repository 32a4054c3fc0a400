/*
 * Reports test execution results to a remote server over XML-RPC, and uploads a zipped results
 * folder to it. The constructor calls Config, which loads four settings from config.properties
 * through ReadConfig into static fields. It then calls Connect, which builds a static client for
 * the configured server URL. UpdateStatus and UploadAttachment both read these statics and send
 * one parameter map that carries the configured dev key. Because the fields are static, every
 * instance shares the settings and client that were loaded last. The methods rely on Config and
 * Connect having run first.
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

public class TestLinkReportingIntegration implements IReportingIntegration 
{
    
	/**
	 * Filled by Config from ReadConfig's array, in this order: dev key, server URL, results
	 * subfolder name, zip file type.
	 */
	public static String DEV_KEY = "";
	public static String SERVER_URL = "";
	public static String RES_PATH_FOLDER = "";
	public static String ZIP_FILE_TYPE = "";
	/**
	 * Replaced on every Connect call and shared by all instances.
	 */
	public static XmlRpcClient rpcClient;
	public static XmlRpcClientConfigImpl config;


    
	static final Logger logger = Logger.getLogger(TestLinkReportingIntegration.class);

    public static final void Config() throws IOException
    {
        // Config of TL
        
    	
    	ReadConfig properties = new ReadConfig();
        // Indexes 0 to 3 hold the four properties. A key absent from the file leaves its field
        // null.
        String[] propValue = properties.getPropValues();
    	DEV_KEY = propValue[0];
    	SERVER_URL = propValue[1];
    	RES_PATH_FOLDER = propValue[2];
    	ZIP_FILE_TYPE = propValue[3];
       
        // The dev key is logged as **** unless it is null.
        logger.debug("DEV_KEY:" + (DEV_KEY == null ? "null" : "****") + ",SERVER_URL:"+SERVER_URL+",RES_PATH_FOLDER:"+RES_PATH_FOLDER+",ZIP_FILE_TYPE:"+ZIP_FILE_TYPE);
        
        // Sets up console logging only when the root logger has no appenders, so an existing log4j
        // setup is kept.
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
        	BasicConfigurator.configure();
        }
    }
    
    /**
     * Builds a fresh client config and client for the given URL. A malformed URL surfaces as
     * IllegalArgumentException that wraps the original exception.
     */
    public static final void Connect (String url)
    {
    	config = new XmlRpcClientConfigImpl();
    	
    	try {
			config.setServerURL(new URL(url));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
        rpcClient = new XmlRpcClient();
        rpcClient.setConfig(config);
    }
    
	public TestLinkReportingIntegration () {

		// A failed config load is only printed, so Connect then uses whatever SERVER_URL already
		// held.
		try {
			Config();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Connect (SERVER_URL);
	}

	/**
	 * Sends a single execution result through tl.reportTCResult, with the dev key and the five
	 * arguments in one map. An RPC failure is rethrown unchecked as RuntimeException.
	 */
	public void UpdateStatus (String tcextid, int tplanid, String status, String buildname, String platformname){
    	    	
    	try {

    		logger.debug(tcextid);
    		logger.debug(tplanid);
    		logger.debug(status);
    		logger.debug(buildname);
    		logger.debug(platformname);

    		ArrayList<Object> params = new ArrayList<Object>();
    		Hashtable<String, Object> executionData = new Hashtable<String, Object>();
    		executionData.put("devKey", DEV_KEY); //Dev Key
    		executionData.put("testcaseexternalid", tcextid); //Test case external id
    		executionData.put("testplanid", tplanid); // Test plan id
    		executionData.put("status", status); //Status Code
    		executionData.put("buildname", buildname); //Build number
    		executionData.put("platformname", platformname); // Platform info

    		params.add(executionData);
    		// The cast expects an array of maps, each of which is logged with its keys and values.
    		// Any other response shape raises ClassCastException.
    		Object[] result = (Object[]) rpcClient.execute("tl.reportTCResult", params);
    		for (int i=0;i<result.length; i++) {
    			Map item = (Map) result[i];
    			logger.debug("Keys: " + item.keySet().toString() + " values: " +item.values().toString());
    		}

    	} catch (XmlRpcException e) {
    		throw new RuntimeException(e);
    	}
	}

    /**
     * Zips the RES_PATH_FOLDER subfolder of resultsParentFolder into the parent folder itself. It
     * then Base64-encodes the zip and sends it through tl.uploadTestProjectAttachment. An RPC
     * failure becomes IOException.
     */
    public void UploadAttachment (String tprojectid,String buildname, String platformname, String resultsParentFolder) throws IOException 
    {
        System.out.println ("tpid:"+tprojectid);
        System.out.println ("buildname:"+buildname);
        System.out.println ("platformname:"+platformname);
        System.out.println ("resultsParentFolder:"+resultsParentFolder);
            	
        	try {

        		// Generating date for file name and description generation
        		Date date = new Date();
        		SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH-mm-ss");
        		
        		// Spaces are replaced with underscores, including the one in the timestamp
        		// pattern. So build "B 1" and platform "Win" give B_1_Win_ followed by the date,
        		// an underscore and the time.
        		String title = buildname + "_" + platformname + "_" + dateFormat.format(date);
        		title = title.replaceAll(" ", "_");
        		String description = "This is the test results for " + buildname + " " + platformname + " " + dateFormat.format(date);
        		String resultsfolder = resultsParentFolder + File.separator + RES_PATH_FOLDER;
        		String zipfileloc = resultsParentFolder;
        		// One Date object feeds the title, the description and both file names, so they
        		// all carry the same timestamp.
        		String zipfilename = buildname + "_" + platformname + "_" + dateFormat.format(date) + "_" + RES_PATH_FOLDER + ".zip";
        		zipfilename = zipfilename.replaceAll(" ", "_");
        		
        		
        		logger.debug(tprojectid); // Test Project ID
        		logger.debug(title); // Title of the file
                logger.debug(description);// Description of the file
                logger.debug(resultsfolder);// Results Folder
                logger.debug(ZIP_FILE_TYPE);// Zip File type
                logger.debug(zipfileloc); // Location of the Zip file
                logger.debug(zipfilename); //Name of the zip file
        		
        		// Zipping file
        		new ZipFolder(resultsfolder,zipfileloc + File.separator + zipfilename);
           		
        		//Create Parameter basket
        		ArrayList<Object> params = new ArrayList<Object>();
        		Hashtable<String, Object> executionData = new Hashtable<String,Object>();

        		//Dev Key
        		executionData.put("devKey", DEV_KEY);

        		//The zip file to upload
        		File file = new File(zipfileloc + File.separator + zipfilename);

        		executionData.put("testprojectid", tprojectid); // Test Project ID
        		executionData.put("title", title); // Title of the file
                executionData.put("description", description);// Description of the file
                // The sent file name puts the formatted timestamp in front a second time, with its
                // space kept, since no replaceAll is applied here.
                executionData.put("filename", dateFormat.format(date) + "_" + zipfilename);// filename
                executionData.put("filetype", ZIP_FILE_TYPE);// Zip File type
                EncodeToBase64 etb64 = new EncodeToBase64();
                executionData.put("content", etb64.encodeFileToBase64Binary(file)); //attach the zipped file

        		params.add(executionData);
        		// The response is cast to a map and only logged.
        		HashMap <Map,Map> result = (HashMap) rpcClient.execute("tl.uploadTestProjectAttachment", params);

      		    logger.debug("Keys: " + result.toString());

        	} catch (XmlRpcException e) {
        		throw new IOException(e);
        	}
    	    		
    }

}
