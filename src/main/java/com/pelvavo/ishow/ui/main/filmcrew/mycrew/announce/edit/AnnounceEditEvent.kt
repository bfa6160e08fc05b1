package com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce.edit

/**
 * 发布/编辑通告成功
 */
class AnnounceEditEvent
