/*
 * Wraps userImageIdCodeList as a single String, not as a typed collection.
 */
package com.pelvavo.ishow.repository.network.request.photowall

class PhotoDeleteRequest(var userImageIdCodeList: String)
