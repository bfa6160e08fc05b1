/*
 * Wraps a single mutable path string as a one-field value object.
 */
package com.pelvavo.ishow.ui.shot.choose.file

class AvatarCutEvent(var path: String)
