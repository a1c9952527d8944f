package is.leap.android.core.analytics;

/**
 * The device and app the SDK runs in, sent with configs, events and crash reports.
 */
public class DeviceInfo {
    public String osVersion;
    public String apiLevel;
    public String device;
    public String manufacturer;
    public String product;
    public String model;
    public String appVersionName;
    public String appVersionCode;
}
