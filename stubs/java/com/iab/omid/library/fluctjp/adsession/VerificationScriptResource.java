// Stand-in for the OM SDK's verification script resource: vendor, script URL and parameters.
package com.iab.omid.library.fluctjp.adsession;

import java.net.URL;

public class VerificationScriptResource {
    public final String vendorKey;
    public final URL resourceUrl;
    public final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    /**
     * Checks nothing here, while the OM SDK refuses a null URL or an empty vendor key or
     * parameters.
     */
    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey,
            URL resourceUrl, String verificationParameters) {
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }
}
