// Stand-in for the OM SDK's video player states.
package com.iab.omid.library.fluctjp.adsession.media;

/**
 * Lacks the OM SDK's MINIMIZED state.
 */
public enum PlayerState {
    NORMAL, EXPANDED, COLLAPSED, FULLSCREEN
}
