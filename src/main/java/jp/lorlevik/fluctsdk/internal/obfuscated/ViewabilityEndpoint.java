/*
 * Reuses all request building from PlacementParams and only fixes the endpoint to a constant HTTPS
 * URL.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import jp.lorlevik.fluctsdk.shared.DlvParamsDataProvider;

public class ViewabilityEndpoint extends PlacementParams {
    public ViewabilityEndpoint(DlvParamsDataProvider deviceInfo) {
        super(deviceInfo);
    }

    @Override
    protected String getEndpointUrl() {
        return "https://sh.adserver.example/sdk/a/vi/";
    }
}
