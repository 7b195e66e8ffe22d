/* Part of the host stand-in: where what players and the console are told goes. */
package host;

import java.util.ArrayList;
import java.util.List;

/** Prints "[who] text" lines and keeps them, so a test can read what came back. */
public final class Transcript {
    private static final List<String> LINES = new ArrayList<>();

    private Transcript() {}

    public static synchronized void print(String who, String text) {
        String line = "[" + who + "] " + text;
        LINES.add(line);
        System.out.println(line);
    }

    /** Every line printed since the last call, then forgets them. */
    public static synchronized List<String> take() {
        List<String> out = new ArrayList<>(LINES);
        LINES.clear();
        return out;
    }
}
