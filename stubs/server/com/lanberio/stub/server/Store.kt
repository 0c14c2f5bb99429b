// Replacement for the app's backend (a server that can't be had): the in-memory store, seeded from seed.json, and
// its data. Written from the app's callers (network/ApiService, HttpManager, entity/*); the endpoints are in Api.kt.
package com.lanberio.stub.server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

// ---- seed (every property has a default so Gson builds it through the no-arg constructor) ----
class Func(val id: Int = 0, val name: String = "")
class City(val id: Int = 0, val name: String = "", val content: String = "",
           val lat: Double = 0.0, val lon: Double = 0.0, val functions: List<Int> = emptyList())
class PhoneRow(val city: String = "", val type: Int = 0, val phone: String = "")
class CarModel(val id: Int = 0, val name: String = "", val img: String = "", val startMoney: Double = 0.0,
               val startMileage: Double = 0.0, val mileagePrice: Double = 0.0, val durationPrice: Double = 0.0,
               val longDistanceKm: Double = 0.0, val longDistancePrice: Double = 0.0, val types: List<Int> = emptyList())
class ServiceUnit(val id: Int = 0, val name: String = "", val city: String = "", val lat: Double = 0.0, val lon: Double = 0.0,
                  val affiliatedUnitType: Int = 0, val img: String = "", val cars: Map<String, Int> = emptyMap(),
                  val poolSeats: Map<String, Int> = emptyMap())
class Reason(val id: Int = 0, val name: String = "")
class Driver(val id: Int = 0, val name: String = "", val phone: String = "", val avatar: String = "",
             val licensePlate: String = "", val brand: String = "", val carColor: String = "", var score: Double = 0.0,
             var orderNum: Int = 0, var lat: Double = 0.0, var lon: Double = 0.0, val types: List<Int> = emptyList())
class Site(val id: Int = 0, val name: String = "", val city: String = "", val lat: Double = 0.0, val lon: Double = 0.0,
           val radius: Double = 0.0, val anchors: List<JsonObject> = emptyList())
class CouponTpl(val name: String = "", val money: Double = 0.0, val fullMoney: Double = 0.0, val userType: Int = 0, val days: Int = 30)
class UserSeed(val phone: String = "", val nickName: String = "", val balance: Double = 0.0,
               val logistics: List<Order> = emptyList()) // the app books no logistics: the user's seeded orders
class Settings(val charterDays: Int = 30, val idleRadiusKm: Double = 3.0, val unitRadiusKm: Double = 50.0,
               val cancelFee: Double = 5.0, val shareRedMoney: Double = 3.0, val newUserBalance: Double = 0.0,
               val avgSpeedKmh: Double = 30.0)
class Seed(val agreements: Map<String, String> = emptyMap(), val version: JsonObject = JsonObject(),
           val functions: List<Func> = emptyList(), val cities: List<City> = emptyList(),
           val phones: List<PhoneRow> = emptyList(), val notices: List<JsonObject> = emptyList(),
           val ads: List<JsonObject> = emptyList(), val taxi: CarModel = CarModel(),
           val carModels: List<CarModel> = emptyList(), val units: List<ServiceUnit> = emptyList(),
           val reasons: List<Reason> = emptyList(), val drivers: List<Driver> = emptyList(),
           val sites: List<Site> = emptyList(), val newUserCoupons: List<CouponTpl> = emptyList(),
           val users: List<UserSeed> = emptyList(), val settings: Settings = Settings())

// ---- state ----
class User(val id: Int, var phone: String, val appid: String, var nickName: String, var balance: Double) {
    var token: String? = null
    var password = ""
    var emergencyContact = ""
    var emergencyContactNumber = ""
    val addresses = mutableListOf<Address>()
    val passengers = LinkedHashMap<String, Passenger>()
    val coupons = mutableListOf<Coupon>()
}

class Address(val id: Int, var remark: String, var address: String, var lat: Double, var lon: Double, var code: String,
              var cityName: String, var openCityId: Int)
class Passenger(val name: String = "", val nickName: String = "", val phone: String = "")
class Coupon(val id: Int, val name: String, val money: Double, val fullMoney: Double, val time: String, val userType: Int,
             var state: Int = 1, val type: Int = 1)
class Point(val lat: Double, val lon: Double)

