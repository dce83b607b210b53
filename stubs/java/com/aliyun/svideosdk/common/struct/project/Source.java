// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// a media source by path.
package com.aliyun.svideosdk.common.struct.project;

public class Source {
    private final String path;

    public Source(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
