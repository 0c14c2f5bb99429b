package com.lanberio.user.network.entity

/**
 * The user's real-name record (queryRealName). No field of it is read yet.
 */
class RealName
