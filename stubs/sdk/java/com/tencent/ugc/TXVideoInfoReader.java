/*
 * Stand-in for the Tencent UGC SDK's TXVideoInfoReader (no registry serves that SDK; its decoder is
 * native): reads a video file's duration, frame size, byte size and a first frame. What the
 * platform's MediaMetadataRetriever can read is used; otherwise duration and frame size come from
 * the MP4 header (the mvhd and tkhd boxes), which real MP4 files and the recorder stand-in's files
 * carry. Frames that cannot be decoded here are black. Also holds the file work that the recorder,
 * editor and joiner stand-ins share: writing an MP4 header and joining files.
 */
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class TXVideoInfoReader {

    private static TXVideoInfoReader instance;

    public static synchronized TXVideoInfoReader getInstance() {
        if (instance == null) {
            instance = new TXVideoInfoReader();
        }
        return instance;
    }

    /**
     * Null when there is no such file; duration 0 when neither the platform nor the MP4 header
     * tells it.
     */
    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
        info.fileSize = new File(path).length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.duration = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // not decodable on this platform: the header below
        } finally {
            release(retriever);
        }
        long[] header = readHeader(new File(path));
        if (info.duration <= 0) {
            info.duration = header[0];
        }
        if (info.width <= 0 || info.height <= 0) {
            info.width = (int) header[1];
            info.height = (int) header[2];
        }
        info.coverImage = frame(path, 0, info.width > 0 ? info.width : 360, info.height > 0 ? info.height : 640);
        return info;
    }

    /** The frame at timeMs scaled to width x height, black where it cannot be decoded. */
    static Bitmap frame(String path, long timeMs, int width, int height) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            frame = retriever.getFrameAtTime(timeMs * 1000);
        } catch (RuntimeException e) {
            // not decodable on this platform
        } finally {
            release(retriever);
        }
        return frame != null ? Bitmap.createScaledBitmap(frame, width, height, true) : black(width, height);
    }

    static Bitmap black(int width, int height) {
        Bitmap black = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        return black;
    }

    /** {duration ms, width, height, offset of the mvhd box's content, timescale}; zeros where absent. */
    static long[] readHeader(File file) {
        long[] out = new long[5];
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            walk(f, 0, f.length(), out);
        } catch (IOException e) {
            // unreadable: zeros
        }
        return out;
    }

    private static void walk(RandomAccessFile f, long start, long end, long[] out) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            f.seek(pos);
            long size = f.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            f.readFully(type);
            int header = 8;
            if (size == 1) {
                size = f.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return;
            }
            String box = new String(type, StandardCharsets.ISO_8859_1);
            if (box.equals("moov") || box.equals("trak")) {
                walk(f, pos + header, pos + size, out);
            } else if (box.equals("mvhd") && out[3] == 0) {
                out[3] = pos + header;
                int version = f.readUnsignedByte();
                f.skipBytes(3 + (version == 1 ? 16 : 8));
                out[4] = f.readInt() & 0xffffffffL;
                long duration = version == 1 ? f.readLong() : f.readInt() & 0xffffffffL;
                out[0] = out[4] > 0 ? duration * 1000 / out[4] : 0;
            } else if (box.equals("tkhd") && out[1] == 0) {
                int version = f.readUnsignedByte();
                // times, track id, duration; then reserved, layer, group, volume, matrix
                f.skipBytes(3 + (version == 1 ? 32 : 20) + 52);
                out[1] = f.readInt() >>> 16;
                out[2] = f.readInt() >>> 16;
            }
            pos += size;
        }
    }

    /** An MP4 file holding only its header (ftyp, moov with mvhd) for a clip of durationMs. */
    static void writeHeader(File file, long durationMs) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(136);
        b.putInt(20).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200).put(ascii("isom"));
        b.putInt(116).put(ascii("moov"));
        b.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) durationMs);
        b.putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int m : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
            b.putInt(m);
        }
        b.put(new byte[24]).putInt(1);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), b.array());
    }

    /**
     * Writes the inputs one after another into output, and sets the duration in the first header
     * to durationMs (when above 0 and the file has one).
     */
    static void join(List<String> inputs, String output, long durationMs) throws IOException {
        File out = new File(output);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream os = new FileOutputStream(out)) {
            for (String input : inputs) {
                Files.copy(new File(input).toPath(), os);
            }
        }
        long[] header = readHeader(out);
        if (durationMs <= 0 || header[3] == 0) {
            return;
        }
        try (RandomAccessFile f = new RandomAccessFile(out, "rw")) {
            f.seek(header[3]);
            int version = f.readUnsignedByte();
            f.seek(header[3] + 4 + (version == 1 ? 16 : 8) + 4);
            long units = durationMs * header[4] / 1000;
            if (version == 1) {
                f.writeLong(units);
            } else {
                f.writeInt((int) units);
            }
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static long number(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException e) {
            // nothing held
        }
    }
}
