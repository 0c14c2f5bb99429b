package com.lanberio.user.network.entity

import java.io.Serializable

/**
 * A site of a cross-city city (City.sites). No field of it is read yet.
 */
class Site : Serializable
