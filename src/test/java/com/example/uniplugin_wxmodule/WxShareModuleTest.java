/*
 * Exercises the WeChat share module through a Host that creates it under the name "wx" and calls
 * its methods with one JSON parameter. Each callback is printed as a line that Lines reads back by
 * index. share() records how many lines were printed before its call and waits for the next one,
 * so calls must be made one at a time. received() reads what reached WeChat through WeChatApp from
 * the activities the host started. The tests cover key and registration errors, scenes, copying
 * files into shareData as content URIs, plain paths below the file provider level, and mini
 * programs.
 */
package com.example.uniplugin_wxmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import java.util.Arrays;
import java.util.List;

import example.Host;
import example.Lines;
import wechat.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class WxShareModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Lines lines = new Lines();
    private Host host;
    private String picture;

    @Before
    public void setUp() throws Exception {
        // The host prints each callback into lines.printed, which is where share() and Lines.await
        // read results by index.
        host = new Host(lines.printed::add);
        host.create("wx", WxShareModule.class.getName());
        // WeChatApp.queries is static, so entries from earlier tests are cleared here; the mini
        // program test reads queries.get(0).
        WeChatApp.queries.clear();
        // A 64-byte file of zeros, removed with the temporary folder after each test; the web
        // share expects thumbBytes to equal this size.
        picture = file("pic.png", 64);
    }

    private String file(String name, int size) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    /** Calls a share with the app's key and returns the callback's data. */
    private JSONObject share(String method, Object... keyValues) throws Exception {
        // Later pairs replace this key, so share("shareText", "wxKey", "") sends an empty key.
        // keyValues alternate key and value, and an odd count throws
        // ArrayIndexOutOfBoundsException at keyValues[i + 1].
        JSONObject param = new JSONObject().fluentPut("wxKey", "wx123");
        for (int i = 0; i < keyValues.length; i += 2) {
            param.put((String) keyValues[i], keyValues[i + 1]);
        }
        // The count before the call is the index of the line this call prints, so await skips
        // lines from earlier calls.
        int index = lines.printed.size();
        host.call("wx", method, new JSONArray().fluentAdd(param));
        return lines.await(host, index).getJSONObject("data");
    }

    private JSONObject received() throws Exception {
        host.run(0);
        List<JSONObject> messages = WeChatApp.received(host.startedActivities);
        // Each successful share in these tests is followed by exactly one read, which expects
        // exactly one message.
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    @Test
    public void keyAndRegistrationErrorsThenTheCachedApi() throws Exception {
        // An empty key is rejected with its own message, before any registration is tried.
        assertEquals("微信KEY值不能为空", share("shareText", "wxKey", "").getString("message"));
        // WeChat is not installed yet in this test, so registering the app key fails.
        assertEquals("注册微信APP失败", share("shareText", "text", "hi").getString("message"));
        // The api stays cached: no second registration, and the send itself fails without WeChat.
        assertFalse(share("shareText", "wxKey", "", "text", "hi").getBooleanValue("result"));
    }

    @Test
    public void textAndWebReachWeChatInTheirScene() throws Exception {
        // Installing at FILE_PROVIDER_LEVEL lets sends succeed, and shared files become content
        // URIs.
        WeChatApp.install(host.activity, WeChatApp.FILE_PROVIDER_LEVEL);
        // Share type 2 is expected to arrive as scene 2.
        assertTrue(share("shareText", "text", "hello", "type", 2).getBooleanValue("result"));
        JSONObject text = received();
        assertEquals(2, text.getIntValue("scene"));
        assertEquals("hello", text.getJSONObject("object").getString("text"));

        // Type 5 is expected to arrive as scene 0, as the assertion below shows, while type 2
        // above kept 2.
        share("shareWeb", "url", "https://example.com", "title", "T", "description", "D",
                "thumbUrl", picture, "type", 5);
        JSONObject web = received();
        assertEquals(0, web.getIntValue("scene"));
        assertEquals("T", web.getString("title"));
        assertEquals("D", web.getString("description"));
        assertEquals(64, web.getIntValue("thumbBytes"));
        assertEquals("https://example.com", web.getJSONObject("object").getString("webpageUrl"));
    }

    @Test
    public void filesAreCopiedIntoShareDataAndSharedAsContentUris() throws Exception {
        WeChatApp.install(host.activity, WeChatApp.FILE_PROVIDER_LEVEL);
        File shareData = new File(host.activity.getExternalFilesDir(null), "shareData");
        // Expected URI prefix: the package's fileprovider authority followed by the shareData
        // folder.
        String authority = "content://" + host.activity.getPackageName() + ".fileprovider/shareData/";

        share("shareImage", "url", picture);
        assertEquals(authority + "pic.png", received().getJSONObject("object").getString("imagePath"));
        // fileName sets the name of the copy, so v.mp4 is shared as clip.mp4.
        share("shareVideo", "url", file("v.mp4", 10), "fileName", "clip.mp4");
        assertEquals(authority + "clip.mp4", received().getJSONObject("object").getString("videoUrl"));
        // The source is copied, not moved, so the picture remains after sharing.
        assertTrue(new File(picture).exists());

        share("shareFile", "url", file("doc.pdf", 5), "title", "doc");
        assertEquals(authority + "doc.pdf", received().getJSONObject("object").getString("filePath"));
        // shareFile clears shareData first.
        assertEquals(Arrays.asList("doc.pdf"), Arrays.asList(shareData.list()));
        // A source that is gone shares nothing, not the earlier file of that name.
        assertEquals("分享文件路径为空", share("shareVideo", "url", folder.getRoot() + "/gone/doc.pdf").getString("message"));

        // A fileName containing ".." is refused with the empty-path message, and the next line
        // checks that nothing was written beside shareData.
        assertEquals("分享文件路径为空", share("shareImage", "url", picture, "fileName", "../out.png").getString("message"));
        assertFalse(new File(shareData.getParentFile(), "out.png").exists());
    }

    @Test
    public void belowTheFileProviderLevelThePlainPathIsShared() throws Exception {
        // One level below FILE_PROVIDER_LEVEL, the source path is shared as given, with no copy
        // made.
        WeChatApp.install(host.activity, WeChatApp.FILE_PROVIDER_LEVEL - 1);
        share("shareImage", "url", picture);
        assertEquals(picture, received().getJSONObject("object").getString("imagePath"));
        // A missing source gives the empty-path message on this path as well.
        assertEquals("分享文件路径为空", share("shareFile", "url", picture + ".gone").getString("message"));
    }

    @Test
    public void miniProgramShareAndLaunch() throws Exception {
        WeChatApp.install(host.activity, WeChatApp.FILE_PROVIDER_LEVEL);
        // The SDK refuses a mini program share without a thumbnail.
        assertFalse(share("shareMiniProgram", "userName", "gh_1", "webUrl", "https://e.x").getBooleanValue("result"));
        // With a thumbnail the share succeeds. Here type 1 is expected to give scene 0, and "@app"
        // is appended to the user name.
        assertTrue(share("shareMiniProgram", "userName", "gh_1", "path", "/p", "webUrl", "https://e.x",
                "miniType", 2, "thumbUrl", picture, "type", 1).getBooleanValue("result"));
        JSONObject mini = received();
        assertEquals(0, mini.getIntValue("scene"));
        assertEquals("gh_1@app", mini.getJSONObject("object").getString("userName"));
        assertEquals(2, mini.getJSONObject("object").getIntValue("miniprogramType"));

        // Cleared again so that index 0 holds this launch's query, not one made by the share
        // above.
        WeChatApp.queries.clear();
        assertTrue(share("jumpToMINIProgram", "userName", "gh_1", "path", "/p", "miniType", 1).getBooleanValue("result"));
        // The launch query carries the app key, the user name, the path and the mini type as text,
        // in that order.
        assertEquals(Arrays.asList("wx123", "gh_1", "/p", "1", ""), WeChatApp.queries.get(0));
    }
}
