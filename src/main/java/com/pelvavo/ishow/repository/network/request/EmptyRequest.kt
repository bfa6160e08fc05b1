package com.pelvavo.ishow.repository.network.request

/**
 * 空请求 -- 空json
 */
class EmptyRequest
