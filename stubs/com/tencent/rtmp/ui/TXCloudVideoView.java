// Stand-in for the Tencent player SDK's video view (a renderer that can't run on a JVM): a plain
// FrameLayout that the players are given to draw into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
