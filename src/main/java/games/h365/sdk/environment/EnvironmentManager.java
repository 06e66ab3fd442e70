package games.h365.sdk.environment;

/**
 * The domains that setEnvironment gave, shared by every instance. The auth domain is not kept:
 * the login page comes as a whole URL.
 */
public class EnvironmentManager {
    private static String F2EDomain;
    private static String apiDomain;

    public void setEnvironment(String authDomain, String F2EDomain, String apiDomain) {
        EnvironmentManager.F2EDomain = F2EDomain;
        EnvironmentManager.apiDomain = apiDomain;
    }

    public String getF2EDomain() {
        return F2EDomain;
    }

    public String getApiDomain() {
        return apiDomain;
    }
}
