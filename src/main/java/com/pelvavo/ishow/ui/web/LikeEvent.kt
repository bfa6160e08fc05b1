/*
 * Carries an object's type, its id code and whether it is now liked.
 */
package com.pelvavo.ishow.ui.web

class LikeEvent(var objType: String, var objIdCode: String,var isLike:Boolean)
