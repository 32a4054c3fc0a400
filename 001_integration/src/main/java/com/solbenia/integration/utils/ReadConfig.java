/*
 * Loads config.properties from the classpath and returns DEV_KEY, SERVER_URL, RES_PATH_FOLDER and
 * ZIP_FILE_TYPE at indexes 0 to 3.
 */
package com.solbenia.integration.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ReadConfig {
	 
	/*
	 * Method: getPropValues()
	 * Description: This method is used to read config.properties and extract values
	 */
	
	public String[] getPropValues() throws IOException {
 
		// Ten slots are allocated, but only 0 to 3 are filled. The rest stay null.
		String[] result = new String[10];
		Properties prop = new Properties();
		String propFileName = "config.properties";
 
		InputStream inputStream = getClass().getClassLoader().getResourceAsStream(propFileName);
 
		// A missing file throws FileNotFoundException instead of returning nulls. The finally
		// block closes the stream even when load fails.
		if (inputStream != null) {
			try {
				prop.load(inputStream);
			} finally {
				inputStream.close();
			}
		} else {
			throw new FileNotFoundException("property file '" + propFileName + "' not found in the classpath");
		}
 
		// get the property values
		String DEV_KEY = prop.getProperty("DEV_KEY");
		// getProperty returns null for an absent key, and that null is passed on in the array.
		String SERVER_URL = prop.getProperty("SERVER_URL");
		String RES_PATH_FOLDER = prop.getProperty("RES_PATH_FOLDER");
		String ZIP_FILE_TYPE = prop.getProperty("ZIP_FILE_TYPE");
		
		result[0] = DEV_KEY;
		result[1] = SERVER_URL;
		result[2] = RES_PATH_FOLDER;
		result[3] = ZIP_FILE_TYPE;
		
		return result;
	}
}
