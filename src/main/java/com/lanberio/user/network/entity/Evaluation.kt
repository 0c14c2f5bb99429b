package com.lanberio.user.network.entity

/**
 * One evaluation of a driver: its time ("yyyy-MM-dd HH:mm:ss"), score and text.
 */
data class Evaluation(val time: String = "", val fraction: Double = 0.0, val content: String = "")
