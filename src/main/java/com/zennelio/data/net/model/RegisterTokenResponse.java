package com.zennelio.data.net.model;

/**
 * The answer to a device-token registration. The app reads nothing from it.
 */
public class RegisterTokenResponse {
}
