package base;

import java.util.Properties;

import org.testng.annotations.BeforeSuite;

import utils.TestConfigurationReader;

/**
 * Test classes extend this class. Before the suite runs, the configuration found below
 * rootDirectory is loaded into commonProperties and prop.
 */
public class BaseTest {

	public static Properties commonProperties = new Properties();
	public static Properties prop = new Properties();
	public static String rootDirectory = System.getProperty("user.dir");

	@BeforeSuite(alwaysRun = true)
	public void loadTestConfiguration() {
		TestConfigurationReader.setCommonProperties();
		TestConfigurationReader.setTestEnvProperties();
	}

}
