/*
 * Stand-in for the Tencent Cloud core SDK's QCloudLifecycleCredentials (no registry serves the COS
 * SDK): temporary credentials with a validity period.
 */
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    String getSecretId();
}
