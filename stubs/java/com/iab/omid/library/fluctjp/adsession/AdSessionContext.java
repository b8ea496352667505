// Stand-in for the OM SDK's native ad session context: it keeps the partner, the OM script and
// the verification scripts the session runs.
package com.iab.omid.library.fluctjp.adsession;

import java.util.List;

public class AdSessionContext {
    public final Partner partner;
    public final String omidJsScriptContent;
    public final List<VerificationScriptResource> verificationScriptResources;

    private AdSessionContext(Partner partner, String omidJsScriptContent, List<VerificationScriptResource> resources) {
        this.partner = partner;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = resources;
    }

    /**
     * contentUrl and customReferenceData are dropped here, though the OM SDK's context keeps them.
     */
    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl,
            String customReferenceData) {
        return new AdSessionContext(partner, omidJsScriptContent, verificationScriptResources);
    }
}
