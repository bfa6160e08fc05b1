/*
 * Fetches a URL through Retrofit and OkHttp and streams the response into a hidden cache folder on
 * external storage. Both public download methods go through downloadFile, which builds a one-off
 * client whose ProgressInterceptor reports to the given ProgressListener, splits the URL into a
 * base and a file name, and enqueues the call. A successful response is written on a new thread by
 * writeToCache. Network errors, bodiless responses and I/O errors reach the listener's fail.
 * buildFilePath is the shared rule that maps a name to its cache file, and BgmManager uses it too.
 */
package com.pelvavo.ishow.repository.download;

import android.os.Environment;
import android.util.Log;

import com.pelvavo.ishow.repository.network.EncryptInterceptor;
import com.pelvavo.ishow.repository.network.HeaderInterceptor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;

    /**
     * Chunk size for copying the response to disk: 8 KiB per read.
     */
    private int bufferSize = 8 * 1024;
    private OkHttpClient.Builder clientBuilder;

    public static DownloadManager getInstance(){
        if (instance == null)
            instance = new DownloadManager();
        return instance;
    }

    public DownloadManager(){
        clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new HeaderInterceptor())
                .addInterceptor(new EncryptInterceptor());
    }

    public void downloadBgm(String urlStr, String fileName,final ProgressListener progressListener){
        downloadFile(urlStr, fileName, progressListener);
    }

    public void downloadWeb(String urlStr, String fileName,final ProgressListener progressListener){
        downloadFile(urlStr, fileName, progressListener);
    }

    private void downloadFile(String urlStr, final String fileName,final ProgressListener progressListener){
        Log.d(TAG, "downloadFile: " + urlStr + ","+fileName);
        // A fresh client per download, because its interceptor is bound to this call's listener;
        // progressListener must be non-null, since onFailure and writeToCache call it directly.
        OkHttpClient.Builder tempBuilder = new OkHttpClient.Builder();
        tempBuilder.addInterceptor(new ProgressInterceptor(progressListener))
                .addInterceptor(new HeaderInterceptor());
        OkHttpClient client = tempBuilder.build();
        int index = urlStr.lastIndexOf("/");

        // 以最后一个 "/" 为界拆分出 baseUrl 与文件部分
        Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(urlStr.substring(0, index + 1))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        String afterUrl = urlStr.substring(index + 1);
        DownloadService downloadService = retrofit.create(DownloadService.class);
        Call<ResponseBody> call = downloadService.download(afterUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Retrofit on Android delivers this callback on the main thread, so the blocking
                // disk write is moved to its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        writeToCache(fileName,response,progressListener);
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressListener.fail(t.getMessage());
            }
        });
    }

    public static String buildFilePath(String fileName){
        // lastIndexOf gives -1 when there is no '/', so +1 keeps the whole name; "music/a.mp3" and
        // "a.mp3" both map to .../.binshuicache/.nomedia/a.mp3, so equal file names from different
        // folders share one cache file.
        String simpleName = fileName.substring(fileName.lastIndexOf("/") + 1);
        String path = Environment.getExternalStorageDirectory() + "/.binshuicache/.nomedia/" + simpleName;
        return path;
    }

    private void writeToCache(String fileName,Response<ResponseBody> response,ProgressListener progressListener){
        String absoluteFilePath = buildFilePath(fileName);
        File file = new File(absoluteFilePath);
        // the cache folder may not exist yet (nothing else has written to it on a fresh install)
        file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        ResponseBody body = response.body();
        try {
            if (body == null) {
                // an error answer (e.g. 404) has no body
                progressListener.fail(response.message());
                return;
            }
            InputStream is = body.byteStream();
            // Opening the stream replaces any earlier file of the same name.
            fos = new FileOutputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
            byte[] data = new byte[bufferSize];
            int len = 0;
            // read returns -1 at end of stream; only the len bytes actually read are written from
            // the buffer.
            while ((len = bufferedInputStream.read(data)) != -1) {
                fos.write(data, 0, len);
                fos.flush();
            }
            fos.close();
            bufferedInputStream.close();
            is.close();
        }catch (IOException ioException){
            ioException.printStackTrace();
            // a broken download must not be found later as a cached file
            file.delete();
            progressListener.fail(ioException.getMessage());
        } finally {
            if (body != null) {
                body.close();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public interface ProgressListener {
        /**
         * Called from the ProgressInterceptor that downloadFile builds with this listener;
         * BgmManager divides r by l to get its fraction.
         */
        void progress(long r, long l, boolean isComplete);

        /** The download did not complete (no progress with isComplete follows). */
        default void fail(String errorMsg) {
        }
    }
}
