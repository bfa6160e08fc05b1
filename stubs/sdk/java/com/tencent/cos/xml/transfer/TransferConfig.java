/*
 * Stand-in for the Tencent COS XML SDK's TransferConfig (no registry serves that SDK).
 */
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
