// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// the clip manager: the clips recorded since the last finish, by duration in milliseconds.
package com.aliyun.svideosdk.recorder;

import java.util.ArrayList;
import java.util.List;

public class AliyunIClipManager {
    final List<Long> clips = new ArrayList<>();

    public void deleteAllPart() {
        clips.clear();
    }

    public void deleteLastPart() {
        if (!clips.isEmpty()) {
            clips.remove(clips.size() - 1);
        }
    }

    public void deletePart(int index) {
        if (index >= 0 && index < clips.size()) {
            clips.remove(index);
        }
    }
}
