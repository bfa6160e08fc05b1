/*
 * Bundles a crew identifier, a user identifier and message text, all of them required non-null
 * strings.
 */
package com.pelvavo.ishow.repository.network.request.filmcrew

class InviteRequest(
    var filmCrewIdCode: String,
    var userIdCode: String,
    var message: String
)
