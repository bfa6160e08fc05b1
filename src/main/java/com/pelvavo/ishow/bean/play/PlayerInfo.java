package com.pelvavo.ishow.bean.play;

import android.widget.ImageView;

import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Ties one video player to the views and ids of the item it plays in.
 */
public class PlayerInfo {
    public TXVodPlayer txVodPlayer;
    public String playUrl;
    public int pos;
    public boolean isBegin;
    public TXCloudVideoView videoView;
    public ImageView coverView;
    public ImageView btnPlay;
    public String userIdCode;
    public String videoIdCode;
}
