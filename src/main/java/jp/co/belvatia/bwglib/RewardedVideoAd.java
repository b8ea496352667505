/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package jp.co.belvatia.bwglib;

public class RewardedVideoAd {
}
