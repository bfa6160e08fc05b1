package com.pelvavo.ishow.ui.share

/**
 * Posted after a favourite was added or removed on the server.
 */
class CollectEvent(val videoIdCode: String?, val hasCollected: Boolean)
