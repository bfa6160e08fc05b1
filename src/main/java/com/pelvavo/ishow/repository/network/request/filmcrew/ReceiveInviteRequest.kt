/*
 * Pairs a message identifier with an Int receive status; both properties stay mutable.
 */
package com.pelvavo.ishow.repository.network.request.filmcrew

class ReceiveInviteRequest(var messageIdCode: String, var receiveStatus: Int)
