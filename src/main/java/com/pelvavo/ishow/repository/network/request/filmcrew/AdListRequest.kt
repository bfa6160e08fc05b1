/*
 * Holds one mutable type string; TYPE_CREW supplies the constant value "1".
 */
package com.pelvavo.ishow.repository.network.request.filmcrew

class AdListRequest(var type: String) {
    companion object {
        const val TYPE_CREW = "1"
    }
}
