/*
 * Body carrying a single integer that selects the default index tag type.
 */
package com.pelvavo.ishow.repository.network.request

class SettingTabRequest(var defaultIndexTagType: Int)
