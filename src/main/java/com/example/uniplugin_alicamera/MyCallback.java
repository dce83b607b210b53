/*
 * Callback contract passing a JSON object on success or on error.
 */
package com.example.uniplugin_alicamera;

import com.alibaba.fastjson.JSONObject;

public interface MyCallback {

    void onSuccess(JSONObject res);
    void onError(JSONObject err);
}
