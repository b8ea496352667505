// Stand-in for the OM SDK's impression types: when an impression counts (only the one the SDK uses).
package com.iab.omid.library.fluctjp.adsession;

public enum ImpressionType {
    BEGIN_TO_RENDER
}
