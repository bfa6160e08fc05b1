/*
 * Declares two top-level Int constants, 0 and 1, which Java code reaches through the class
 * CrewListRequestKt.
 */
@file:JvmName("CrewListRequestKt")

package com.pelvavo.ishow.repository.network.request.filmcrew

const val FLAG_NOT_CERTIFIED = 0

const val FLAG_CERTIFIED = 1
