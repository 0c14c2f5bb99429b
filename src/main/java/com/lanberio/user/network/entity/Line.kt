package com.lanberio.user.network.entity

/**
 * A cross-city line between two sites (queryLines). No field of it is read yet.
 */
class Line
