/*
 * Checks the permission plugin registered as "perm". Its three check methods return 0 or -1
 * straight from host.call. Its three request methods each ask for one permission under a fixed
 * request code and answer through a callback named after the method. The host's answer feeds
 * onRequestPermissionsResult, and each request adds one printed line, so the line at index n
 * belongs to the nth request.
 */
package com.example.uniplugin_alicamera;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import example.Host;
import example.Lines;

@RunWith(RobolectricTestRunner.class)
public class PermissionModuleTest {
    private final Lines lines = new Lines();
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(lines.printed::add);
        host.create("perm", PermissionModule.class.getName());
    }

    @Test
    public void checksReportGrantedAsZeroElseMinusOne() throws Exception {
        String[] checks = {"cameraAuthorizedCode", "audioAuthorizedCode", "photoAuthorizedCode"};
        for (String check : checks) {
            assertEquals(-1, host.call("perm", check, new JSONArray()));
        }
        // Photo access follows WRITE_EXTERNAL_STORAGE: granting it is what turns
        // photoAuthorizedCode to 0.
        host.grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String check : checks) {
            assertEquals(0, host.call("perm", check, new JSONArray()));
        }
    }

    @Test
    public void requestsAskWithTheirCodesAndAnswerTheirCallback() throws Exception {
        String[][] requests = {
                {"requestCameraAuthorized", Manifest.permission.CAMERA, "1000"},
                {"requestAudioAuthorized", Manifest.permission.RECORD_AUDIO, "1001"},
                {"requestPhotoAuthorized", Manifest.permission.WRITE_EXTERNAL_STORAGE, "1002"}};
        int index = 0;
        for (String[] request : requests) {
            host.call("perm", request[0], new JSONArray());
            // Codes run 1000, 1001 and 1002 for camera, audio and photo, in the order of the
            // table.
            assertEquals(Integer.parseInt(request[2]),
                    Shadows.shadowOf(host.activity).getLastRequestedPermission().requestCode);
            assertEquals(request[1],
                    Shadows.shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
            // Only the audio request (index 1) is denied, so both the 0 and the -1 answers are
            // checked.
            boolean granted = index != 1;
            host.answer(granted);
            assertEquals("perm." + request[0], lines.await(host, index).getString("callback"));
            assertEquals(granted ? 0 : -1, lines.await(host, index).getIntValue("data"));
            index++;
        }
        // A cancelled request delivers no results: denied.
        host.call("perm", "requestCameraAuthorized", new JSONArray());
        ((PermissionModule) host.plugin("perm")).onRequestPermissionsResult(1000, new String[0], new int[0]);
        // Request code 1000 with empty arrays counts as denied, and its answer is the fourth line,
        // at index 3.
        assertEquals(-1, lines.await(host, index).getIntValue("data"));
    }
}
