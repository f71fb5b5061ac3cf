/*
 * Tests TestConfigurationReader by pointing BaseTest's static root directory at a fresh temporary
 * folder with empty property sets, so each test controls which files the reader can find. The
 * reader works through those static fields and the environment system property, so every method
 * saves them first and restores them afterwards, leaving the suite configuration in place for
 * other tests in the same JVM. The last test starts separate JVMs that run TestNG on
 * SuiteStartTest to check how configuration errors end a whole run.
 */
package utils;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import base.BaseTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class TestConfigurationReaderTest {

	private Path root;
	private String savedRoot;
	private Properties savedCommonProperties;
	private Properties savedProp;
	private String savedEnvironment;

	@BeforeMethod
	public void useTemporaryRoot() throws IOException {
		savedRoot = BaseTest.rootDirectory;
		savedCommonProperties = BaseTest.commonProperties;
		savedProp = BaseTest.prop;
		// Saved so that a value given on the command line comes back afterwards, and cleared so
		// the reader takes the environment from commonProperties.
		savedEnvironment = System.getProperty("environment");
		root = Files.createTempDirectory("configuration");
		BaseTest.rootDirectory = root.toString();
		// New objects rather than clear, because the saved references still hold the suite's
		// configuration.
		BaseTest.commonProperties = new Properties();
		BaseTest.prop = new Properties();
		System.clearProperty("environment");
	}

	@AfterMethod(alwaysRun = true)
	public void restore() throws IOException {
		BaseTest.rootDirectory = savedRoot;
		BaseTest.commonProperties = savedCommonProperties;
		BaseTest.prop = savedProp;
		if (savedEnvironment != null)
			System.setProperty("environment", savedEnvironment);
		else
			System.clearProperty("environment");
		// Reverse order puts children before their parents, so each folder is already empty when
		// it is deleted.
		Files.walk(root).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}

	private String write(String relativePath, String content) throws IOException {
		Path file = root.resolve(relativePath);
		Files.createDirectories(file.getParent());
		// Returns the written file's path, which is compared with the path the reader reports.
		return Files.writeString(file, content).toString();
	}

	@Test
	public void commonPropertiesLoadTheFileFoundBelowTheRoot() throws IOException {
		BaseTest.commonProperties.setProperty("kept", "yes");
		TestConfigurationReader.setCommonProperties();
		// With no properties file below the root, the set is left as it was, so the kept entry is
		// the only one.
		assertEquals(BaseTest.commonProperties.size(), 1);

		// The file sits in a subfolder because the search goes down through every folder below the
		// root.
		write("nested/testconfiguration.properties", "environment=QA\n");
		TestConfigurationReader.setCommonProperties();
		assertEquals(BaseTest.commonProperties.getProperty("environment"), "QA");
	}

	@Test
	public void envPropertiesFollowTheNamedEnvironment() throws IOException {
		write("qa.properties", "name=qa\n");
		write("default.properties", "name=default\n");
		BaseTest.commonProperties.setProperty("environment", "QA");
		// QA from commonProperties still selects qa.properties, so that source is matched
		// regardless of case.
		TestConfigurationReader.setTestEnvProperties();
		assertEquals(BaseTest.prop.getProperty("name"), "qa");

		// The system property wins and is not lowercased, so the switch does not know "QA"
		System.setProperty("environment", "QA");
		// prop is cleared between calls so that a key left by the previous load cannot satisfy the
		// next assertion.
		BaseTest.prop.clear();
		TestConfigurationReader.setTestEnvProperties();
		assertEquals(BaseTest.prop.getProperty("name"), "default");

		System.setProperty("environment", "dev");
		BaseTest.prop.clear();
		TestConfigurationReader.setTestEnvProperties();
		// With dev no file in this folder is loaded, so prop stays empty.
		assertTrue(BaseTest.prop.isEmpty());
	}

	@Test
	public void propertyPathIsTheOneMatchBelowTheRoot() throws IOException {
		String path = write("a/b/qa.properties", "");
		// The result is the full path of the single match, even several folders down, and null
		// when there is none.
		assertEquals(TestConfigurationReader.getPropertyPath("Env Specific", "qa.properties"), path);
		assertNull(TestConfigurationReader.getPropertyPath("Env Specific", "dev.properties"));
	}

	private int suiteStartExitStatus(String... options) throws IOException, InterruptedException {
		// Runs TestNG in a child JVM with the same Java and class path, so the BaseTest suite hook
		// runs afresh and its exit status can be checked.
		ProcessBuilder java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"));
		java.command().addAll(List.of(options));
		java.command().addAll(List.of("org.testng.TestNG", "-d", root.resolve("out").toString(), "-testclass", "base.SuiteStartTest"));
		// The child works in the temporary root, which becomes its user.dir and so the reader's
		// search root; output goes to a log file so that waitFor cannot stall on a full pipe.
		return java.directory(root.toFile()).redirectErrorStream(true).redirectOutput(root.resolve("log").toFile()).start().waitFor();
	}

	@Test
	public void aConfigurationErrorEndsTheRunWithAFailureStatus() throws IOException, InterruptedException {
		// An empty root has no configuration file, and the run is expected to exit with status 1.
		assertEquals(suiteStartExitStatus("-Denvironment=qa"), 1);

		// Two files with the same name below the root are also expected to fail the run.
		write("a/testconfiguration.properties", "environment=qa\n");
		write("b/testconfiguration.properties", "environment=qa\n");
		assertEquals(suiteStartExitStatus(), 1);
	}

}
