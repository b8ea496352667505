// Stand-in for the Google Mobile Ads SDK's mediation type of the same name.
package com.google.android.gms.ads.mediation;

/** One configured ad source of an adapter (type only). */
public class MediationConfiguration {
}
