/*
 * Asks a remote auth service whether a bucket and package name may use the storage, and builds the
 * STS server address from the answer. checkAuth sends a blocking GET and stores the reply's
 * applicationId in a field. getSTSServer later appends that field as the info parameter, so
 * checkAuth must run first for the address to carry an id.
 */
package com.dorbefen.aliyunoss;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MZOssUtils {

    public static MZOssUtils instance;

    public static MZOssUtils getInstance(){
        if (instance == null) {
            instance = new MZOssUtils();
        }
        return instance;
    }
    // The auth server; the system property "oss.authUrl" points it elsewhere, such as this machine.
    private String authUrl = System.getProperty("oss.authUrl", "https://oss-auth.example");
    private String applicationId = "";

    /**
     * Without both bucket and packageName no request is sent and the result is false; module is
     * optional.
     */
    public Boolean checkAuth(String stsPath,JSONObject ossConfig){
        if(!ossConfig.containsKey("bucket") || !ossConfig.containsKey("packageName")){
            return false;
        }
        String bucket = ossConfig.getString("bucket");
        String packageName = ossConfig.getString("packageName");
        String module = ossConfig.containsKey("module") ? ossConfig.getString("module") : "";

        // Each value is encoded as a query parameter, so reserved characters stay inside it.
        HttpUrl url = HttpUrl.get(authUrl+stsPath).newBuilder().addQueryParameter("bucket",bucket)
                .addQueryParameter("packageName",packageName).addQueryParameter("module",module).build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        try
        {
            // execute blocks the calling thread until the reply arrives; any failure, including a
            // body that is not JSON, is printed and the method returns false.
            Response response = client.newCall(request).execute();
            String body = response.body().string();
            JSONObject object = JSON.parseObject(body);
            Boolean status = object.getBoolean("status");
            // The id is stored whatever the status, so a refused check still updates what
            // getSTSServer appends.
            applicationId = object.getString("applicationId");
            return status;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public String getSTSServer(String stsPath){
        return authUrl + stsPath + "?info="+applicationId;
    }
}
