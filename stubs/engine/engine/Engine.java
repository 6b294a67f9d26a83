// Stand-in for the game's native engine (not rebuilt). The shadows in this folder take the place
// of its JNI entry points: each records, in order, its name and arguments here, and those that
// return a value answer from the settings a run puts here. The state starts anew whenever the
// application is created.
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Engine {
    private Engine() {}

    /** One call the Java side made into the engine. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            String a = Arrays.deepToString(args);
            return name + "(" + a.substring(1, a.length() - 1) + ")";
        }
    }

    public static final List<Call> calls = new CopyOnWriteArrayList<>();
    public static final Map<String, Object> settings = new ConcurrentHashMap<>();

    public static void reset() {
        calls.clear();
        settings.clear();
    }

    public static void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    /** The calls made so far, each as name(args); only those of the given names, if any. */
    public static List<String> log(String... only) {
        List<String> names = Arrays.asList(only);
        List<String> out = new ArrayList<>();
        for (Call c : calls)
            if (names.isEmpty() || names.contains(c.name))
                out.add(c.toString());
        return out;
    }

    /** The arguments of the last call of that name, or null. */
    public static Object[] last(String name) {
        for (int i = calls.size() - 1; i >= 0; --i)
            if (calls.get(i).name.equals(name))
                return calls.get(i).args;
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T setting(String key, T fallback) {
        Object v = settings.get(key);
        return v == null ? fallback : (T) v;
    }
}
