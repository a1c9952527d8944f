/*
 * Stand-in for the MayI library's PermissionToken (com.thanosfisherman.mayi): handed to the
 * rationale callback, which calls continuePermissionRequest() to go on and ask.
 */
package com.thanosfisherman.mayi;

public interface PermissionToken {

    void continuePermissionRequest();
}