/** An order; the serialized fields are the ones the app's Order reads. */
class Order {
    @Transient var userId = 0
    @Transient var carModelId = 0
    @Transient var track = mutableListOf<Point>()
    @Transient var redShared = false
    @Transient var evaluateTime = ""
    var orderId = 0
    var orderType = 0 // 1 special car, 2 taxi, 3 cross-city, 4 logistics, 6 charter (asked for as 5)
    var orderName = ""
    var orderTime = ""
    var insertTime = ""
    var travelTime = ""
    var time = ""
    var arriveTime = ""
    var state = 1
    var auditState = 0
    var startAddress = ""
    var startLat = 0.0
    var startLon = 0.0
    var endAddress = ""
    var endLat = 0.0
    var endLon = 0.0
    var serverCarModel = ""
    var serviceUnitType = 0
    var reasonsTravelName = ""
    var reasonsTravelDetail = ""
    var remark = ""
    var peopleNumber = 1
    var seatNumber = ""
    var carTime = 0.0
    var tipMoney = 0.0
    var driverId = 0
    var driverName = ""
    var driverPhone = ""
    var driverAvatar = ""
    var licensePlate = ""
    var brand = ""
    var carColor = ""
    var score = 0.0
    var orderNum = 0
    var startMoney = 0.0
    var startMileage = 0.0
    var mileage = 0.0
    var mileageMoney = 0.0
    var duration = 0
    var durationMoney = 0.0
    var longDistance = 0.0
    var longDistanceMoney = 0.0
    var orderTotalMileage = 0.0
    var orderMoney = 0.0
    var differenceMoney = 0.0 // logistics: the extra fare to pay in state 8
    var payMoney = 0.0
    var couponMoney = 0.0
    var cancelId = 0
    var cancelMoney = 0.0
    var cancelPayMoney = 0.0
    var cancelReason = ""
    var cancelRemark = ""
    var cancelUserType = 0 // 1 user, 2 back office, 3 dispatch
    var orderScore = 0
    var evaluate = ""
    var orderUserList = mutableListOf<Passenger>()
}

class ApiError(val code: Int, msg: String) : Exception(msg)

fun now(pattern: String = "yyyy-MM-dd HH:mm"): String = SimpleDateFormat(pattern).format(Date())
fun fmt(pattern: String, v: Double): String = String.format(java.util.Locale.ROOT, pattern, v)
fun round2(v: Double) = (v * 100).roundToInt() / 100.0

/** Great-circle distance in km. */
fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val r = Math.PI / 180
    val a = sin((lat2 - lat1) * r / 2).let { it * it } + cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).let { it * it }
    return 2 * 6371 * asin(sqrt(a))
}

class Store(val seed: Seed) {
    val s = seed.settings
    val users = LinkedHashMap<Int, User>()
    val tokens = HashMap<String, User>()
    val orders = LinkedHashMap<Int, Order>()
    val codes = HashMap<String, String>()     // phone -> code still to be used
    val sentCodes = HashMap<String, String>() // phone -> last code sent
    val complaints = mutableListOf<Map<String, Any>>()
    private val seqs = HashMap<String, Int>()

    init {
        seed.users.forEach { us ->
            val u = newUser(us.phone).apply { nickName = us.nickName; balance = us.balance }
            us.logistics.forEach { o -> o.userId = u.id; o.orderId = next("order"); o.orderType = 4; orders[o.orderId] = o }
        }
    }

    fun next(kind: String) = seqs.merge(kind, 1, Int::plus)!!

