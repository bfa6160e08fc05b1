/*
 * Wraps imageCosKeyList as one String rather than as a typed list of keys.
 */
package com.pelvavo.ishow.repository.network.request.photowall

class PhotoAddRequest(var imageCosKeyList: String)
