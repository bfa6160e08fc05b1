package com.pelvavo.ishow.ui.user.namecard.basic

/**
 * The basic info screen was left; the shared beans hold the edited values.
 */
class BasicEditEvent
