// Stand-in for the Aliyun player SDK (a renderer that no registry serves):
// an error, from the device's media player error.
package com.aliyun.player.bean;

public class ErrorInfo {
    private final int code;
    private final String msg;

    public ErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * An int here, unlike the SDK, where getCode gives an ErrorCode.
     */
    public int getCode() { return code; }

    public String getMsg() { return msg; }
}
