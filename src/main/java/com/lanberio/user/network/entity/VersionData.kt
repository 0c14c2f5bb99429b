package com.lanberio.user.network.entity

/**
 * The newest app version; mandatory "1" forces the update, url is where to get it.
 */
data class VersionData(val version: String = "", val mandatory: String = "", val url: String = "")
