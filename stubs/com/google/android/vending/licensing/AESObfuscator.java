package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's obfuscator of the cached licence answer. Nothing is cached:
 * the checker stand-in refuses every check.
 */
public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
