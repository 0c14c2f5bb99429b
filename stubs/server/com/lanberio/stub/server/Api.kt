// Replacement for the app's backend: the endpoints the app's jobs call (paths of network/ApiService.kt and
// HttpManager.kt), each working on the Store. A handler returns the "data" of the answer or throws ApiError.
package com.lanberio.stub.server

import kotlin.math.max

class Req(val p: Map<String, String>, val user: User?) {
    fun opt(k: String) = p[k]
    fun s(k: String) = p[k] ?: throw ApiError(500, "缺少参数$k")
    fun i(k: String) = s(k).toIntOrNull() ?: throw ApiError(500, "参数错误$k")
    fun d(k: String) = s(k).toDoubleOrNull() ?: throw ApiError(500, "参数错误$k")
    val u: User get() = user ?: throw ApiError(600, "登录已失效，请重新登录")
}

class Api(val st: Store, val push: (userId: Int, method: String, data: Any) -> Int) {
    private val seed = st.seed
    /** The backend's own address ("http://host:port/"): a picture of the seed is answered as a URL on it. */
    var base = ""

    private fun Req.order(key: String): Order =
        st.orders[i(key)]?.takeIf { it.userId == u.id } ?: throw ApiError(500, "订单不存在")

    private fun Req.page(list: List<Any>): List<Any> {
        val size = opt("size")?.toIntOrNull() ?: 20
        val page = opt("pageNum")?.toIntOrNull() ?: 1
        return list.drop((page - 1) * size).take(size)
    }

    private fun id(o: Order) = mapOf("id" to o.orderId, "orderId" to o.orderId)

    private fun newOrder(u: User, type: Int, r: Req) = Order().apply {
        userId = u.id
        orderId = st.next("order")
        orderType = type
        orderName = "LB" + now("yyyyMMddHHmmss") + orderId
        orderTime = now()
        insertTime = now("yyyy-MM-dd HH:mm:ss")
        travelTime = r.s("travelTime")
        time = travelTime
        startAddress = r.s("startAddress")
        startLat = r.d("startLat")
        startLon = r.d("startLon")
        endAddress = r.s("endAddress")
        endLat = r.d("endLat")
        endLon = r.d("endLon")
    }

    private infix fun String.by(f: Req.() -> Any?) = this to f

    private fun straight(o: Order) = km(o.startLat, o.startLon, o.endLat, o.endLon)

    /** Taxi (api/taxi/taxiOrder) and special car (api/orderPrivateCar/saveOrderPrivateCar) orders. */
    private fun rideOrder(r: Req, kind: Int): Any {
        val u = r.u
        val o = newOrder(u, kind, r)
        o.tipMoney = r.opt("tipMoney")?.toDoubleOrNull() ?: 0.0
        o.orderUserList = st.passengers(u, r.opt("orderUsernfo"))
        val substitute = r.opt("passengersPhone")
        if (!substitute.isNullOrEmpty()) {
            val p = Passenger(r.opt("passengers") ?: "", r.opt("passengers") ?: "", substitute)
            u.passengers[p.phone] = p
            if (o.orderUserList.none { it.phone == p.phone }) o.orderUserList.add(p)
        }
        o.peopleNumber = max(1, o.orderUserList.size)
        val m = if (kind == 2) seed.taxi else st.model(r.opt("serverCarModelId")?.toIntOrNull() ?: 0)
            ?: throw ApiError(500, "请选择车型")
        o.carModelId = m.id
        o.serverCarModel = m.name
        if (kind == 1) {
            o.serviceUnitType = r.opt("affiliatedUnitType")?.toIntOrNull() ?: 3
            // a car of a unit (own or another) is used after the unit's audit
            if (o.serviceUnitType != 3) o.auditState = 1
            seed.reasons.firstOrNull { it.id == r.opt("reasonsTravelId")?.toIntOrNull() }?.let { o.reasonsTravelName = it.name }
            o.reasonsTravelDetail = r.opt("reasonsTravelDetail") ?: ""
            if (r.opt("carpooling") == "1") o.remark = "接受拼车"
        }
        r.opt("driverId")?.toIntOrNull()?.let { d -> st.setDriver(o, seed.drivers.firstOrNull { it.id == d }) }
        st.price(o, m, straight(o))
        st.orders[o.orderId] = o
        return id(o)
    }

