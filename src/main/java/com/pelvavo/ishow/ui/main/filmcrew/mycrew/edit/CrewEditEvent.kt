package com.pelvavo.ishow.ui.main.filmcrew.mycrew.edit

/**
 * 新建或更新剧组成功后发送的事件
 */
class CrewEditEvent {
}
