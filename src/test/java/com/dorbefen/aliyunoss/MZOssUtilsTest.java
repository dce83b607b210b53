/*
 * Tests MZOssUtils.checkAuth and getSTSServer against a local OssAuthServer that lists two
 * bucket:package pairs. Each test starts a fresh server and publishes its URL in the oss.authUrl
 * system property. tearDown stops the server and clears the property, so no test sees another's
 * server.
 */
package com.dorbefen.aliyunoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ossauth.OssAuthServer;

public class MZOssUtilsTest {
    private OssAuthServer server;

    @Before
    public void setUp() throws Exception {
        // The two bucket:package entries are the pairs the tests below expect to be accepted.
        server = new OssAuthServer(0, "/sts", "photos:com.example.app", "docs:com.example.app");
        System.setProperty("oss.authUrl", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("oss.authUrl");
    }

    private static JSONObject config(String bucket, String packageName) {
        return new JSONObject().fluentPut("bucket", bucket).fluentPut("packageName", packageName).fluentPut("module", "upload");
    }

    @Test
    public void allowedPairKeepsItsApplicationIdForTheStsUrl() {
        MZOssUtils oss = new MZOssUtils();
        assertTrue(oss.checkAuth("/sts", config("docs", "com.example.app")));
        // After the check passes for the docs pair, the STS URL must be the server URL, the same
        // path and info=app-2.
        assertEquals(server.url() + "/sts?info=app-2", oss.getSTSServer("/sts"));
    }

    @Test
    public void refusedPairUnreachableServerAndForeignBodyGiveFalse() {
        MZOssUtils oss = new MZOssUtils();
        assertFalse(oss.checkAuth("/sts", config("photos", "com.other.app")));
        // No context answers this path: the body is the server's HTML 404 page.
        assertFalse(oss.checkAuth("/elsewhere", config("photos", "com.example.app")));
        // The same allowed pair fails once the server is stopped, so an unreachable server must
        // give false rather than an exception.
        server.stop();
        assertFalse(oss.checkAuth("/sts", config("photos", "com.example.app")));
    }

    @Test
    public void missingKeyIsRefusedWithoutARequest() {
        MZOssUtils oss = new MZOssUtils();
        // A config without packageName, and on the next line one without bucket, must both fail.
        assertFalse(oss.checkAuth("/sts", new JSONObject().fluentPut("bucket", "photos")));
        assertFalse(oss.checkAuth("/sts", new JSONObject().fluentPut("packageName", "com.example.app")));
        // The server's request count stays 0, which shows both configs were refused before any
        // request was sent.
        assertEquals(0, server.requests());
    }
}
