/*
 * Pairs a crew identifier with an Int status; both properties can be changed after construction.
 */
package com.pelvavo.ishow.repository.network.request.filmcrew

class CrewStatusRequest(var filmCrewIdCode: String, var status: Int)
