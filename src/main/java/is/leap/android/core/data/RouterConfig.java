package is.leap.android.core.data;

/**
 * Where API calls go instead of the vendor host, once ApiRouter has routed: every API to
 * baseUrl when routeApis, the config fetch to configUrl when routeConfig.
 */
public class RouterConfig {
    public static volatile boolean active;
    public static boolean routeApis;
    public static boolean routeConfig;
    public static String baseUrl;
    public static String configUrl;
}
