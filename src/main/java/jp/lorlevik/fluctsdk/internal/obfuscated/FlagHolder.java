/*
 * Lazily created single instance that holds one boolean, which starts as true and is changed
 * through setEnabled.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class FlagHolder {

    private static FlagHolder instance = null;

    public static FlagHolder getInstance() {
        if (instance == null) {
            instance = new FlagHolder();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled = true;
}