    private fun units(lat: Double, lon: Double) = seed.units.filter { km(lat, lon, it.lat, it.lon) <= st.s.unitRadiusKm }

    private fun phones(code: String) =
        seed.phones.filter { code.length >= 4 && it.city.take(4) == code.take(4) }.ifEmpty { seed.phones.filter { it.city.isEmpty() } }

    val routes: Map<String, Req.() -> Any?> = mapOf(
        // ---- content ----
        "base/agreement/queryByType" by { mapOf("content" to (seed.agreements[s("type")] ?: throw ApiError(500, "协议不存在"))) },
        "base/version/queryNewData1" by { seed.version },
        "base/notice/queryNotices" by { seed.notices.filter { it["type"]?.asInt == i("type") } },
        "base/advertisement/queryByType" by {
            val c = opt("code") ?: ""
            seed.ads.filter { a -> a["type"]?.asInt == i("type") && (a["city"]?.asString ?: "").let { it.isEmpty() || (c.length >= 4 && it.take(4) == c.take(4)) } }
                .map { a -> a.deepCopy().apply { a["imgUrl"]?.asString?.takeIf { it.isNotEmpty() }?.let { addProperty("imgUrl", base + it) } } }
        },
        "base/phone/queryPhones" by { phones(s("code")).map { mapOf("type" to it.type, "phone" to it.phone) } },
        "base/phone/queryCustomerPhone" by { mapOf("phone" to (phones(s("code")).firstOrNull { it.type == 1 }?.phone ?: "")) },
        // ---- cities ----
        "base/openCity/queryOpenCity" by { seed.cities.map { mapOf("id" to it.id, "name" to it.name, "content" to it.content, "lat" to it.lat, "lon" to it.lon) } },
        "base/openCity/openCity" by {
            st.cityOf(s("code"))?.let { mapOf("id" to it.id, "name" to it.name, "content" to it.content, "lat" to it.lat, "lon" to it.lon) }
                ?: mapOf("id" to 0)
        },
        "base/openCity/queryBusiness" by {
            val c = s("city").removeSuffix("市")
            val city = seed.cities.firstOrNull { it.name.removeSuffix("市") == c || it.content == s("city") }
            city?.functions?.mapNotNull { f -> seed.functions.firstOrNull { it.id == f } } ?: emptyList<Func>()
        },
        "base/openCity/queryBusinessById" by {
            val city = seed.cities.firstOrNull { it.id == i("id") } ?: throw ApiError(500, "城市未开通")
            city.functions.mapNotNull { f -> seed.functions.firstOrNull { it.id == f } }
        },
        // ---- cars, prices, drivers, units, sites ----
        "base/driver/queryIdleDriver" by {
            val lat = d("lat")
            val lon = d("lon")
            val n = seed.drivers.count { i("type") in it.types && !st.busy(it) && km(lat, lon, it.lat, it.lon) <= st.s.idleRadiusKm }
            mapOf("num" to n)
        },
        "base/serverCarModel/queryServerCarModel" by {
            val (sLat, sLon) = st.lonLat(s("startLonLat"))
            val (eLat, eLon) = st.lonLat(s("endLonLat"))
            val dist = km(sLat, sLon, eLat, eLon)
            seed.carModels.filter { i("type") in it.types }.map {
                mapOf("id" to it.id, "name" to it.name, "img" to it.img, "amount" to fmt("%.2f", st.estimate(it, dist)),
                    "price" to fmt("%.2f", it.mileagePrice), "mileage" to fmt("%.1f", dist))
            }
        },
        "base/serverCarModel/queryServerCarModels" by {
            seed.carModels.filter { 5 in it.types }.map { mapOf("id" to it.id, "name" to it.name, "img" to it.img, "price" to fmt("%.2f", it.mileagePrice)) }
        },
        "base/serverCarModel/queryCarModel" by {
            val m = st.model(i("serverCarModelId")) ?: throw ApiError(500, "车型不存在")
            val (sLat, sLon) = st.lonLat(s("startLonLat"))
            val (eLat, eLon) = st.lonLat(s("endLonLat"))
            val dist = km(sLat, sLon, eLat, eLon)
            units(sLat, sLon).ifEmpty { throw ApiError(500, "当前暂无可用车辆") }.map {
                val cars = it.cars["${m.id}"] ?: 0
                val pool = it.poolSeats["${m.id}"] ?: 0
                mapOf("id" to it.id, "serviceUnitId" to it.id, "affiliatedUnitType" to it.affiliatedUnitType, "img" to it.img,
                    "name" to it.name, "amount" to fmt("%.2f", st.estimate(m, dist)), "price" to fmt("%.2f", m.mileagePrice),
                    "mileage" to fmt("%.1f", dist), "isHasCar" to if (cars > 0 || pool > 0) 0 else 1,
                    "carpooling" to if (cars == 0 && pool > 0) "1" else "0")
            }
        },
        "api/orderCharteredCar/getServiceUnit" by {
            val (lat, lon) = st.lonLat(s("startLonLat"))
            units(lat, lon).map { mapOf("id" to it.id, "serviceUnitId" to it.id, "affiliatedUnitType" to it.affiliatedUnitType, "name" to it.name, "img" to it.img) }
        },
        "api/orderPrivateCar/getReasonsTravel" by { seed.reasons },
        "api/orderCharteredCar/getCharterTime" by { mapOf("days" to st.s.charterDays) },
        "base/site/queryLocation" by { seed.sites.firstOrNull { it.id == i("siteId") }?.anchors ?: throw ApiError(500, "站点不存在") },
        "base/site/areaMonitoring" by {
            val site = seed.sites.firstOrNull { it.id == i("siteId") } ?: throw ApiError(500, "站点不存在")
            val (lat, lon) = st.lonLat(s("lonLat"))
            val c = opt("code") ?: ""
            if ((c.length < 4 || c.take(4) == site.city.take(4)) && km(lat, lon, site.lat, site.lon) * 1000 <= site.radius) 1 else 0
        },
        "api/driver/queryDriverInfo" by {
            val d = seed.drivers.firstOrNull { it.id == i("id") } ?: throw ApiError(500, "司机不存在")
            mapOf("avatar" to d.avatar, "name" to d.name, "licensePlate" to d.licensePlate, "brand" to d.brand,
                "carColor" to d.carColor, "score" to d.score, "orderNum" to d.orderNum)
        },
        "api/driver/queryOrderEvaluate" by {
            page(st.orders.values.filter { it.driverId == i("id") && it.state == 9 && it.evaluateTime.isNotEmpty() }.reversed()
                .map { mapOf("time" to it.evaluateTime, "fraction" to it.orderScore.toDouble(), "content" to it.evaluate) })
        },
        // ---- sign-in and account ----
        "base/queryCaptcha" by {
            val phone = s("phone")
            if (!phone.matches(Regex("1\\d{10}"))) throw ApiError(500, "手机号格式不正确")
            val code = "%06d".format((0..999999).random())
            st.codes[phone] = code
            st.sentCodes[phone] = code
            println("SMS code for $phone: $code")
            mapOf<String, Any>()
        },
        "base/user/captchaLogin" by {
            val phone = s("phone")
            st.checkCode(phone, s("code"))
            val u = st.users.values.firstOrNull { it.phone == phone } ?: st.newUser(phone)
            val old = u.token
            val token = st.login(u)
            // the same user logged in elsewhere: the old session is told
            if (old != null) push(u.id, "OFFLINE", mapOf("userId" to u.id))
            mapOf("appid" to u.appid, "token" to token, "id" to u.id, "userId" to u.id)
        },
        "api/user/queryUserInfo" by {
            mapOf("nickName" to u.nickName, "phone" to u.phone, "emergencyContact" to u.emergencyContact,
                "emergencyContactNumber" to u.emergencyContactNumber, "balance" to u.balance)
        },
        "api/user/setUrgentUser" by {
            if (s("name").isEmpty() || !s("phone").matches(Regex("1\\d{10}"))) throw ApiError(500, "请填写正确的紧急联系人")
            if (s("phone") == u.phone) throw ApiError(500, "紧急联系人不能是本人")
            u.emergencyContact = s("name")
            u.emergencyContactNumber = s("phone")
            mapOf<String, Any>()
        },
        "api/user/bindingPhone" by { changePhone(this) },
        "api/user/updatePhone" by { changePhone(this) },
        "api/user/checkCaptcha" by {
            if (s("phone") != u.phone) throw ApiError(500, "手机号与当前账号不符")
            st.checkCode(s("phone"), s("code"))
            mapOf<String, Any>()
        },
        "api/user/updatePassword" by {
            if (s("password").length < 6) throw ApiError(500, "密码至少6位")
            u.password = s("password")
            mapOf<String, Any>()
        },
        "api/user/cancellation" by {
            if (st.orders.values.any { it.userId == u.id && it.orderType != 6 && (it.state in 1..7 || it.state in 11..12) })
                throw ApiError(500, "您还有未完成的订单，暂不能注销")
            u.token?.let { st.tokens.remove(it) }
            st.users.remove(u.id)
            mapOf<String, Any>()
        },
        "api/user/getCommonAddress" by { u.addresses },
        "api/user/addCommonAddress" by {
            val a = opt("id")?.toIntOrNull()?.let { id -> u.addresses.firstOrNull { it.id == id } ?: throw ApiError(500, "地址不存在") }
                ?: Address(st.next("address"), "", "", 0.0, 0.0, "", "", 0).also { u.addresses += it }
            a.remark = s("remark"); a.address = s("address"); a.lat = d("lat"); a.lon = d("lon")
            a.code = s("code"); a.cityName = s("cityName"); a.openCityId = i("openCityId")
            mapOf("id" to a.id)
        },
        "api/orderPrivateCar/getPassenger" by { u.passengers.values.toList() },
        // ---- orders ----
        "api/taxi/taxiOrder" by { rideOrder(this, 2) },
        "api/orderPrivateCar/saveOrderPrivateCar" by { rideOrder(this, 1) },
        "api/orderCharteredCar/orderCharteredCar" by {
            val o = newOrder(u, 6, this)
            val m = st.model(i("serverCarModelId")) ?: throw ApiError(500, "请选择车型")
            val unit = seed.units.firstOrNull { it.id == i("serviceUnitId") } ?: throw ApiError(500, "请选择供车单位")
            o.carModelId = m.id
            o.serverCarModel = m.name
            o.serviceUnitType = unit.affiliatedUnitType
            o.carTime = d("carTime")
            o.time = "${s("travelTime")} 至 ${s("endTime")}"
            o.peopleNumber = i("peopleNumber")
            o.orderUserList = st.passengers(u, opt("orderUsernfo"))
            o.reasonsTravelName = seed.reasons.firstOrNull { it.id == opt("reasonsTravelId")?.toIntOrNull() }?.name ?: ""
            o.remark = "联系人：${s("contactPerson")} ${s("contactPhone")}"
            st.orders[o.orderId] = o
            id(o)
        },
        "api/orderCrossCity/orderCrossCity" by {
            val o = newOrder(u, 3, this)
            val m = st.model(i("serverCarModelId")) ?: throw ApiError(500, "请选择车型")
            o.carModelId = m.id
            o.serverCarModel = m.name
            o.peopleNumber = i("peopleNumber")
            o.seatNumber = s("seatNumber")
            o.remark = opt("remark") ?: ""
            st.setDriver(o, seed.drivers.firstOrNull { it.id == i("driverId") })
            st.price(o, m, straight(o))
            // carpooling (travelMode 1) pays for the seats taken of the car
            if (i("travelMode") == 1 && i("totalSeat") > 0) o.orderMoney = round2(o.orderMoney * o.peopleNumber / i("totalSeat"))
            st.orders[o.orderId] = o
            id(o)
        },
        "api/orderCrossCity/saveOrderFerry" by {
            val cross = st.orders[i("crossCityOrderId")]?.takeIf { it.userId == u.id && it.orderType == 3 }
                ?: throw ApiError(500, "跨城订单不存在")
            val m = s("serverCarModelIds").split(",").mapNotNull { it.trim().toIntOrNull() }.firstNotNullOfOrNull { st.model(it) }
                ?: throw ApiError(500, "请选择车型")
            val o = newOrder(u, 1, this)
            o.carModelId = m.id
            o.serverCarModel = m.name
            o.serviceUnitType = 3
            o.remark = (if (i("place") == 1) "跨城接驳：送往上车点" else "跨城接驳：从下车点出发") + "（订单${cross.orderName}）"
            st.price(o, m, straight(o))
            st.orders[o.orderId] = o
            id(o)
        },
        "api/order/queryMyOrderList" by {
            val type = i("type")
            val audit = opt("auditState")?.toIntOrNull()
            page(st.orders.values.filter {
                it.userId == u.id && (it.orderType == type || (type == 5 && it.orderType == 6)) &&
                    when (audit) { null -> true; 0 -> it.auditState >= 1; 1 -> it.auditState == 1; else -> it.auditState >= 2 }
            }.reversed())
        },
        "api/order/queryOrderInfo" by { order("orderId") },
        "api/order/queryServingOrder" by { st.orders.values.filter { it.userId == u.id && it.orderType < 4 && (it.state in 1..6 || it.state == 11) } }, // rides
        "api/order/queryTrack" by { order("orderId").track },
        "api/netty/queryOrderServer" by {
            val o = order("orderId")
            val d = seed.drivers.firstOrNull { it.id == o.driverId } ?: throw ApiError(500, "暂未派单")
            mapOf("orderId" to o.orderId, "lat" to d.lat, "lon" to d.lon)
        },
        "api/order/orderAuth" by {
            val o = order("orderId")
            val a = i("auditState")
            if (o.auditState != 1) throw ApiError(500, "订单已审核")
            if (a != 2 && a != 3) throw ApiError(500, "审核状态错误")
            o.auditState = a
            if (a == 3) {
                o.state = 13
                o.cancelReason = opt("auditNote") ?: "审核未通过"
            }
            push(o.userId, "ORDER_STATUS", status(o))
            mapOf<String, Any>()
        },
        "api/taxi/queryCancleAmount" by { mapOf("amount" to cancelFee(order("id"))) },
        "api/taxi/addCancle" by {
            val o = order("id")
            o.cancelReason = opt("reason") ?: ""
            o.cancelRemark = opt("remark") ?: ""
            o.cancelUserType = 1
            if (o.orderType == 6) {
                if (o.state != 1) throw ApiError(500, "订单已处理，不能取消")
                o.state = 3
            } else {
                if (o.state !in 1..4 && o.state != 11) throw ApiError(500, "当前订单不能取消")
                val fee = cancelFee(o)
                o.cancelMoney = fee
                o.cancelPayMoney = fee
                if (fee > 0) {
                    o.cancelId = st.next("cancel")
                    o.state = 12
                } else o.state = 10
            }
            mapOf("state" to o.state)
        },
        "api/taxi/cancleOrderTaxi" by {
            val o = order("id")
            if (o.state != 12 || o.cancelId != i("cancleId")) throw ApiError(500, "没有待支付的取消费")
            if (st.pay(u, i("payType"), o.cancelPayMoney)) o.state = 10
            ""
        },
        "api/taxi/queryBalance" by { mapOf("balance" to u.balance, "coupon" to st.usableCoupons(u, order("orderId")).size) },
        "api/taxi/queryCoupon" by { page(st.usableCoupons(u, order("orderId"))) },
        "api/taxi/payTaxiOrder" by {
            val o = order("orderId")
            if (o.state != 7) throw ApiError(500, "订单不是待支付状态")
            val coupon = opt("couponId")?.toIntOrNull()?.let { c ->
                st.usableCoupons(u, o).firstOrNull { it.id == c } ?: throw ApiError(500, "优惠券不可用")
            }
            val amount = round2(max(0.0, o.orderMoney - (coupon?.money ?: 0.0)))
            if (st.pay(u, i("payType"), amount)) {
                coupon?.state = 2
                o.couponMoney = coupon?.money ?: 0.0
                o.payMoney = amount
                o.state = if (o.orderType == 4) 1 else 8 // a logistics order is paid before a driver takes it
            }
            ""
        },
        "api/orderLogistics/payOrderLogisticsSpread" by {
            val o = order("orderId")
            if (o.orderType != 4 || o.state != 8) throw ApiError(500, "订单无需补差价")
            if (st.pay(u, i("payType"), o.differenceMoney)) {
                o.payMoney = round2(o.payMoney + o.differenceMoney)
                o.state = 12
            }
            ""
        },
        "api/taxi/orderEvaluate" by {
            val o = order("orderId")
            if (o.state != 8) throw ApiError(500, "订单不是待评价状态")
            val f = i("fraction")
            if (f !in 1..5) throw ApiError(500, "请选择评分")
            o.orderScore = f
            o.evaluate = opt("content") ?: ""
            o.evaluateTime = now("yyyy-MM-dd HH:mm:ss")
            o.state = 9
            seed.drivers.firstOrNull { it.id == o.driverId }?.let { d ->
                val scores = st.orders.values.filter { it.driverId == d.id && it.state == 9 }.map { it.orderScore.toDouble() }
                d.score = round2((d.score * 10 + scores.sum()) / (10 + scores.size))
            }
            mapOf<String, Any>()
        },
        "api/taxi/queryRedMoney" by {
            val o = order("orderId")
            mapOf("amount" to if (o.state == 9 && !o.redShared) st.s.shareRedMoney else 0.0)
        },
        "api/taxi/shareRedEnvelope" by {
            val o = order("orderId")
            if (o.state != 9 || o.redShared) throw ApiError(500, "红包已领取")
            o.redShared = true
            u.balance = round2(u.balance + st.s.shareRedMoney)
            mapOf("amount" to st.s.shareRedMoney)
        },
        "api/taxi/complaintService" by {
            val d = seed.drivers.firstOrNull { it.id == i("driverId") } ?: throw ApiError(500, "司机不存在")
            if (s("reason").isEmpty()) throw ApiError(500, "请选择投诉原因")
            st.complaints += mapOf("userId" to u.id, "driverId" to d.id, "reason" to s("reason"),
                "description" to (opt("description") ?: ""), "time" to now())
            mapOf<String, Any>()
        }
    )

    /** A fee once a driver has taken a ride (not charter or logistics) and is on the way (states 2 to 4). */
    private fun cancelFee(o: Order) = if (o.orderType < 4 && o.state in 2..4) st.s.cancelFee else 0.0

    private fun changePhone(r: Req): Any {
        val phone = r.s("phone")
        if (!phone.matches(Regex("1\\d{10}"))) throw ApiError(500, "手机号格式不正确")
        if (st.users.values.any { it.phone == phone && it.id != r.u.id }) throw ApiError(500, "该手机号已被注册")
        st.checkCode(phone, r.s("code"))
        r.u.phone = phone
        return mapOf<String, Any>()
    }

    fun status(o: Order) = mapOf("orderId" to o.orderId, "orderType" to o.orderType, "state" to o.state, "auditState" to o.auditState)
}
