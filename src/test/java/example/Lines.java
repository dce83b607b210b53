package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** The lines that a test's host prints, read back as JSON. */
public class Lines {
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    /** Waits up to fifteen seconds for the line at this index. */
    public JSONObject await(Host host, int index) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (printed.size() <= index && System.currentTimeMillis() < end) {
            host.run(0);
        }
        // If the line never came, this get throws IndexOutOfBoundsException, so the test fails
        // after the wait.
        return JSON.parseObject(printed.get(index));
    }

    /** Waits for the first line that matches, and takes it and the lines before it out. */
    public JSONObject next(Host host, Predicate<JSONObject> wanted) throws Exception {
        for (int i = 0; ; i++) {
            JSONObject line = await(host, i);
            if (wanted.test(line)) {
                // Removing the matched line and those before it lets the next call start again at
                // index 0.
                printed.subList(0, i + 1).clear();
                return line;
            }
        }
    }
}
