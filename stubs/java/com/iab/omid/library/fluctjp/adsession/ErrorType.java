// Stand-in for the OM SDK's kinds of session errors.
package com.iab.omid.library.fluctjp.adsession;

public enum ErrorType {
    GENERIC, VIDEO
}
