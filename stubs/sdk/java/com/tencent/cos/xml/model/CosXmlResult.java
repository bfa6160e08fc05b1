/*
 * Stand-in for the Tencent COS XML SDK's CosXmlResult (no registry serves that SDK): the answer to
 * an upload, with the URL the object is served at.
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public String accessUrl;

    public String printResult() {
        return httpCode + " " + httpMessage + " " + accessUrl;
    }
}
