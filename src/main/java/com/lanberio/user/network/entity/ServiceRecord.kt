package com.lanberio.user.network.entity

/**
 * A customer-service problem (queryProblems). No field of it is read yet.
 */
class ServiceRecord
