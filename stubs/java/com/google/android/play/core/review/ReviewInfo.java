// Stand-in for Play In-App Review's review info (the Play Store is absent here).
package com.google.android.play.core.review;

public class ReviewInfo {
}
