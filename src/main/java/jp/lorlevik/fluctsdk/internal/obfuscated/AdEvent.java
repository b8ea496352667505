package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.net.Uri;

/**
 * A call of the ad through an mraid:// URL, named by the URL's host (a JsAction value, in any
 * case): "mraid://open?url=U" opens U, "mraid://playVideo?url=U" plays the video at U, and
 * "mraid://addEventListener?event=E" registers the ad's listener for the event E.
 */
public abstract class AdEvent {

    /**
     * Returns null for any other host. A missing url or event parameter still gives the event,
     * with a null url or type.
     */
    public static AdEvent parse(Uri uri) {
        // A URL with no host gives null here, and equalsIgnoreCase is false for null, so parse
        // returns null.
        String host = uri.getHost();
        if (JsAction.OPEN.value.equalsIgnoreCase(host)) {
            return new OpenEvent(uri.getQueryParameter("url"));
        } else if (JsAction.PLAY_VIDEO.value.equalsIgnoreCase(host)) {
            return new VideoEvent(uri.getQueryParameter("url"));
        } else if (JsAction.ADD_EVENT_LISTENER.value.equalsIgnoreCase(host)) {
            return new ListenerEvent(ListenerEvent.ListenerType.parse(uri.getQueryParameter("event")));
        }
        return null;
    }

    /**
     * Holds the url parameter shared by open and playVideo; the string is kept as given, and may
     * be null.
     */
    abstract static class UrlEvent extends AdEvent {
        private final String url;

        UrlEvent(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class OpenEvent extends UrlEvent {
        OpenEvent(String url) {
            super(url);
        }
    }

    public static class VideoEvent extends UrlEvent {
        VideoEvent(String url) {
            super(url);
        }
    }

    public static class ListenerEvent extends AdEvent {

        /**
         * The MRAID events an ad can listen to, by their names in the page.
         */
        public enum ListenerType {
            VIEWABLE_CHANGE("viewableChange"),
            EXPOSURE_CHANGE("exposureChange"),
            READY("ready");

            private final String event;

            ListenerType(String event) {
                this.event = event;
            }

            /**
             * Returns null for any other event name, and for null.
             */
            static ListenerType parse(String event) {
                // The match is exact and case-sensitive, unlike the host match in AdEvent.parse.
                // For example, "Ready" gives null.
                for (ListenerType type : values()) {
                    if (type.event.equals(event)) {
                        return type;
                    }
                }
                return null;
            }
        }

        private final ListenerType type;

        ListenerEvent(ListenerType type) {
            this.type = type;
        }

        public ListenerType getType() {
            return type;
        }
    }
}
