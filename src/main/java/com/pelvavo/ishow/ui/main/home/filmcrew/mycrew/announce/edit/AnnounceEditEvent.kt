package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.announce.edit

/**
 * 发布/编辑通告成功
 */
class AnnounceEditEvent
