/*
 * Mutable holder for device fields: callers fill it through setters and read it back through
 * getters. Every field stays null until its setter runs.
 */
package com.zennelio.model;

/**
 * The device's details sent with the login status: brand, model, OS version and the device's
 * unique id.
 */
public class DeviceDetailsModels {

    private String brand;
    /**
     * deviceId and registrationId have setters but no getters, so this class never hands them
     * back.
     */
    private String deviceId;
    private String model;
    private String osVersion;
    private String registrationId;
    private String udid;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