    fun newUser(phone: String): User {
        val id = next("user")
        val u = User(id, phone, "app" + (100000 + id) + java.util.UUID.randomUUID().toString().take(6), "乘客" + phone.takeLast(4), s.newUserBalance)
        seed.newUserCoupons.forEach {
            val until = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + it.days * 86400000L))
            u.coupons += Coupon(next("coupon"), it.name, it.money, it.fullMoney, "有效期至$until", it.userType)
        }
        users[id] = u
        return u
    }

    /** Gives the user a fresh token; the old one stops working. */
    fun login(u: User): String {
        u.token?.let { tokens.remove(it) }
        val t = java.util.UUID.randomUUID().toString().replace("-", "")
        u.token = t
        tokens[t] = u
        return t
    }

    fun checkCode(phone: String, code: String) {
        if (code.isEmpty() || codes[phone] != code) throw ApiError(500, "验证码错误")
        codes.remove(phone)
    }

    /** The open city of an adcode: a district adcode (510105) counts for its city (510100). */
    fun cityOf(code: String) = seed.cities.firstOrNull { code.length >= 4 && it.content.take(4) == code.take(4) }

    fun model(id: Int) = seed.carModels.firstOrNull { it.id == id }

    fun lonLat(v: String): Pair<Double, Double> {
        val p = v.split(",").mapNotNull { it.trim().toDoubleOrNull() }
        if (p.size != 2) throw ApiError(500, "坐标格式错误")
        return p[1] to p[0] // lat, lon
    }

    /** Fare of a ride of [distance] km with [m]'s prices, as the order's price fields. */
    fun price(o: Order, m: CarModel, distance: Double) {
        val minutes = (distance / s.avgSpeedKmh * 60).roundToInt()
        o.startMoney = m.startMoney
        o.startMileage = m.startMileage
        o.mileage = round2(distance)
        o.mileageMoney = round2(max(0.0, distance - m.startMileage) * m.mileagePrice)
        o.duration = minutes
        o.durationMoney = round2(minutes * m.durationPrice)
        o.longDistance = round2(max(0.0, distance - m.longDistanceKm))
        o.longDistanceMoney = round2(o.longDistance * m.longDistancePrice)
        o.orderTotalMileage = o.mileage
        o.orderMoney = round2(o.startMoney + o.mileageMoney + o.durationMoney + o.longDistanceMoney + o.tipMoney)
    }

    fun estimate(m: CarModel, distance: Double) = Order().also { price(it, m, distance) }.orderMoney

    /** Prices a finished ride by its track (or the straight line when no track was driven). */
    fun finishRide(o: Order) {
        val d = if (o.track.size >= 2) o.track.zipWithNext { a, b -> km(a.lat, a.lon, b.lat, b.lon) }.sum()
        else km(o.startLat, o.startLon, o.endLat, o.endLon)
        price(o, if (o.orderType == 2) seed.taxi else model(o.carModelId) ?: seed.carModels.first(), d)
        o.arriveTime = now()
    }

    fun busy(d: Driver) = orders.values.any { it.driverId == d.id && it.state in 2..6 && it.orderType != 6 }

    /** The nearest idle driver, preferring those who serve the order's kind. */
    fun assignDriver(o: Order) {
        val kind = if (o.orderType == 6) 1 else o.orderType
        val d = seed.drivers.filter { !busy(it) }
            .sortedWith(compareBy({ kind !in it.types }, { km(o.startLat, o.startLon, it.lat, it.lon) }))
            .firstOrNull() ?: throw ApiError(500, "暂无空闲司机")
        setDriver(o, d)
    }

    fun setDriver(o: Order, d: Driver?) {
        o.driverId = d?.id ?: 0
        o.driverName = d?.name ?: ""
        o.driverPhone = d?.phone ?: ""
        o.driverAvatar = d?.avatar ?: ""
        o.licensePlate = d?.licensePlate ?: ""
        o.brand = d?.brand ?: ""
        o.carColor = d?.carColor ?: ""
        o.score = d?.score ?: 0.0
        o.orderNum = d?.orderNum ?: 0
    }

    /** Passengers named in an order (a JSON list of {name, phone}) are kept in the user's passenger history. */
    fun passengers(u: User, json: String?): MutableList<Passenger> {
        val list = try {
            com.google.gson.Gson().fromJson(json, Array<Passenger>::class.java)?.toList() ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        return list.filter { it.phone.isNotEmpty() }.map { p ->
            Passenger(p.name, p.nickName.ifEmpty { p.name }, p.phone).also { u.passengers[it.phone] = it }
        }.toMutableList()
    }

    fun usableCoupons(u: User, o: Order) = u.coupons.filter {
        it.state == 1 && (it.userType == 0 || it.userType == o.orderType) && it.fullMoney <= o.orderMoney
    }

    /** Takes [amount] by pay way 3 (the user's balance) or by ways 1/2 (billing: paid only when a test set it). */
    fun pay(u: User, way: Int, amount: Double): Boolean = when (way) {
        3 -> {
            if (u.balance < amount) throw ApiError(500, "余额不足")
            u.balance = round2(u.balance - amount)
            true
        }
        1, 2 -> StubServer.billingPaid
        else -> throw ApiError(500, "不支持的支付方式")
    }
}
