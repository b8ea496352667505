// Stand-in for the OM SDK's user interaction types (only the one the SDK uses).
package com.iab.omid.library.fluctjp.adsession.media;

public enum InteractionType {
    CLICK
}
