/*
 * Stand-in for the Tencent COS XML SDK's CosXmlServiceException (no registry serves that SDK): the
 * storage server refused the request.
 */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
