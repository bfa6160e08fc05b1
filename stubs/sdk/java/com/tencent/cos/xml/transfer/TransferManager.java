/*
 * Stand-in for the Tencent COS XML SDK's TransferManager (no registry serves that SDK; the storage
 * service can't be had). An upload PUTs the file to the backend stand-in, at
 * Constants.getHost() + "/cos/" + bucket + "/" + key (the backend serves it back by GET at the same
 * URL), on a thread of its own, and reports that URL as the access URL.
 */
package com.tencent.cos.xml.transfer;

import com.pelvavo.ishow.baselibrary.Constants;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

public class TransferManager {
    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    /** uploadId: resumes an earlier multipart upload; the stand-in always uploads whole. */
    public COSXMLUploadTask upload(final String bucket, final String cosPath, final String srcPath, String uploadId) {
        final COSXMLUploadTask task = new COSXMLUploadTask(new CosXmlRequest(bucket, cosPath));
        new Thread(new Runnable() {
            @Override
            public void run() {
                put(task, bucket, cosPath, srcPath);
            }
        }, "cos-upload").start();
        return task;
    }

    private void put(COSXMLUploadTask task, String bucket, String cosPath, String srcPath) {
        String url = Constants.INSTANCE.getHost() + "/cos/" + bucket + "/" + cosPath;
        try {
            QCloudLifecycleCredentials credentials = service.getCredentialProvider().getCredentials();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            String type = URLConnection.guessContentTypeFromName(srcPath);
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            if (credentials instanceof SessionQCloudCredentials) {
                connection.setRequestProperty("x-cos-security-token", String.valueOf(((SessionQCloudCredentials) credentials).getToken()));
            }
            try (OutputStream os = connection.getOutputStream()) {
                Files.copy(new File(srcPath).toPath(), os);
            }
            CosXmlResult result = new CosXmlResult();
            result.httpCode = connection.getResponseCode();
            result.httpMessage = connection.getResponseMessage();
            connection.disconnect();
            if (result.httpCode / 100 == 2) {
                result.accessUrl = url;
                task.succeed(result);
            } else {
                task.fail(null, new CosXmlServiceException("HTTP " + result.httpCode + " " + result.httpMessage + " for " + url));
            }
        } catch (IOException | RuntimeException e) {
            task.fail(new CosXmlClientException(e.toString()), null);
        }
    }
}
