/*
 * Stand-in for the Tencent COS XML SDK's COSXMLUploadTask (no registry serves that SDK): one
 * upload; its result goes to the listener, also when the listener is set after the upload ended.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

/**
 * Unlike the COS SDK's upload task, this one has no pause, resume, cancel or progress listener; it
 * only carries the final result or failure of one request to one listener.
 */
public class COSXMLUploadTask {
    private final CosXmlRequest request;
    private CosXmlResultListener listener;
    private boolean done;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLUploadTask(CosXmlRequest request) {
        this.request = request;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            this.listener = listener;
            if (!done) {
                return;
            }
        }
        report();
    }

    void succeed(CosXmlResult result) {
        synchronized (this) {
            this.result = result;
            done = true;
        }
        report();
    }

    void fail(CosXmlClientException clientException, CosXmlServiceException serviceException) {
        synchronized (this) {
            this.clientException = clientException;
            this.serviceException = serviceException;
            done = true;
        }
        report();
    }

    private void report() {
        CosXmlResultListener l;
        synchronized (this) {
            l = listener;
            listener = null;
        }
        if (l == null) {
            return;
        }
        if (result != null) {
            l.onSuccess(request, result);
        } else {
            l.onFail(request, clientException, serviceException);
        }
    }
}
