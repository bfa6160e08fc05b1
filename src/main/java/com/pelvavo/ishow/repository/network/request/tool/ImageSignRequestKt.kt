/*
 * Declares two top-level vals, 1 and 6; they are not const, so Java reads them through getters on
 * ImageSignRequestKt.
 */
@file:JvmName("ImageSignRequestKt")

package com.pelvavo.ishow.repository.network.request.tool

val TYPE_AVATAR: Int = 1

val TYPE_PHOTO_WALL: Int = 6
