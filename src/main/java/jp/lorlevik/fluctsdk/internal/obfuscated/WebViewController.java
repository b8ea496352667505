/*
 * Keeps a WebView and its parent container, and turns each child added to or removed from the
 * container into onViewTreeChanged calls on every registered listener. wrap builds the HTML
 * document the page is loaded from. Calls must come in the order attach, prepare, release: prepare
 * reads the parent of the attached view, and release stops the watching and drops both references.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the ad's page in its document and watches the WebView's container once the ad is
 * prepared: from prepare until release, a view added to or removed from the container is a change
 * from outside, and every listener is told of it.
 */
public class WebViewController {

    public interface IViewTreeListener {
        void onViewTreeChanged();
    }

    /**
     * Never cleared, so listeners stay registered across prepare and release, and one that is
     * added twice is called twice.
     */
    private final List<IViewTreeListener> listeners = new ArrayList<>();

    private WebView webView;

    private ViewGroup container;

    /**
     * Any child added or removed counts the same, whichever view it is.
     */
    private final ViewGroup.OnHierarchyChangeListener hierarchyListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            notifyViewTreeChanged();
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            notifyViewTreeChanged();
        }
    };

    public void addListener(IViewTreeListener listener) {
        listeners.add(listener);
    }

    public void attach(WebView webView) {
        this.webView = webView;
    }

    /**
     * Starts watching the container that the attached WebView is in.
     */
    public void prepare() {
        // Needs attach to have run first, with the WebView already inside a ViewGroup. A null
        // webView or a parent that is not a ViewGroup throws here. A ViewGroup holds a single
        // hierarchy change listener, so this replaces any listener the container already had.
        container = (ViewGroup) webView.getParent();
        container.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * Stops watching, so the WebView can then be removed without a report. Does nothing when not
     * prepared.
     */
    public void release() {
        if (container != null) {
            container.setOnHierarchyChangeListener(null);
            container = null;
        }
        // Cleared even when prepare never ran, so attach must run again before the next prepare.
        webView = null;
    }

    /**
     * The page's document: UTF-8, as wide as the device, without margins.
     */
    public String wrap(String html) {
        // html goes between the body tags unchanged, with no escaping.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "</head><body style=\"margin:0\">"
                + html
                + "</body></html>";
    }

    private void notifyViewTreeChanged() {
        // Listeners are called in the order they were added.
        for (IViewTreeListener listener : listeners) {
            listener.onViewTreeChanged();
        }
    }
}
