/*
 * Stand-in for the Tencent LiteAV SDK's ITXVodPlayListener (no registry serves that SDK).
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    /** event: a TXLiveConstants.PLAY_EVT_* code, below 0 for an error */
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
