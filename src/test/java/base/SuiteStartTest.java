/*
 * Checks that the BaseTest suite-start hook filled both shared property sets with the qa
 * configuration.
 */
package base;

import static org.testng.Assert.assertEquals;

import org.testng.annotations.Test;

public class SuiteStartTest extends BaseTest {

	@Test
	public void suiteStartLoadsTheShippedConfiguration() {
		assertEquals(commonProperties.getProperty("environment"), "qa");
		assertEquals(prop.getProperty("mongodb.database"), "qa");
	}

}
