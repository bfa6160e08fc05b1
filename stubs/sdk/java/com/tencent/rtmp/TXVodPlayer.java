/*
 * Stand-in for the Tencent LiteAV SDK's TXVodPlayer (no registry serves that SDK; it decodes and
 * renders natively). Here the player is a clock: startPlay takes a URL or a local file, reads the
 * file's duration and frame size through TXVideoInfoReader (a URL, or a file whose length cannot
 * be read, plays for DEFAULT_DURATION_MS), and reports on the main Looper what the real player
 * reports: 2009 (frame size, when known), 2013 prepared, then once playing 2003 first frame,
 * 2004 begin, 2005 progress every PROGRESS_INTERVAL_MS and 2006 end; -2303 for a missing file or
 * a null or empty URL.
 * With autoPlay off, playing starts at resume(); resume() after the end plays again from 0.
 * With a cache folder in the config, a played http(s) URL is downloaded into
 * <folder>/txvodcache and listed in its tx_cache.xml (<cache><url/><path/></cache>, path relative
 * to that folder), keeping the last maxCacheItems.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TXVodPlayer {

    private static final long DEFAULT_DURATION_MS = 15000;
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private TXVodPlayConfig config;
    private TXCloudVideoView playerView;
    private boolean autoPlay = true;
    private float startTime;
    private boolean prepared;
    private boolean firstFrameShown;
    private boolean playing;
    private boolean ended;
    private long duration;
    private long position;
    private long lastTick;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            advance();
            if (position >= duration) {
                playing = false;
                ended = true;
            } else {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
            Bundle param = new Bundle();
            param.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) position);
            param.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, (int) duration);
            fire(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, param);
            if (ended) {
                fire(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
            }
        }
    };

    public TXVodPlayer(Context context) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    /**
     * Only stored in this stub, which renders no frames into the view; the LiteAV player draws the
     * video there.
     */
    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    /**
     * The mode is ignored because nothing is drawn here; the LiteAV player applies it to how
     * frames fill the view.
     */
    public void setRenderMode(int mode) {
    }

    /**
     * Ignored in this stub, unlike the LiteAV player, which rotates the rendered picture.
     */
    public void setRenderRotation(int rotation) {
    }

    /**
     * Always reports success and ignores the flag; the LiteAV player can return false where
     * hardware decoding is unavailable.
     */
    public boolean enableHardwareDecode(boolean enable) {
        return true;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Where the next startPlay begins, in seconds. */
    public void setStartTime(float pos) {
        this.startTime = pos;
    }

    public int startPlay(String playUrl) {
        stopPlay(false);
        if (playUrl == null || playUrl.isEmpty()) {
            post(TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND, new Bundle());
            return 0;
        }
        String path = playUrl.startsWith("file:") ? Uri.parse(playUrl).getPath()
                : playUrl.startsWith("/") ? playUrl : null;
        duration = DEFAULT_DURATION_MS;
        if (path != null) {
            TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(path);
            if (info == null) {
                post(TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND, new Bundle());
                return 0;
            }
            if (info.duration > 0) {
                duration = info.duration;
            }
            if (info.width > 0 && info.height > 0) {
                Bundle size = new Bundle();
                size.putInt(TXLiveConstants.EVT_PARAM1, info.width);
                size.putInt(TXLiveConstants.EVT_PARAM2, info.height);
                post(TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION, size);
            }
        }
        cache(playUrl);
        position = Math.min(duration, (long) (startTime * 1000));
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                fire(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, new Bundle());
                if (autoPlay) {
                    resume();
                }
            }
        });
        return 0;
    }

    public void resume() {
        if (!prepared || playing) {
            return;
        }
        if (ended) {
            ended = false;
            position = 0;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        if (!firstFrameShown) {
            firstFrameShown = true;
            post(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
        }
        Bundle begin = new Bundle();
        begin.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, (int) duration);
        post(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, begin);
        handler.postDelayed(progress, PROGRESS_INTERVAL_MS);
    }

    public void pause() {
        advance();
        playing = false;
        handler.removeCallbacks(progress);
    }

    /**
     * clearLastFrame is ignored since nothing is drawn; the LiteAV player uses it to clear or keep
     * the last frame shown in the view.
     */
    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        prepared = firstFrameShown = playing = ended = false;
        position = 0;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** seconds */
    public void seek(float time) {
        advance();
        position = Math.max(0, Math.min(duration, (long) (time * 1000)));
    }

    /** seconds; 0 before the video is prepared */
    public float getDuration() {
        return prepared ? duration / 1000f : 0;
    }

    /** seconds */
    public float getCurrentPlaybackTime() {
        advance();
        return position / 1000f;
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            position = Math.min(duration, position + now - lastTick);
        }
        lastTick = now;
    }

    private void cache(final String url) {
        if (config == null || config.getCacheFolderPath() == null || url == null || !url.startsWith("http")) {
            return;
        }
        final File dir = new File(config.getCacheFolderPath(), "txvodcache");
        final int max = config.getMaxCacheItems();
        dir.mkdirs();
        Thread download = new Thread(new Runnable() {
            @Override
            public void run() {
                String name = Integer.toHexString(url.hashCode()) + ".mp4";
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    return;
                }
                synchronized (TXVodPlayer.class) {
                    File index = new File(dir, "tx_cache.xml");
                    Map<String, String> entries = new LinkedHashMap<>();
                    try {
                        Matcher m = ENTRY.matcher(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
                        while (m.find()) {
                            entries.put(unescape(m.group(1)), unescape(m.group(2)));
                        }
                    } catch (IOException e) {
                        // no index yet
                    }
                    entries.remove(url);
                    entries.put(url, name);
                    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<caches>\n");
                    int skip = max > 0 ? Math.max(0, entries.size() - max) : 0;
                    for (Map.Entry<String, String> e : entries.entrySet()) {
                        if (skip-- > 0) {
                            new File(dir, e.getValue()).delete();
                            continue;
                        }
                        xml.append("<cache><url>").append(escape(e.getKey())).append("</url><path>")
                                .append(escape(e.getValue())).append("</path></cache>\n");
                    }
                    try {
                        Files.write(index.toPath(), xml.append("</caches>\n").toString().getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // the cache stays as it was
                    }
                }
            }
        });
        download.setDaemon(true);
        download.start();
    }

    private static final Pattern ENTRY = Pattern.compile("<cache><url>(.*?)</url><path>(.*?)</path></cache>");

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private void post(final int event, final Bundle param) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fire(event, param);
            }
        });
    }

    private void fire(int event, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(this, event, param);
        }
    }
}
