/*
 * Lists the environments a run can target, each with a name and a dotted prefix string; both are
 * fixed per constant and are only read back through the two getters.
 */
package enums;

/**
 * Enum containing environments
 */
public enum Environment {

	QA("qa", "qa."),
	RED_QA("red-qa", "red-qa."),
	BLUE_QA("blue-qa", "blue-qa."),
	GREEN_QA("green-qa", "green-qa."),
	DEV("dev", "dev."),
	RED_DEV("red-dev", "red-dev."),
	BLUE_DEV("blue-dev", "blue-dev."),
	GREEN_DEV("green-dev", "green-dev."),
	UAT("uat", "uat."),
	STAGE("stage", "stage."),
	STG("stg", "stg."),
	PROD("prod", "prod."),
	/**
	 * QA1 and QA2 reuse the plain qa. prefix, as DEV1 and DEV2 reuse dev., so two constants can
	 * share a prefix while their names differ.
	 */
	QA1("qa1", "qa."), 
	QA2("qa2", "qa."),
	DEV1("dev1", "dev."), 
	DEV2("dev2", "dev.");


	
	private final String environment;
	private final String environmentPrefixForConfiguration;

	Environment(String environment, String environmentPrefixForConfiguration) {
		this.environment = environment;
		this.environmentPrefixForConfiguration = environmentPrefixForConfiguration;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getEnvironmentPrefixForConfiguration() {
		return environmentPrefixForConfiguration;
	}

}
