package com.dorbefen.aliyunoss;

public final class R {

    private R() {}

    public static final class string {
        public static int app_name = 0x7f0f0022;

        private string() {}
    }
}
