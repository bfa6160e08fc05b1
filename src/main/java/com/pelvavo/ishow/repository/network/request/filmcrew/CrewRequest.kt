/*
 * Holds a crew identifier and an optional page number; the one-argument constructor leaves pageNo
 * null.
 */
package com.pelvavo.ishow.repository.network.request.filmcrew

class CrewRequest(var filmCrewIdCode: String, var pageNo: Int?) {
    constructor(filmCrewIdCode: String) : this(filmCrewIdCode, null) {
        this.filmCrewIdCode = filmCrewIdCode
    }
}
