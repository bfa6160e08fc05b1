package com.pelvavo.ishow.repository.network.request.tool

/**
 * Asks for a temporary upload credential; type is TYPE_AVATAR or TYPE_PHOTO_WALL.
 */
class ImageSignRequest(var type: Int)
