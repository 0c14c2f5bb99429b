package com.lanberio.user.network.entity

/**
 * A driver shift of a cross-city line (queryDriver). No field of it is read yet.
 */
class Shift
