/*
 * Holds a user identifier and a page number, with pageNo typed as String rather than Int.
 */
package com.pelvavo.ishow.repository.network.request.photowall

class PhotoListRequest(var userIdCode: String, var pageNo: String)
