/*
 * Holds a map from each cached play URL to its file name under the cache folder.
 */
package com.pelvavo.ishow.ui.main.home.video.cache

import androidx.collection.ArrayMap

class VodCacheBean {

    var map = ArrayMap<String,String>(10)
}
