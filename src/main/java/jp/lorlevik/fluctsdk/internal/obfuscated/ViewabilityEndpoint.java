package jp.lorlevik.fluctsdk.internal.obfuscated;

public class ViewabilityEndpoint extends EndpointBase {
    public ViewabilityEndpoint(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    /**
     * Fixed URL that is the same for every instance.
     */
    @Override
    protected String getEndpointUrl() {
        return "https://sh.adserver.example/sdk/a/vi/";
    }
}
