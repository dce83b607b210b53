// Stand-in for the Aliyun player SDK (a renderer that no registry serves):
// an info notice, from the device's media player info.
package com.aliyun.player.bean;

public class InfoBean {
    private final InfoCode code;
    private final long extraValue;

    public InfoBean(int what, long extraValue) {
        this.code = new InfoCode(what);
        this.extraValue = extraValue;
    }

    public InfoCode getCode() { return code; }

    /**
     * Built from the code here, while the SDK gives the player's own message.
     */
    public String getExtraMsg() { return "info " + code.getValue(); }

    public long getExtraValue() { return extraValue; }

    public static class InfoCode {
        private final int value;

        InfoCode(int value) { this.value = value; }

        public int getValue() { return value; }
    }
}
