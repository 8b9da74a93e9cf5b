/*
 * The start: stand-in for Android launching the game and for the game's Lua scripts. It starts the
 * host (Host.start: AppActivity created, started and resumed), then plays a text file of Lua's
 * calls, one a line: `<class> <method> [arg ...]`. Run by stubs/start with the call file in the
 * property start.calls and an optional settings file (Java properties) in start.settings.
 */
package standin;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        String settings = System.getProperty("start.settings", "");
        if (!settings.isEmpty()) {
            Properties properties = new Properties();
            try (Reader reader = new FileReader(settings)) {
                properties.load(reader);
            }
            System.getProperties().putAll(properties);
        }
        ShadowLog.stream = System.out;
        Host.start();
        play(Files.readAllLines(Paths.get(System.getProperty("start.calls"))));
    }

    /** Plays each call line as Lua makes it, letting the app settle after each. */
    public static void play(List<String> lines) {
        for (String line : lines) {
            List<String> words = split(line.trim());
            if (words.size() < 2 || words.get(0).startsWith("--")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                Object result = call(words.get(0).replace('/', '.'), words.get(1), words.subList(2, words.size()));
                if (result != null) {
                    System.out.println("= " + result);
                }
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            Host.settle();
        }
    }

    private static Object call(String className, String name, List<String> args) throws Exception {
        for (Method method : Class.forName(className).getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < values.length; i++) {
                    String arg = args.get(i);
                    values[i] = types[i] == int.class ? Integer.valueOf(arg)
                            : types[i] == boolean.class ? Boolean.valueOf(arg) : arg;
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(className + "." + name + " with " + args.size() + " arguments");
    }

    /** Splits on spaces; an argument with spaces is in double quotes, and "" is an empty string. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (line.charAt(i) == ' ') {
                i++;
            } else if (line.charAt(i) == '"') {
                int end = line.indexOf('"', i + 1);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }
}
