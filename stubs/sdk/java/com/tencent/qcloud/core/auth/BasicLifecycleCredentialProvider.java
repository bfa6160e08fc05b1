/*
 * Stand-in for the Tencent Cloud core SDK's BasicLifecycleCredentialProvider (no registry serves
 * the COS SDK): the app supplies fetchNewCredentials; uploads ask for credentials through it.
 */
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider {

    protected abstract QCloudLifecycleCredentials fetchNewCredentials();

    public QCloudLifecycleCredentials getCredentials() {
        return fetchNewCredentials();
    }
}
