// Stand-in for the OM SDK's creative types of a session (only the one the SDK uses).
package com.iab.omid.library.fluctjp.adsession;

public enum CreativeType {
    VIDEO
}
