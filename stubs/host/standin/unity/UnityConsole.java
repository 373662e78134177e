/*
 * The Unity stand-in's console (Unity is not here): under Robolectric it starts the app with the
 * stand-in server and services (UnityHost), then reads one command a line from the file named by
 * the first argument, or from standard input, and after each prints what reached UnitySendMessage
 * and the log events the server stand-in's collector got, then the top screen (visible views,
 * posted notifications, a pending permission request). Commands:
 *   invoke API JSON (waits for its answer or a screen) | getAccessToken | getAutoLoginStatus
 *   | getVersions | isPopBackStack | sendAction LOG CHARACTER OPTION | setLogSettings JSON
 *   (StoveUnityActivity's statics)
 *   sendMessageToNative JSON   (the Friends plugin)
 *   tap ID | tap notification N | type ID TEXT | back   (the top screen, by view id name, "TEXT" or hint;
 *   taps are a second apart, as a finger's are: a tap waits out the rest of the second)
 *   link URI | push JSON | token TEXT | referrer TEXT | grant | deny | wait SECONDS
 *   | accessory SERVICE ACCESSORY on|off   (what the system delivers)
 *   set SETTING VALUE   (a stand-in setting changed while the app runs)
 *   js ACTION JSON | open URL   (a web page's script calling the JavaScript bridge; the page going to URL)
 *   quit
 * Lines starting with # and blank lines are skipped.
 */
package standin.unity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;

public class UnityConsole {
    private static final String SCRIPT = "unity.console.script";
    private static final String DONE = "unity.console.done";

    public static void main(String[] args) {
        if (args.length > 0 && args[0] != null && args[0].trim().length() > 0) {
            System.setProperty(SCRIPT, args[0].trim()); // read inside the sandbox, which has its own statics
        }
        // UnityPlayer prints each message as it comes; the console prints them after each command.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true) {
            @Override
            public void println(String x) {
                if (x == null || !x.startsWith("UnitySendMessage ")) {
                    super.println(x);
                }
            }
        });
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                if (System.getProperty(DONE) == null) {
                    System.out.println("(the app ended the process)");
                }
            }
        });
        Result result = new JUnitCore().run(Request.aClass(Session.class));
        System.setProperty(DONE, "true");
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The console's loop, run as a Robolectric test so the app runs in Robolectric's Android. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            String script = System.getProperty(SCRIPT);
            boolean echo = script != null || System.console() == null;
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    script != null ? new FileInputStream(script) : System.in, "UTF-8"));
            UnityHost host = new UnityHost();
            int seen = 0;
            host.start();
            seen = report(host, seen);
            String line;
            while (prompt(echo) && (line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                if (echo) {
                    System.out.println("> " + line);
                }
                if (line.equals("quit")) {
                    break;
                }
                try {
                    Object value = host.run(line);
                    if (value != null) {
                        System.out.println("= " + value);
                    }
                } catch (Throwable e) {
                    e.printStackTrace(System.out);
                }
                seen = report(host, seen);
            }
        }

        private static boolean prompt(boolean echo) {
            if (!echo) {
                System.out.print("> ");
                System.out.flush();
            }
            return true;
        }

        private static int report(UnityHost host, int seen) throws Exception {
            List<String> messages = host.messagesSince(seen);
            for (String message : messages) {
                String[] parts = message.split("\\|", 3);
                System.out.println("Unity <- " + parts[0] + "." + parts[1] + ": " + parts[2]);
            }
            for (String body : host.newLogEvents()) { // one event or a batch
                Object sent = new JSONTokener(body).nextValue();
                JSONArray events = sent instanceof JSONArray ? (JSONArray) sent : new JSONArray().put(sent);
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);
                    JSONObject custom = event.optJSONObject("custom_action_info");
                    JSONObject action = custom != null ? custom : event.optJSONObject("action_info");
                    JSONObject character = event.optJSONObject("character_info");
                    System.out.println("log <- " + (action == null ? "" : action.optString("action_type")) + "  character "
                            + (character == null ? "" : character.opt("character_no")) + (custom == null ? "" : "  custom " + custom));
                }
            }
            System.out.print(host.screen());
            System.out.println();
            return seen + messages.size();
        }
    }
}
