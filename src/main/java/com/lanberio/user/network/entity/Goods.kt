package com.lanberio.user.network.entity

/**
 * A points-mall goods item (queryGoods, queryGoodsInfo). No field of it is read yet.
 */
class Goods
