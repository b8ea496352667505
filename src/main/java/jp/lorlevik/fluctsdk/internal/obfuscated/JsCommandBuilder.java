/*
 * Builds JavaScript statements, as strings, that call methods on window.mraidbridge in a web view
 * page. They push position, sizes, placement, environment, state, viewability and the ad request
 * into the MRAID bridge. Each method only concatenates its arguments into the call text, and
 * nothing is sent or run here. Only setScreenSize uses the dp converter, because it receives raw
 * pixels.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import jp.lorlevik.fluctsdk.shared.viewability.DisplayDimension;

public class JsCommandBuilder {

    private final DpConverter converter;

    public JsCommandBuilder(DpConverter converter) {
        this.converter = converter;
    }

    /**
     * Writes x and y as the last two of four arguments, after two fixed zeros, using float
     * formatting; x=10 and y=20 give setCurrentPosition(0,0,10.0,20.0);.
     */
    public String setCurrentPosition(float x, float y) {
        return "window.mraidbridge.setCurrentPosition(0,0,"
                + x
                + ","
                + y
                + ");"
                ;
    }

    public String setDefaultPosition(float x, float y) {
        return "window.mraidbridge.setDefaultPosition(0,0,"
                + x
                + ","
                + y
                + ");"
                ;
    }

    /**
     * Floats use Java's default formatting, so 320f and 50f give "setMaxSize(320.0, 50.0)".
     */
    public String setMaxSize(float width, float height) {
        return "window.mraidbridge.setMaxSize("
                + width
                + ", "
                + height
                + ");"
                ;
    }

    /**
     * Width and height are in dp and written as given, like setMaxSize, but as whole numbers:
     * 320 and 50 give "setSize(320, 50)".
     */
    public String setSize(int width, int height) {
        return "window.mraidbridge.setSize("
                + width
                + ", "
                + height
                + ");"
                ;
    }

    /**
     * Takes integers, so there is no decimal part: 300 and 250 give setMinSize(300, 250).
     */
    public String setMinSize(int width, int height) {
        return "window.mraidbridge.setMinSize("
                + width
                + ", "
                + height
                + ");"
                ;
    }

    /**
     * Puts the placement text inside single quotes exactly as given, with no escaping.
     */
    public String setPlacement(String placement) {
        return "window.mraidbridge.setPlacement('"
                + placement
                + "');"
                ;
    }

    /**
     * Asks the page to send the ad request. Strings are wrapped in single quotes as in setEnv,
     * and debugEnabled is written as the JS literal true or false.
     */
    public String loadAd(
            String requestUrl,
            String userAgent,
            String locale,
            String extras,
            boolean debugEnabled
    ) {
        return "window.mraidbridge.loadAd("
                + "'" + requestUrl + "'"
                + ","
                + "'" + userAgent + "'"
                + ","
                + "'" + locale + "'"
                + ","
                + "'" + extras + "'"
                + ","
                + (debugEnabled ? "true" : "false")
                + ");"
                ;
    }

    public String notifyReadyEvent() {
        return "window.mraidbridge.notifyReadyEvent();";
    }

    public String setState(String state) {
        return "window.mraidbridge.setState('"
                + state
                + "');"
                ;
    }

    /**
     * Writes the two booleans as JS literals in order, debugEnabled then nonStrict, e.g.
     * setEnv('a','b','c',false,true);.
     */
    public String setEnv(
            String placementType,
            String version,
            String platform,
            boolean debugEnabled,
            boolean nonStrict
    ) {
        return "window.mraidbridge.setEnv("
                + "'" + placementType + "'"
                + ","
                + "'" + version + "'"
                + ","
                + "'" + platform + "'"
                + ","
                + (debugEnabled ? "true" : "false")
                + ","
                + (nonStrict ? "true" : "false")
                + ");"
                ;
    }

    public String nativeCallComplete(String command) {
        return "window.mraidbridge.nativeCallComplete("
                + "'" + command + "'"
                + ");"
                ;
    }

    /**
     * Converts each pixel dimension through the dp converter before writing it, with the values
     * separated by a comma and no space.
     */
    public String setScreenSize(DisplayDimension displayDimension) {
        return "window.mraidbridge.setScreenSize(" +
                converter.convertToDp(displayDimension.widthPixels) + "," +
                converter.convertToDp(displayDimension.heightPixels) +
                ");";
    }

    public String setExposure(int viewability) {
        // Accepts only 0 through 100 inclusive; 101 or -1 throws before any string is built.
        if (viewability < 0 || viewability > 100) {
            throw new IllegalArgumentException("Invalid viewability value detected.");
        }

        return "window.mraidbridge.setExposure(" + viewability + ");";
    }

    public String setIsViewable(boolean isViewable) {
        return "window.mraidbridge.setIsViewable(" + (isViewable ? "true" : "false") + ");";
    }
}
