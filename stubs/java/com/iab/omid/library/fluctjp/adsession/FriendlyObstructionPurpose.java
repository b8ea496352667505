// Stand-in for the OM SDK's reasons why a view over the ad is allowed (only the ones the SDK uses).
package com.iab.omid.library.fluctjp.adsession;

public enum FriendlyObstructionPurpose {
    CLOSE_AD, OTHER
}
