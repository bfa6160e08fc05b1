/*
 * Reads a media file's duration in milliseconds by preparing a MediaPlayer synchronously on the
 * path, returning 0 if setup or prepare fails; the player is released in every case.
 */
package com.pelvavo.ishow.util;

import android.media.MediaPlayer;

public class MediaUtil {

    public  static  int  getMusicDuration(String path){
        MediaPlayer mediaPlayer = new MediaPlayer(); // 创建MediaPlayer对象
        int duration = 0;
        try {
            mediaPlayer.setDataSource(path); // 初始化
            mediaPlayer.prepare(); // 装载流媒体缓冲区
            duration = mediaPlayer.getDuration(); // 获取歌曲时间长度
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return duration;
    }
}
