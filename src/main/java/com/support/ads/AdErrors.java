/*
 * Turns an ad load error code into a short readable reason.
 */
package com.support.ads;

/**
 * Readable reasons for the ad SDK's load error codes.
 */
public class AdErrors {

    public static String getErrorReason(int errorCode) {
        switch (errorCode) {
            case 0:
                return "Internal error";
            case 1:
                return "Invalid request";
            case 2:
                return "Network error";
            case 3:
                return "No fill";
            default:
                // Any other code, negative ones included, is echoed in the text, so 9 gives
                // "Unknown error 9".
                return "Unknown error " + errorCode;
        }
    }
}
