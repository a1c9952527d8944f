/*
 * Stand-in for the MayI library's PermissionBean (com.thanosfisherman.mayi): one permission's
 * name and outcome as reported to the app's callbacks.
 */
package com.thanosfisherman.mayi;

public final class PermissionBean {

    private final String name;
    private final boolean granted;
    private final boolean permanentlyDenied;

    PermissionBean(String name, boolean granted, boolean permanentlyDenied) {
        this.name = name;
        this.granted = granted;
        this.permanentlyDenied = permanentlyDenied;
    }

    public String getName() {
        return name;
    }

    public boolean isGranted() {
        return granted;
    }

    public boolean isPermanentlyDenied() {
        return permanentlyDenied;
    }
}
