// Stand-in for the OM SDK's owners of a session's events (only the one the SDK uses).
package com.iab.omid.library.fluctjp.adsession;

public enum Owner {
    NATIVE
}
