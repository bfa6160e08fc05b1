/*
 * Static shortcuts that wrap an object id and type in a BaseObjectRequest and hand it to
 * RemoteRepository to collect or uncollect that object, passing the caller's listener through.
 */
package com.pelvavo.ishow.repository.manager;

import com.pelvavo.ishow.repository.network.request.BaseObjectRequest;

public class CollectHelper {
    public static void collect(String objectId, String objectType, RemoteRepository.RequestListener remoteRepository) {
        // No login check here, unlike FollowManager.
        BaseObjectRequest request = new BaseObjectRequest(objectId,objectType);
        RemoteRepository.getInstance().collect(request,remoteRepository);
    }

    public static void collectCancel(String objectId, String objectType, RemoteRepository.RequestListener remoteRepository) {
        BaseObjectRequest request = new BaseObjectRequest(objectId,objectType);
        RemoteRepository.getInstance().collectCancel(request,remoteRepository);
    }
}
