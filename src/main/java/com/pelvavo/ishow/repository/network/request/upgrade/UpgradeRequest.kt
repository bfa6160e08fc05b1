/*
 * Holds one mutable channel string and nothing else.
 */
package com.pelvavo.ishow.repository.network.request.upgrade

class UpgradeRequest(var channel: String)
