/*
 * Stand-in for the Tencent COS XML SDK's CosXmlClientException (no registry serves that SDK): a
 * failure on this side (the file, the connection).
 */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
