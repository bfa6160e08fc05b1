/*
 * Turns three kinds of content into a ShareInfo that carries what a share needs: a video, a user
 * profile and a followed-feed item. Each overload sets a share type string, a numeric object type,
 * the object id and the text, image and URLs taken from its source.
 */
package com.pelvavo.ishow.ui.share;

import com.pelvavo.ishow.repository.network.response.FeedsOfFollowedResponse;
import com.pelvavo.ishow.repository.network.response.UserBasicResponse;
import com.pelvavo.ishow.repository.network.response.VideoBean;

public class ShareUtil {

    /**
     * videoBean is dereferenced without a check, so it must not be null. This is the only builder
     * that sets hasCollected and userIdCode.
     */
    public static ShareInfo buildShareInfo(VideoBean videoBean) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.shareType = "video";
        // Parsing the literal gives object type 1 for videos; the user builder uses 5, and the
        // feed builder copies the value from the feed.
        shareInfo.objectType = Integer.parseInt("1");
        shareInfo.objectIdCode = videoBean.getVideoIdCode();
        shareInfo.title = videoBean.getTitle();
        // Title and nickname are joined with no separator, so "Cat" and "Ann" give "CatAnn".
        shareInfo.desc = videoBean.getTitle() + videoBean.getUserNickname();
        shareInfo.imageUrl = videoBean.getVideoFrontCover();
        shareInfo.reportUrl = videoBean.getReportUrl();
        shareInfo.shareUrl = videoBean.getShareUrl();
        shareInfo.hasCollected = videoBean.getHasCollected();
        shareInfo.userIdCode = videoBean.getUserIdCode();
        return shareInfo;
    }


    public static ShareInfo buildShareInfo(UserBasicResponse.UserBasicBean data) {
        // Only this builder accepts null input, and it returns null for the caller to check.
        if (data == null) {
            return null;
        }
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.shareType = "user";
        shareInfo.objectType = Integer.parseInt("5");
        shareInfo.objectIdCode = data.getUserIdCode();
        shareInfo.title = data.getNickname();
        // desc is a fixed label followed by the user id, not the id code used as objectIdCode.
        shareInfo.desc = "小金人号：" + data.getUserId();
        shareInfo.imageUrl = data.getAvatar();
        shareInfo.reportUrl = data.getReportUrl();
        shareInfo.shareUrl = data.getShareUrl();
        return shareInfo;
    }


    public static ShareInfo buildShareInfo(FeedsOfFollowedResponse.DataBean.FeedsFollowedBean feedsFollowedBean) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.shareType = "feed";
        shareInfo.objectType = feedsFollowedBean.getObjectType();
        shareInfo.objectIdCode = feedsFollowedBean.getObjectIdCode();
        // Without ext, title and imageUrl are never assigned and keep whatever ShareInfo starts
        // with.
        if (feedsFollowedBean.getExt() != null) {
            shareInfo.title = feedsFollowedBean.getExt().getTitle();
            shareInfo.imageUrl = feedsFollowedBean.getExt().getFirstFrameCover();
        }
        shareInfo.desc = feedsFollowedBean.getUserNickname();
        shareInfo.reportUrl = feedsFollowedBean.getReportUrl();
        shareInfo.shareUrl = feedsFollowedBean.getShareUrl();
        return shareInfo;
    }
}
