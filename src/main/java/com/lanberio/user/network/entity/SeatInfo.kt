package com.lanberio.user.network.entity

/**
 * The seats of a cross-city shift (querySeat). No field of it is read yet.
 */
class SeatInfo
