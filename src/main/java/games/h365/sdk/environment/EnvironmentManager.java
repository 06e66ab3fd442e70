package games.h365.sdk.environment;

/**
 * The domains that setEnvironment gave, shared by every instance.
 */
public class EnvironmentManager {
    private static String authDomain;
    private static String F2EDomain;
    private static String apiDomain;

    public void setEnvironment(String authDomain, String F2EDomain, String apiDomain) {
        EnvironmentManager.authDomain = authDomain;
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
