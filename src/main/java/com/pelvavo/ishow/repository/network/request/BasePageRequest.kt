/*
 * Open base for paged request bodies; pageNo starts at 1 and may be null.
 */
package com.pelvavo.ishow.repository.network.request

open class BasePageRequest(var pageNo: Int?=1)
