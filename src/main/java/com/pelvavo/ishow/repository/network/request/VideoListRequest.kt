/*
 * Declares no properties, so an instance carries no request data.
 */
package com.pelvavo.ishow.repository.network.request

class VideoListRequest
