/*
 * Carries the actor whose trial invitation was sent successfully.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.actor.invite

import com.pelvavo.ishow.repository.network.response.filmcrew.CrewActorListResponse

class InviteEvent(var actorBean: CrewActorListResponse.DataBean.ActorBean)
