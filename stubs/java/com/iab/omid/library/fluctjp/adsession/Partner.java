// Stand-in for the OM SDK's integration partner: name and version.
package com.iab.omid.library.fluctjp.adsession;

public class Partner {
    public final String name;
    public final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Accepts a null or empty name or version, which the OM SDK refuses.
     */
    public static Partner createPartner(String name, String version) {
        return new Partner(name, version);
    }
}
