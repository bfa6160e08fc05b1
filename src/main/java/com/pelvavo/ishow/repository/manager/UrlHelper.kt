/*
 * Keeps in memory the H5 URL set fetched from RemoteRepository. Creating the singleton starts a
 * fetch, and a successful fetch stores the response and posts H5UrlGotEvent so listeners can read
 * it again. Failures retry after a delay.
 */
package com.pelvavo.ishow.repository.manager

import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.network.response.H5UrlResponse
import com.pelvavo.ishow.ui.web.H5UrlGotEvent
import org.greenrobot.eventbus.EventBus

class UrlHelper {

    companion object {
        private var urlHelper: UrlHelper? = null

        fun getInstance(): UrlHelper {
            if (urlHelper == null) {
                urlHelper = UrlHelper()
            }
            return urlHelper!!
        }
    }

    private var urlResponse: H5UrlResponse? = null

    /**
     * Shared by all fetches of this instance and never reset, so at most three delayed retries
     * happen over its lifetime.
     */
    @Volatile
    private var retryCount = 3

    private constructor() {
        fetchUrls()
    }

    fun getUrlBean(): H5UrlResponse.UrlBean {
        // Until data arrives, callers get an empty UrlBean, and each call starts another fetch.
        return urlResponse?.data ?: run {
            fetchUrls()
            return H5UrlResponse.UrlBean()
        }
    }

    private fun fetchUrls() {
        RemoteRepository.getInstance().getH5Urls(object :
            RemoteRepository.RequestListener<H5UrlResponse> {
            override fun onSuccess(data: H5UrlResponse) {
                urlResponse = data
                EventBus.getDefault().post(H5UrlGotEvent())
            }

            override fun onFailure(code: Int, msg: String) {
                if (retryCount > 0) {
                    retryCount--
                    // Retry after a short delay
                    ThreadManager.getSubThreadHandler().postDelayed({ fetchUrls() }, 3000)
                }
            }
        })
    }

}
