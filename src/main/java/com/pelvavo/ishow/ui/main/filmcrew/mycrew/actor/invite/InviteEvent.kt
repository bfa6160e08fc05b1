package com.pelvavo.ishow.ui.main.filmcrew.mycrew.actor.invite

import com.pelvavo.ishow.repository.network.response.filmcrew.CrewActorListResponse

/**
 * Desc: 邀请事件
 */
class InviteEvent(
  var actorBean: CrewActorListResponse.DataBean.CrewActorBean
)
