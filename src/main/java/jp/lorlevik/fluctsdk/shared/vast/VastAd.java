/*
 * Reads a VAST XML string into one ad with a DOM parser. parse finds the first InLine and its
 * first Linear and picks the first MediaFile whose type is in SupportedMime's list. Only then does
 * it build the ad: the constructor reads impressions, errors and every Verification, and Linear
 * reads the duration, skip offset, tracking and click URLs. The helpers first, text and texts
 * search all descendants by tag name, not just direct children, and trim what they return.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.lorlevik.fluctsdk.shared.SupportedMime;
import jp.lorlevik.fluctsdk.shared.vast.models.VastTime;

/**
 * The inline ad of a VAST response: what the player plays, the URLs it reports to, and the
 * verification scripts that measure it.
 */
public class VastAd {
    public final List<String> impressions;
    /**
     * Reported with the [ERRORCODE] macro when the ad cannot be played.
     */
    public final List<String> errors;
    public final Creative creative;
    /**
     * Filled by the constructor from every Verification element anywhere under the InLine. The
     * AdVerifications form and an extension holding the same tags are therefore both found.
     */
    public final List<Verification> verifications = new ArrayList<>();

    public static class Creative {
        public final Linear linear;

        Creative(Linear linear) {
            this.linear = linear;
        }
    }

    public static class Linear {
        public final VastTime duration;
        /**
         * Null when the video cannot be skipped.
         */
        public final VastTime skipoffset;
        /**
         * URL of the first media file of a type the player supports.
         */
        public final String mediaFile;
        /**
         * Tracking URLs by event name, e.g. "start", "firstQuartile", "complete".
         */
        public final Map<String, List<String>> trackingEvents = new HashMap<>();
        public final String clickThrough;
        public final List<String> clickTrackings;

        Linear(Element linear, String mediaFile) {
            // When there is no Duration, text returns null, and VastTime.parse gets that null
            // together with VAST_LINEAR_UNKNOWN_TIME as its default.
            duration = VastTime.parse(text(linear, "Duration"), VastTime.VAST_LINEAR_UNKNOWN_TIME);
            String skip = linear.getAttribute("skipoffset");
            // getAttribute returns an empty string for a missing attribute, so an empty string
            // means the ad cannot be skipped. The parsed duration is passed in so that an offset
            // such as "25%" is taken of it.
            skipoffset = skip.isEmpty() ? null : VastTime.parse(skip, VastTime.VAST_LINEAR_UNKNOWN_TIME, duration);
            this.mediaFile = mediaFile;
            NodeList tracking = linear.getElementsByTagName("Tracking");
            for (int i = 0; i < tracking.getLength(); i++) {
                Element event = (Element) tracking.item(i);
                // Groups URLs by event name and keeps document order inside each group. A Tracking
                // with no event attribute goes under the empty-string key.
                if (!trackingEvents.containsKey(event.getAttribute("event"))) {
                    trackingEvents.put(event.getAttribute("event"), new ArrayList<String>());
                }
                trackingEvents.get(event.getAttribute("event")).add(event.getTextContent().trim());
            }
            // clickThrough is null when there is no ClickThrough. clickTrackings is an empty list,
            // never null, when there are none.
            clickThrough = text(linear, "ClickThrough");
            clickTrackings = texts(linear, "ClickTracking");
        }
    }

    /**
     * One verification vendor's script (VAST 4.1 AdVerifications, or the VAST 3 extension of the
     * same form) and its verificationNotExecuted tracking URLs.
     */
    public static class Verification {
        public final String vendor;
        /**
         * Null when the verification names no JavaScript resource.
         */
        public final String scriptUrl;
        public final String apiFramework;
        public final String parameters;
        public final List<String> notExecutedUrls = new ArrayList<>();

        Verification(Element verification) {
            vendor = verification.getAttribute("vendor");
            // Only the first JavaScriptResource is read, and apiFramework comes from that same
            // element.
            Element script = first(verification, "JavaScriptResource");
            scriptUrl = script == null ? null : script.getTextContent().trim();
            apiFramework = script == null ? null : script.getAttribute("apiFramework");
            parameters = text(verification, "VerificationParameters");
            NodeList tracking = verification.getElementsByTagName("Tracking");
            for (int i = 0; i < tracking.getLength(); i++) {
                Element event = (Element) tracking.item(i);
                // Tracking events of any other kind under the verification are ignored.
                if ("verificationNotExecuted".equals(event.getAttribute("event"))) {
                    notExecutedUrls.add(event.getTextContent().trim());
                }
            }
        }
    }

    private VastAd(Element inLine, Linear linear) {
        impressions = texts(inLine, "Impression");
        errors = texts(inLine, "Error");
        creative = new Creative(linear);
        // Every Verification is kept in document order, including ones without a
        // JavaScriptResource, whose scriptUrl is null.
        NodeList verifications = inLine.getElementsByTagName("Verification");
        for (int i = 0; i < verifications.getLength(); i++) {
            this.verifications.add(new Verification((Element) verifications.item(i)));
        }
    }

    /**
     * Reads the first inline ad with a linear creative and a playable media file.
     *
     * @throws Exception for text that is no XML, or a response without such an ad
     */
    public static VastAd parse(String xml) throws Exception {
        // Text that is not XML makes the parser throw here, before any VAST check.
        Element vast = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        Element inLine = first(vast, "InLine");
        // Only the first InLine and its first Linear are tried. A response with no InLine, or an
        // InLine whose first Linear is absent, gets the IllegalArgumentException below.
        Element linear = inLine == null ? null : first(inLine, "Linear");
        if (linear == null) {
            throw new IllegalArgumentException("no inline linear ad");
        }
        // The supported types are split on commas, so a list "a,b" gives two entries. A media type
        // must equal one entry exactly, and a space after a comma would stay part of the next
        // entry.
        List<String> supported = Arrays.asList(SupportedMime.getDlvParam().split(","));
        NodeList mediaFiles = linear.getElementsByTagName("MediaFile");
        for (int i = 0; i < mediaFiles.getLength(); i++) {
            Element mediaFile = (Element) mediaFiles.item(i);
            // Media files are tried in document order and the first match wins. If none match,
            // parse fails even though an InLine exists.
            if (supported.contains(mediaFile.getAttribute("type"))) {
                return new VastAd(inLine, new Linear(linear, mediaFile.getTextContent().trim()));
            }
        }
        throw new IllegalArgumentException("no playable media file");
    }

    private static Element first(Element parent, String tag) {
        NodeList found = parent.getElementsByTagName(tag);
        // Searches all descendants, so a tag nested deeper, for example inside an extension, can
        // come first.
        return found.getLength() == 0 ? null : (Element) found.item(0);
    }

    private static String text(Element parent, String tag) {
        Element element = first(parent, tag);
        return element == null ? null : element.getTextContent().trim();
    }

    private static List<String> texts(Element parent, String tag) {
        List<String> texts = new ArrayList<>();
        NodeList found = parent.getElementsByTagName(tag);
        for (int i = 0; i < found.getLength(); i++) {
            // Keeps document order and returns an empty list, never null, when no tag matches.
            texts.add(found.item(i).getTextContent().trim());
        }
        return texts;
    }
}
