// The engine's part under Robolectric, for the README's start command: starts the game-server
// stand-in, launches UnityPlayerActivity as the launcher does, then runs a calls file of bridge
// calls as the engine's scripts would, printing each call's return value. UnitySendMessage and
// the server print what reaches them.
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

    private static final String[] PACKAGES = {"com.dravorio.tsum.toy.", "com.dravorio.tsum.toy.adbridge.",
            "com.dravorio.tsum.toy.ads.", "com.dravorio.tsum.toy.analytics.", "com.dravorio.tsum.toy.util."};

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        GameServer server = new GameServer(new File(System.getProperty("server.folder", "stubs/start/server")));
        System.setProperty("server.url", server.url());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(MyApplication.appInstance, UnityPlayerActivity.class);
            ActivityController<UnityPlayerActivity> controller =
                    Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
            System.out.println("started " + controller.get().getLocalClassName());
            settle(1000);
            for (String line : Files.readAllLines(new File(System.getProperty("calls", "stubs/start/example.calls")).toPath())) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split("\\s+");
                if (words[0].equals("pause")) {
                    controller.pause();
                } else if (words[0].equals("resume")) {
                    controller.resume();
                } else if (words[0].equals("wait")) {
                    settle(Long.parseLong(words[1]) * 1000);
                    continue;
                } else {
                    Object result = call(line);
                    System.out.println("= " + (result instanceof int[] ? Arrays.toString((int[]) result) : result));
                    for (Intent started; (started = shadowOf(MyApplication.appInstance).getNextStartedActivity()) != null; ) {
                        Intent chosen = started.getParcelableExtra(Intent.EXTRA_INTENT);
                        System.out.println("started " + (chosen == null ? started : chosen).toUri(0));
                    }
                }
                settle(300);
            }
            System.out.println("engine got: " + UnityPlayer.calls);
        } finally {
            server.stop();
        }
    }

    /** Lets background work finish and the main looper run, advancing its clock with real time. */
    private static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Calls a public static bridge method, "Class.method arg…", the last argument taking the rest of the line. */
    private static Object call(String line) throws Exception {
        String target = line.split("\\s+", 2)[0];
        int dot = target.lastIndexOf('.');
        Class<?> type = findClass(target.substring(0, dot));
        String name = target.substring(dot + 1);
        // Overloads with more parameters first, so "logEvent a 2.5 {..}" is not taken whole by logEvent(String).
        Method[] methods = type.getMethods();
        Arrays.sort(methods, (a, b) -> b.getParameterCount() - a.getParameterCount());
        for (Method method : methods) {
            Class<?>[] params = method.getParameterTypes();
            String[] words = line.split("\\s+", params.length + 1);
            if (method.getName().equals(name) && words.length - 1 == params.length
                    && Arrays.stream(params).allMatch(p -> p.isPrimitive() || p == String.class || p == int[].class)) {
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    args[i] = convert(words[i + 1], params[i]);
                }
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(line);
    }

    private static Class<?> findClass(String simpleName) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(simpleName);
    }

    private static Object convert(String word, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == int[].class) {
            return Arrays.stream(word.split(",")).mapToInt(Integer::parseInt).toArray();
        }
        return word;
    }
}
