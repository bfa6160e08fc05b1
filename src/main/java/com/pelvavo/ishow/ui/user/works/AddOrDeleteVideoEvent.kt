package com.pelvavo.ishow.ui.user.works

/**
 * A video was published or deleted. action is -1 for a deletion of videoIdCode and 1 for a new
 * video (whose id may not be known yet).
 */
class AddOrDeleteVideoEvent(var videoIdCode: String?, var action: Int)
