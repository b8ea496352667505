// Stand-in for the Google Mobile Ads SDK's initialization status (type only).
package com.google.android.gms.ads.initialization;

/**
 * An empty class here, whereas the SDK's InitializationStatus is an interface reporting each
 * adapter's status.
 */
public class InitializationStatus {
}
