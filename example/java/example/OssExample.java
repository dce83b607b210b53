package example;

import com.alibaba.fastjson.JSONObject;
import com.dorbefen.aliyunoss.MZOssUtils;

import ossauth.OssAuthServer;

/**
 * The OSS library's example: starts the auth server replacement on this machine with one allowed
 * pair, points the library at it, and prints the checks for an allowed and a refused pair and the
 * STS URL.
 */
public class OssExample {
    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free port; url() reports the one chosen.
        OssAuthServer server = new OssAuthServer(0, "/sts", "photos:com.example.app");
        // Set before the first getInstance call.
        System.setProperty("oss.authUrl", server.url());
        MZOssUtils oss = MZOssUtils.getInstance();
        JSONObject allowed = new JSONObject().fluentPut("bucket", "photos").fluentPut("packageName", "com.example.app");
        System.out.println("allowed pair: " + oss.checkAuth("/sts", allowed));
        System.out.println("STS URL: " + oss.getSTSServer("/sts"));
        JSONObject refused = new JSONObject().fluentPut("bucket", "photos").fluentPut("packageName", "com.other.app");
        System.out.println("refused pair: " + oss.checkAuth("/sts", refused));
        server.stop();
    }
}
