/*
 * Runs as a single JUnit test under Robolectric, started from main, reading a JSON array of step
 * objects from the file named by the steps property. Each step goes to one Host method, chosen by
 * the first of its keys that matches. Then time runs for the step's wait. After that the screen
 * texts, the messages WeChatApp.received finds among the started activities, and the queued
 * WeChatApp.queries are printed, each as one JSON line.
 */
package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The example: runs a JSON file of steps (system property `steps`) against the plug-ins under
 * Robolectric, and prints each callback, event, return value and exception as one JSON line.
 */
@RunWith(RobolectricTestRunner.class)
public class UniHost {

    public static void main(String[] args) {
        // Failures' stack traces go to standard error, and the exit code is 1 if any check failed.
        Result result = new JUnitCore().run(UniHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The whole file is read as UTF-8; if the steps property is not set, Paths.get throws and
        // the test fails.
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("steps"))), StandardCharsets.UTF_8);
        Host host = new Host(System.out::println);
        for (Object item : JSON.parseArray(text)) {
            JSONObject step = (JSONObject) item;
            String id = step.getString("id");
            try {
                // Keys are checked in this order and only the first one present acts, so a step
                // with both create and call only creates; a step with none of them just waits.
                if (step.containsKey("create")) {
                    host.create(id, step.getString("create"));
                } else if (step.containsKey("prop")) {
                    host.prop(id, step.getString("prop"), step.get("value"));
                } else if (step.containsKey("call")) {
                    JSONArray args = step.getJSONArray("args");
                    // A missing args becomes an empty array, which matches only methods whose
                    // parameters are all callbacks.
                    host.call(id, step.getString("call"), args == null ? new JSONArray() : args);
                } else if (step.containsKey("lifecycle")) {
                    host.lifecycle(step.getString("lifecycle"));
                } else if (step.containsKey("grant")) {
                    host.grant(step.getJSONArray("grant").toArray(new String[0]));
                } else if (step.containsKey("answer")) {
                    host.answer(step.getBooleanValue("answer"));
                } else if (step.containsKey("gps")) {
                    JSONObject fix = step.getJSONObject("gps");
                    host.gps(fix.getDoubleValue("latitude"), fix.getDoubleValue("longitude"), fix.getDoubleValue("altitude"));
                } else if (step.containsKey("bindable")) {
                    host.bindable(step.getString("bindable"));
                } else if (step.containsKey("cameras")) {
                    host.cameras(step.getJSONArray("cameras").toArray(new String[0]));
                } else if (step.containsKey("media")) {
                    JSONObject media = step.getJSONObject("media");
                    host.media(media.getString("url"), media.getIntValue("duration"), media.getIntValue("width"),
                            media.getIntValue("height"), media.getIntValue("bufferAt"),
                            media.getIntValue("bufferFor"), media.containsKey("infoAt") ? media.getIntValue("infoAt") : -1,
                            media.getBooleanValue("fails"));
                } else if (step.containsKey("frame")) {
                    JSONObject frame = step.getJSONObject("frame");
                    host.frame(frame.getIntValue("brightness"), frame.getBooleanValue("face"));
                } else if (step.containsKey("volume")) {
                    host.volume(step.getIntValue("volume"));
                } else if (step.containsKey("screen")) {
                    screen(host, step.getString("screen"));
                } else if (step.containsKey("wechat")) {
                    wechat.WeChatApp.install(host.activity, step.getIntValue("wechat"));
                }
            } catch (java.lang.reflect.InvocationTargetException e) {
                // Already printed as an error line; the next step runs.
            }
            // Runs even after a failed call; a missing wait is 0, which still gives one pass of
            // run.
            host.run(step.getLongValue("wait"));
            // Screen texts are printed only after steps that can change the started screen, and
            // only once a screen exists.
            if (host.screen != null && (step.containsKey("frame") || step.containsKey("screen") || step.containsKey("volume"))) {
                System.out.println(new JSONObject(true).fluentPut("screen", host.screenTexts()));
            }
            for (JSONObject message : wechat.WeChatApp.received(host.startedActivities)) {
                System.out.println(new JSONObject(true).fluentPut("wechatReceived", message));
            }
            // queries is drained from the front, so the questions print in the order they were
            // asked.
            while (!wechat.WeChatApp.queries.isEmpty()) {
                System.out.println(new JSONObject(true).fluentPut("wechatAsked", wechat.WeChatApp.queries.remove(0)));
            }
        }
    }

    /** Drives the screen that a plug-in started: pause, resume, or a click on a view by id name. */
    private static void screen(Host host, String action) {
        // Needs a screen started by an earlier step. Any action other than pause or resume must be
        // click: followed by an id name, such as click:ok, which is looked up in the screen's
        // package resources.
        android.app.Activity screen = host.screen.get();
        if (action.equals("pause")) {
            host.screen.pause();
        } else if (action.equals("resume")) {
            host.screen.resume();
        } else {
            int id = screen.getResources().getIdentifier(action.substring("click:".length()), "id", screen.getPackageName());
            screen.findViewById(id).performClick();
        }
    }
}
