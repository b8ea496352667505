// Stand-in for the game's native library (its C++ side is not part of this project): what the Java
// side hands to native code, one line per call, in the order it arrived. The shadows in this
// package write it; tests and the start example read it.
package gamenative;

import java.util.ArrayList;
import java.util.List;

public final class GameInbox {
    public static final List<String> calls = new ArrayList<>();
    /** what each native call received, in the same order as calls */
    public static final List<Object[]> arguments = new ArrayList<>();
    /** the value getOnAdImpressionCode answers with */
    public static final int ON_AD_IMPRESSION = 1;

    private GameInbox() {
    }

    static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(line.append(')').toString());
        arguments.add(args);
    }

    public static void clear() {
        calls.clear();
        arguments.clear();
    }
}
