/*
 * Drives the image plugin through a Host under Robolectric. setUp registers ImageModule as "image"
 * and writes a 40 x 20 PNG whose colour regions let each test find where pixels land after a flip,
 * rotation or crop. The call helper sends one JSON parameter object, fills in a default outPath,
 * and reads the data of the printed line at index 0. Any test that calls twice therefore clears
 * lines.printed first. Results are checked by decoding the written file and sampling pixels with a
 * per-channel tolerance; failures are checked by the message text and by the absence of a result
 * key.
 */
package com.example.uniplugin_alicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import example.Host;
import example.Lines;

@RunWith(RobolectricTestRunner.class)
public class ImageModuleTest {
    /**
     * Holds the source PNG, the text file and the default out folder; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Lines lines = new Lines();
    private Host host;
    private String source;

    @Before
    public void setUp() throws Exception {
        host = new Host(lines.printed::add);
        host.create("image", ImageModule.class.getName());
        // 40 x 20: red left half, blue right half, with a green bottom-left quarter.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, x < 20 ? (y < 10 ? Color.RED : Color.GREEN) : Color.BLUE);
            }
        }
        File file = folder.newFile("in.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the source keeps its exact colours and only the plugin's output
            // needs the tolerance in assertNear.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        source = file.getPath();
    }

    private JSONObject call(String method, JSONObject param) throws Exception {
        // putIfAbsent keeps an outPath the test set itself, which the failure test uses to point
        // at a plain file.
        param.putIfAbsent("outPath", folder.getRoot().getPath() + "/out");
        host.call("image", method, new JSONArray().fluentAdd(param));
        // Index 0 is the first line printed since the last clear, which is why tests clear before
        // each further call.
        return lines.await(host, 0).getJSONObject("data");
    }

    /**
     * Allows each colour channel to be off by up to 40 of 255. That absorbs re-encoding, such as
     * the JPEG files the mirror test writes, while red, green and blue stay far apart.
     */
    private static void assertNear(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 40);
        assertEquals(Color.green(expected), Color.green(actual), 40);
        assertEquals(Color.blue(expected), Color.blue(actual), 40);
    }

    @Test
    public void mirrorFlipsAndRotatesIntoJpeg() throws Exception {
        JSONObject data = call("getMirrorImage", new JSONObject()
                .fluentPut("url", source).fluentPut("horizontalFlip", true).fluentPut("fileName", "m.jpg"));
        assertEquals("翻转图片成功", data.getString("message"));
        Bitmap out = BitmapFactory.decodeFile(data.getString("result"));
        assertEquals(40, out.getWidth());
        // After a horizontal flip, output (5,5) comes from source (34,5) in the blue half, and
        // (35,15) comes from (4,15) in the green quarter.
        assertNear(Color.BLUE, out.getPixel(5, 5));
        assertNear(Color.GREEN, out.getPixel(35, 15));

        lines.printed.clear();
        data = call("getMirrorImage", new JSONObject().fluentPut("url", source)
                .fluentPut("verticalFlip", true).fluentPut("angle", 90).fluentPut("fileName", "r.jpg"));
        out = BitmapFactory.decodeFile(data.getString("result"));
        // A 90-degree turn swaps the sides, so the 40 x 20 source becomes 20 wide and 40 high.
        assertEquals(20, out.getWidth());
        assertEquals(40, out.getHeight());
        // Flipped upside down, then turned clockwise: red at the top left, green at the top right.
        assertNear(Color.RED, out.getPixel(5, 5));
        assertNear(Color.GREEN, out.getPixel(15, 5));
        // The blue right half of the source ends up along the bottom after the turn.
        assertNear(Color.BLUE, out.getPixel(10, 35));
    }

    @Test
    public void cropCutsByFractions() throws Exception {
        JSONObject data = call("getCropImage", new JSONObject().fluentPut("url", source)
                .fluentPut("xs", 0.25).fluentPut("ys", 0.5).fluentPut("xe", 0.75).fluentPut("ye", 1));
        assertEquals("裁剪图片成功", data.getString("message"));
        Bitmap out = BitmapFactory.decodeFile(data.getString("result"));
        // The fractions scale by the source size: x runs from 0.25 * 40 = 10 to 0.75 * 40 = 30,
        // and y from 0.5 * 20 = 10 to 20, giving 20 x 10.
        assertEquals(20, out.getWidth());
        assertEquals(10, out.getHeight());
        // Output (3,5) maps to source (13,15) in the green quarter, and (16,5) maps to (26,15) in
        // the blue half.
        assertNear(Color.GREEN, out.getPixel(3, 5));
        assertNear(Color.BLUE, out.getPixel(16, 5));
    }

    @Test
    public void cropOutsideTheImageFails() throws Exception {
        // An xe of 1.5 reaches 60 pixels on a 40-wide source, past the edge, so the crop fails and
        // no result path is given.
        JSONObject data = call("getCropImage", new JSONObject().fluentPut("url", source)
                .fluentPut("xs", 0.5).fluentPut("xe", 1.5).fluentPut("ye", 1));
        assertEquals("裁剪图片失败", data.getString("message"));
        assertFalse(data.containsKey("result"));
    }

    @Test
    public void aPathThatIsNoImageOrAnOutPathThatIsAFileFails() throws Exception {
        String text = folder.newFile("notes.txt").getPath();
        String[][] cases = {{"getMirrorImage", "翻转图片失败"}, {"getCropImage", "裁剪图片失败"}};
        for (String[] c : cases) {
            lines.printed.clear();
            // xe and ye of 1 keep the crop bounds valid, so each failure here comes from the path
            // and not from the fractions.
            JSONObject data = call(c[0], new JSONObject().fluentPut("url", text).fluentPut("xe", 1).fluentPut("ye", 1));
            assertEquals(c[1], data.getString("message"));
            assertFalse(data.containsKey("result"));

            // A real image, but its folder can't be made where a file stands.
            lines.printed.clear();
            data = call(c[0], new JSONObject().fluentPut("url", source).fluentPut("outPath", text)
                    .fluentPut("xe", 1).fluentPut("ye", 1));
            assertEquals(c[1], data.getString("message"));
            assertFalse(data.containsKey("result"));
        }
    }

    @Test
    public void emptyUrlIsRefused() throws Exception {
        for (String method : new String[]{"getMirrorImage", "getCropImage"}) {
            lines.printed.clear();
            // Only url is sent, and it is empty; both methods answer with the same refusal
            // message.
            JSONObject data = call(method, new JSONObject().fluentPut("url", ""));
            assertEquals("图片地址不能为空", data.getString("message"));
        }
    }
}
