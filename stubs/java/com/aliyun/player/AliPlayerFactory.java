// Stand-in for the Aliyun player SDK (a renderer that no registry serves):
// the factory of players.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer(context);
    }
}
