/*
 * Loads test settings from properties files found below BaseTest.rootDirectory into the shared
 * BaseTest.commonProperties and BaseTest.prop objects. setCommonProperties should run before
 * setTestEnvProperties, because the latter falls back to the environment key of the common file
 * when no environment system property is set. Both methods find their file through
 * getPropertyPath, which ends the process when a name matches more than once and returns null when
 * it matches nothing.
 */
package utils;

import base.BaseTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestConfigurationReader{

	private static final Logger LOGGER = LogManager.getLogger(TestConfigurationReader.class);

	/**
	 * Reads the single testconfiguration.properties into BaseTest.commonProperties; an IOException
	 * while opening or reading is logged, and any entries loaded so far stay.
	 */
	public static void setCommonProperties(){
		String fileType = "Common";
		try {
			String commonFileName = getPropertyPath(fileType,"testconfiguration.properties");
			// The path is null when no testconfiguration.properties exists. commonProperties then stays as it was.
			if (commonFileName != null)
				try (FileInputStream commonFile = new FileInputStream(commonFileName)) {
					BaseTest.commonProperties.load(commonFile);
				}
		} catch (IOException e) {
			LOGGER.error("Either Test Configuration properties file cannot be found or multiple Test Configuration properties files are found. Please place only one 'testconfiguration.properties' in the project");
		}
	}
	public static void setTestEnvProperties(){

		// The environment system property wins and is used as given, while the file value is
		// lower-cased; for example environment=QA in the file becomes qa, but -Denvironment=QA
		// reaches the default case. With neither set, getProperty returns null and toLowerCase
		// throws a NullPointerException.
		String env = System.getProperty("environment") == null ? BaseTest.commonProperties.getProperty("environment").toLowerCase() : System.getProperty("environment");
		String fileType = "Env Specific";
		String testEnvFileName = null;
		try {
			switch (env) {
				case "qa":
				testEnvFileName = getPropertyPath(fileType,"qa.properties");
				break;
				case "red-qa":
				testEnvFileName = getPropertyPath(fileType,"red-qa.properties");
				break;
				case "blue-qa":
					testEnvFileName = getPropertyPath(fileType, "blue-qa.properties");
					break;
				case "green-qa":
					testEnvFileName = getPropertyPath(fileType, "green-qa.properties");
					break;
				case "dev":
					testEnvFileName = getPropertyPath(fileType, "dev.properties");
					break;
				case "red-dev":
					testEnvFileName = getPropertyPath(fileType, "red-dev.properties");
					break;
				case "blue-dev":
					testEnvFileName = getPropertyPath(fileType, "blue-dev.properties");
					break;
				case "green-dev":
					testEnvFileName = getPropertyPath(fileType, "green-dev.properties");
					break;
				case "uat":
					testEnvFileName = getPropertyPath(fileType, "uat.properties");
					break;
				case "stage":
					testEnvFileName = getPropertyPath(fileType, "stage.properties");
					break;
				case "stg":
					testEnvFileName = getPropertyPath(fileType, "stg.properties");
					break;
				case "prod":
					testEnvFileName = getPropertyPath(fileType, "prod.properties");
					break;
				// Any name without its own case, such as qa1 or dev2, reads default.properties
				// instead.
				default:
					testEnvFileName = getPropertyPath(fileType, "default.properties");
					break;
			}
			if (testEnvFileName != null)
				try (FileInputStream testEnvFile = new FileInputStream(testEnvFileName)) {
					// Loading adds to prop rather than replacing it, so keys already present
					// change only when this file repeats them.
					BaseTest.prop.load(testEnvFile);
				}

		} catch (IOException e) {
			LOGGER.error("Either Test Configuration properties file cannot be found or multiple Test Configuration properties files are found. Please place only one 'testconfiguration.properties' in the project");
		}

		// The process stops only when both files are empty, and it exits with status 1.
		if (BaseTest.commonProperties.isEmpty() && BaseTest.prop.isEmpty()) {
			LOGGER.error("No/Empty Test Configuration properties File Present ");
			System.exit(1);

		}
	}


	/**
	 * Searches below BaseTest.rootDirectory and returns null when nothing matches. More than one
	 * match terminates the process with status 1.
	 */
	public static String getPropertyPath(String configFileType, String fileName) {
		String configurationFilePath = null;
		FileSearch fileSearch = new FileSearch();
		fileSearch.searchDirectory(new File(BaseTest.rootDirectory), fileName);

		int count = fileSearch.getResult().size();
		if (count == 0) {
			LOGGER.info(" No {} Test Config Properties file result found!", configFileType);
		} else if (count > 1) {
			LOGGER.info("Found " + count + " configuration files. Ambiguity may arise. Please keep only one 'testconfiguration.properties' file. Files path are");
			for (String filePath : fileSearch.getResult()) {
				LOGGER.info(filePath);
			}
			// Exiting here means no path is returned and nothing is loaded when two or more files
			// share the name.
			System.exit(1);
		} else {
			// With exactly one result this loop runs once, so that single match becomes the
			// returned path.
			for (String matched : fileSearch.getResult()) {
				LOGGER.info(" {} Configuration file is at : {}",fileName, matched);
				configurationFilePath = matched;
			}
		}
		return configurationFilePath;
	}

}
