/*
 * Adds no fields of its own to BasePageRequest; it only passes pageNo on to that constructor.
 */
package com.pelvavo.ishow.repository.network.request.filmcrew

import com.pelvavo.ishow.repository.network.request.BasePageRequest

class CrewListRequest(pageNo: Int):BasePageRequest(pageNo)
