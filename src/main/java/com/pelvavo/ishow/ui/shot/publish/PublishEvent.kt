package com.pelvavo.ishow.ui.shot.publish

/**
 * Posted after a video was published to the server.
 */
class PublishEvent
