/*
 * A public mutable static boolean with no accessors or synchronization.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public final class DebugSwitch {
    public static boolean enabled;
}
