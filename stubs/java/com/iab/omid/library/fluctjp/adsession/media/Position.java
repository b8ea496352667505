// Stand-in for the OM SDK's video ad positions (only the one the SDK uses).
package com.iab.omid.library.fluctjp.adsession.media;

public enum Position {
    STANDALONE
}
