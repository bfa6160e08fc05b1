/*
 * Stand-in for the Tencent COS XML SDK's CosXmlServiceConfig (no registry serves that SDK).
 */
package com.tencent.cos.xml;

/**
 * The debuggable flag is dropped in this stub, unlike the COS SDK, which keeps it in the config.
 */
public class CosXmlServiceConfig {
    private final String region;

    private CosXmlServiceConfig(Builder builder) {
        this.region = builder.region;
    }

    public String getRegion() {
        return region;
    }

    public static class Builder {
        private String region;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
