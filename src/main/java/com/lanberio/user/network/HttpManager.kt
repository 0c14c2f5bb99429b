/*
 * Wraps the user app's server calls in one singleton object, and each method returns an RxJava
 * Flowable of ResultData from ApiService. Most write calls follow the same path: the fields go
 * into a HashMap, the stored appid is added, SignUtil.getSign derives a sign from that map, the
 * sign is put back under "sign", and the map is posted through getBaseResponse with an endpoint
 * path. Many reads build the same map only to compute the sign, then pass the fields, the sign and
 * the appid as separate arguments to a typed ApiService method. The simple lookups skip the map
 * and the sign and forward their arguments directly. The only state shared across calls is the
 * appid kept in preferences and the Retrofit instance behind request().
 */
package com.lanberio.user.network

import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.utils.SPUtils

import com.google.gson.JsonObject
import com.lanberio.user.network.entity.Address
import com.lanberio.user.network.entity.Anchor
import com.lanberio.user.network.entity.CarPrice
import com.lanberio.user.network.entity.City
import com.lanberio.user.network.entity.Coupon
import com.lanberio.user.network.entity.Department
import com.lanberio.user.network.entity.DriverInfo
import com.lanberio.user.network.entity.Evaluation
import com.lanberio.user.network.entity.Function
import com.lanberio.user.network.entity.Goods
import com.lanberio.user.network.entity.Line
import com.lanberio.user.network.entity.Message
import com.lanberio.user.network.entity.OpenCity
import com.lanberio.user.network.entity.Order
import com.lanberio.user.network.entity.PassengerInfo
import com.lanberio.user.network.entity.Phone
import com.lanberio.user.network.entity.Point
import com.lanberio.user.network.entity.RealName
import com.lanberio.user.network.entity.SeatInfo
import com.lanberio.user.network.entity.ServiceRecord
import com.lanberio.user.network.entity.Shift
import com.lanberio.user.network.entity.TrippingInfo
import com.lanberio.user.network.entity.UserInfo
import com.lanberio.user.network.entity.VersionData
import com.lanberio.user.network.entity.WalletRecord

import io.reactivex.Flowable

/**
 * Kotlin object with no mutable fields of its own, so callers use HttpManager.method() directly,
 * and each request is built only from its arguments plus the stored appid.
 */
object HttpManager {

    /**
     * Default page size for paged lists. It is the default of every size parameter, and
     * queryCoupon and queryMyCoupons always send it because they have no size parameter.
     */
    private const val PAGE_SIZE = 20

    /**
     * Calls create on the shared Retrofit instance every time a method runs, and no ApiService
     * proxy is kept in this object.
     */
    private fun request(): ApiService {
        return RRetrofit.instance().create(ApiService::class.java)
    }

    /**
     * Reads the appid saved in preferences under the key appid on each call, so a value saved
     * later is used by the next request. Signed methods put it into the map before calling
     * SignUtil.getSign, so the sign input includes it.
     */
    private fun getAppId(): String = SPUtils.instance().getString("appid")

    /**
     * 获取服务协议
     */
    fun getH5(
        type: Int
    ): Flowable<ResultData<JsonObject>> {
        // Forwarded unchanged, with no appid or sign added.
        return request().getH5(type)
    }

    /**
     * 获取电话
     */
    fun getPhone(code: String): Flowable<ResultData<ArrayList<Phone>>> {
        // Passes the code straight through, with no signature, unlike the map-based methods
        // further down.
        return request().getPhone(code)
    }


    /**
     * 随机-电话
     */
    fun queryPhones(code: String): Flowable<ResultData<ArrayList<Phone>>> {
        return request().queryPhones(code)
    }

    /**
     * 获取所有公告
     */
    fun queryNotices(type: Int): Flowable<ResultData<ArrayList<Message>>> {
        return request().queryNotices(type)
    }

    /**
     *  获取轮询广告
     */
    fun getAds(type: Int, code: String): Flowable<ResultData<ArrayList<Message>>> {
        return request().getAds(type, code)
    }

    /**
     * 1.获取短信验证码
     */
    fun sendSms(phone: String, type: Int): Flowable<ResultData<JsonObject>> {
        // The ApiService method is named getCode. This wrapper forwards phone and type to it
        // unchanged.
        return request().getCode(phone, type)
    }

    /**
     *  code:验证码 area：邀请人地区码 ip：ip地址
     * 2.登录-验证码登录
     */
    fun codeLogin(
        phone: String, code: String,
        area: String? = null,
        ip: String? = null
    ): Flowable<ResultData<JsonObject>> {
        // area and ip default to null, so callers can leave them out, and any nulls reach
        // ApiService as they are.
        return request().codeLogin(phone, code, area, ip)
    }

    /**
     * 3.登录-密码登录
     */
    fun pwdLogin(phone: String, password: String): Flowable<ResultData<JsonObject>> {
        return request().pwdLogin(phone, password)
    }

    /**
     * openid:微信ID registAreaCode：注册地区码 sex:性别
     * 4.登录-微信登录
     */
    fun wxLogin(
        openid: String?,
        registAreaCode: String,
        unionid: String?,
        avatar: String?,
        nickName: String?,
        sex: Int?
    ): Flowable<ResultData<JsonObject>> {
        // Every WeChat field except registAreaCode may be null, and each is forwarded as given.
        return request().wxLogin(openid, registAreaCode, unionid, avatar, nickName, sex)
    }

    /**
     * 一键登录
     */
    fun oneClickLogin(
        token: String
    ): Flowable<ResultData<JsonObject>> {
        return request().oneClickLogin(token)
    }

    /**
     * 绑定手机
     */
    fun bindingPhone(code: String, phone: String): Flowable<ResultData<JsonObject>> {
        // Signed-map pattern: code and phone go in first and appid last, so the sign covers
        // exactly those three entries. The sign is added only after it is computed, so it never
        // covers itself.
        val map = HashMap<String, Any>()
        map["code"] = code
        map["phone"] = phone
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/bindingPhone", map)
    }


    /**
     *4.用户注销
     */
    fun unregister(): Flowable<ResultData<JsonObject>> {
        // With no other fields, the sign input here is the appid entry alone.
        val map = HashMap<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/cancellation", map)
    }

    /**
     * 6.忘记密码
     */
    fun forgetPassword(
        code: String,
        password: String,
        phone: String
    ): Flowable<ResultData<JsonObject>> {
        // Unlike the other account changes, this goes through a typed ApiService call with no
        // appid or sign.
        return request().forgetPassword(code, password, phone)
    }

    /**
     * 1.当前城市是否开通
     */
    fun isOpenCity(code: String): Flowable<ResultData<JsonObject>> {
        return request().isOpenCity(code)
    }

    /**
     *  查询业务danw
     */
    fun queryBusiness(
        city: String,
        province: String,
        district: String
    ): Flowable<ResultData<ArrayList<Function>>> {
        // Arguments are forwarded in the order city, district, province, which differs from this
        // method's own parameter order. Callers still pass them in this method's order.
        return request().queryBusiness(city, district, province)
    }

    /**
     *  查询业务danw
     */
    fun queryBusinessById(
        id: Int
    ): Flowable<ResultData<ArrayList<Function>>> {
        return request().queryBusinessById(id)
    }

    /**
     *  已开通城市
     */
    fun queryOpenCity(
    ):  Flowable<ResultData<ArrayList<OpenCity>>> {
        return request().queryOpenCity()
    }

    /**
     *  附近司机数量
     */
    fun getDriverNum(
        lat: Double,
        lon: Double,
        type: Int
    ):  Flowable<ResultData<JsonObject>> {
        return request().getDriverNum(lat, lon, type)
    }

    /**
     *   查询服务车型
     */
    fun queryServerCarModel(
        start: String,
        end: String,
        type: Int
    ):  Flowable<ResultData<ArrayList<CarPrice>>> {
        return request().queryServerCarModel(start, end, type)
    }

    /**
     *   查询车型费用
     */
    fun queryCarModel(
        start: String,
        end: String,
        time: String,
        phone: String?,
        serverCarModelId: Int
    ):  Flowable<ResultData<ArrayList<Department>>> {
        // phone is nullable and is forwarded as null when absent.
        return request().queryCarModel(start, end, time, phone, serverCarModelId)
    }

    /**
     *   下单保存
     */
    fun addTaxiOrder(
        endAddress: String,
        endLat: Double,
        endLon: Double,
        orderSource: Int,
        orderType: Int,
        placementLat: Double,
        placementLon: Double,
        startAddress: String,
        startLat: Double,
        startLon: Double,
        substitute: Int,
        tipMoney: Int,
        travelTime: String,
        driverId: Int?,
        passengers: String?,
        passengersPhone: String?,
        serverCarModelId: Int? = 0,
        type: Int = 1,
        businessType: Int = 2,
        affiliatedUnitType: Int = 3,//所属单位的类型
        carpooling: Int = 0,//是否拼车
        orderUsernfo: String = "",//更多需求
    reasonsTravelDetail: String = "",//出行事由
        reasonsTravelId: Int = 0,//出行事由
    ):  Flowable<ResultData<JsonObject>> {
        // Fields sent with every taxi or private car order. Defaults fill type,
        // affiliatedUnitType, carpooling, orderUsernfo and both travel-reason fields when callers
        // leave them out, for example carpooling 0 and an empty orderUsernfo.
        val map = HashMap<String, Any>()
        map["endAddress"] = endAddress
        map["endLat"] = endLat
        map["endLon"] = endLon
        map["orderSource"] = orderSource
        map["orderType"] = orderType
        map["placementLat"] = placementLat
        map["placementLon"] = placementLon
        map["startAddress"] = startAddress
        map["startLat"] = startLat
        map["startLon"] = startLon
        map["substitute"] = substitute
        map["tipMoney"] = tipMoney
        // type is the caller's value or 1. businessType itself is never put into the map: it only
        // picks the endpoint and decides whether serverCarModelId is sent.
        map["type"] = type
        map["travelTime"] = travelTime
        map["affiliatedUnitType"] = affiliatedUnitType
        map["carpooling"] = carpooling
        map["orderUsernfo"] = orderUsernfo
        map["reasonsTravelDetail"] = reasonsTravelDetail
        map["reasonsTravelId"] = reasonsTravelId

        // The let block always runs, and only the serverCarModelId step depends on businessType
        // being 1. driverId, passengers and passengersPhone are added for every business type
        // whenever they are non-null, because a HashMap<String, Any> cannot hold a null value.
        businessType.let {
            if (it==1){
                // serverCarModelId defaults to 0. With businessType 1 it is therefore sent as 0
                // unless the caller passes null explicitly.
                serverCarModelId?.let {
                    map["serverCarModelId"] = serverCarModelId
                }
            }
            driverId?.let {
                map["driverId"] = driverId
            }
            passengers?.let {
                map["passengers"] = passengers
            }
            passengersPhone?.let {
                map["passengersPhone"] = passengersPhone
            }
        }
        // appid is added last before signing, so the sign covers every field chosen above, the
        // optional ones included.
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        // businessType 2, the default, posts to the taxi endpoint. Any other value, for example 1
        // or 3, posts the same map to the private car endpoint.
        return if (businessType==2){
            request().getBaseResponse("api/taxi/taxiOrder", map)
        }else{
            request().getBaseResponse("api/orderPrivateCar/saveOrderPrivateCar", map)
        }
    }

    //添加轮渡订单
    fun saveOrderFerry(
        endAddress: String,
        endLat: Double,
        endLon: Double,
        orderSource: Int,
        placementLat: Double,
        placementLon: Double,
        startAddress: String,
        startLat: Double,
        startLon: Double,
        travelTime: String,
        serverCarModelIds: String,
        crossCityOrderId: Int,
        place: Int,
    ):  Flowable<ResultData<JsonObject>> {
        // All thirteen ferry fields are required and always sent, with no optional entries.
        // serverCarModelIds travels as one caller-built string.
        val map = HashMap<String, Any>()
        map["endAddress"] = endAddress
        map["endLat"] = endLat
        map["endLon"] = endLon
        map["orderSource"] = orderSource
        map["placementLat"] = placementLat
        map["placementLon"] = placementLon
        map["startAddress"] = startAddress
        map["startLat"] = startLat
        map["startLon"] = startLon
        map["travelTime"] = travelTime
        map["serverCarModelIds"] = serverCarModelIds
        map["crossCityOrderId"] = crossCityOrderId
        map["place"] = place

        // Same signing tail as the other map-based writes: appid in, sign computed, sign added,
        // then the map is posted.
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
       return request().getBaseResponse("api/orderCrossCity/saveOrderFerry",map)
    }

    /**
     *   层级查询地区
     */
    fun queryRegions(id: Int = 0): Flowable<ResultData<ArrayList<City>>> {
        // id defaults to 0, which is what gets sent when the caller passes none.
        return request().queryRegions(id)
    }

    /**
     *   查询物流单价
     */
    fun queryLogisticsUnitPrice(
        endAddress: String,
        startLonLat: String,
        type: Int
    ): Flowable<ResultData<JsonObject>> {
        // This map only feeds SignUtil: the sign is never put back into it. The typed call
        // receives the three fields, the sign and a fresh getAppId() read as separate arguments,
        // so the map entries must describe the same values that call sends.
        val map = HashMap<String, Any>()
        map["endAddress"] = endAddress
        map["startLonLat"] = startLonLat
        map["type"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryLogisticsUnitPrice(endAddress, startLonLat, type, sign, getAppId())
    }

    /**
     *   查询支付金额
     */
    fun queryPayMoney(
        endAddress: String,
        startLonLat: String,
        num: Int,
        type: Int
    ): Flowable<ResultData<JsonObject>> {
        // Forwarded without a sign, although it takes the same endAddress and startLonLat as
        // queryLogisticsUnitPrice.
        return request().queryPayMoney(endAddress, startLonLat, num, type)
    }

    /**
     *   查询订单列表
     */
    fun myOrderList(
        page: Int,
        type: Int,
        auditState: Int? = null,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<Order>>> {
        // page is sent under the key pageNum. A null auditState stays out of the sign input, and
        // the typed call receives that null as well.
        val map = HashMap<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["type"] = type
        auditState?.let {
            map["auditState"] = auditState
        }
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        // The typed call takes page, size, type and auditState, then the sign and the appid.
        return request().myOrderList(page, size, type, auditState, sign, getAppId())
    }

    /**
     *   订单详情
     */
    fun queryOrderInfo(
        id: Int,
        type: Int
    ): Flowable<ResultData<Order>> {
        // Order type 6 is sent as 5, in both the sign input and the request, and every other value
        // passes through unchanged. For example, id 12 with type 6 signs orderId 12, orderType 5
        // and appid, and type 3 stays 3.
        val orderType = if(type == 6){
            5
        }else{
            type
        }
        val map = HashMap<String, Any>()
        map["orderId"] = id
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryOrderInfo(id, orderType, sign, getAppId())
    }

    /**
     *  取消订单金额
     */
    fun cancelMoney(
        id: Int,
        type: Int
    ): Flowable<ResultData<JsonObject>> {
        // Same 6-to-5 mapping as queryOrderInfo. Here the id goes under the key id rather than
        // orderId, and the signed map itself is posted.
        val orderType = if(type == 6){
            5
        }else{
            type
        }
        val map = HashMap<String, Any>()
        map["id"] = id
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/queryCancleAmount", map)
    }

    /**
     *  重新推送
     */
    fun pushOrderTaxi(
        id: Int,
        orderType: Int
    ): Flowable<ResultData<JsonObject>> {
        // orderType is sent exactly as given, with no 6-to-5 mapping.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/pushOrderTaxi", map)
    }


    /**
     *   取消订单
     */
    fun cancelOrder(
        id: Int,
        orderType: Int,
        reason: String? = null,
        remark: String? = null
    ): Flowable<ResultData<JsonObject>> {
        // Maps order type 6 to 5 before anything else is built, so the key orderType always
        // carries the mapped value.
        val type = if(orderType == 6){
            5
        }else{
            orderType
        }
        val map = HashMap<String, Any>()
        map["id"] = id
        map["orderType"] = type
        // reason is dropped only when null, so an empty reason is still sent. remark is dropped
        // when null or empty, and the isNullOrEmpty check lets the compiler treat remark as
        // non-null in the assignment.
        reason?.let {
            map["reason"] = reason
        }
        if (!remark.isNullOrEmpty()) map["remark"] = remark
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/addCancle", map)
    }


    /**
     *   投诉客服
     * reason:投诉原因
     */
    fun complaintService(
        driverId: Int,
        description: String,
        reason: String
    ): Flowable<ResultData<JsonObject>> {
        val map = HashMap<String, Any>()
        map["driverId"] = driverId
        // An empty description is left out of the map, and so out of the sign. reason is always
        // sent, even when empty.
        if (description.isNotEmpty()) map["description"] = description
        map["reason"] = reason
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/complaintService", map)
    }

    /**
     *   支付尾款
     */
    fun queryBalance(
        orderId: Int,
        orderType: Int
    ): Flowable<ResultData<JsonObject>> {
        // orderId and orderType are posted as given, with no remapping of type 6.
        val map = HashMap<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/queryBalance", map)
    }

    /**
     *   查询行程订单详情
     */
    fun trippingInfo(
        id: Int,
        orderType: Int
    ): Flowable<ResultData<TrippingInfo>> {
        // The mapped type is used for both the sign and the typed call, so the two always agree.
        val type = if(orderType == 6){
            5
        }else{
            orderType
        }
        val map = HashMap<String, Any>()
        map["orderId"] = id
        map["orderType"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().trippingInfo(id, type, sign, getAppId())
    }

     /**
      *   查询订单支付信息
      */
    fun queryEndPush(
        id: Int,
        orderType: Int
    ): Flowable<ResultData<Order>> {
        // Sign-only map: orderId, orderType and appid feed the sign, and the sign is passed to the
        // typed call as its own argument. Type 6 is not remapped here.
        val map = HashMap<String, Any>()
        map["orderId"] = id
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryEndPush(id, orderType, sign, getAppId())
    }

    /**
     *   查询司机信息
     */
    fun queryDriverInfo(
        id: Int
    ): Flowable<ResultData<DriverInfo>> {
        // The sign covers the key id and appid, matching the id passed to the typed call.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryDriverInfo(id, sign, getAppId())
    }

    /**
     *   查询司机评价
     */
    fun queryDriverEvaluate(
        id: Int,
        page: Int,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<Evaluation>>> {
        // size defaults to PAGE_SIZE, so a request for page 1 signs id, pageNum 1, size 20 and
        // appid.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["pageNum"] = page
        map["size"] = size
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryDriverEvaluate(id, page, size, sign, getAppId())
    }

    /**
     *   用户信息
     */
    fun queryUserInfo(
    ): Flowable<ResultData<UserInfo>> {
        // With no arguments, the sign input holds only appid. The sign and appid then go to the
        // typed call as parameters.
        val map = HashMap<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryUserInfo(sign, getAppId())
    }

    /**
     *   修改个人信息
     */
    fun updateInfo(
        avatar: String?,
        birthday: String?,
        nickname: String?,
        sex: String?,
    ): Flowable<ResultData<JsonObject>> {
        // Each profile field is included only when non-null, so a call that changes only the
        // nickname sends nickname, appid and sign. If all four are null, only appid and sign are
        // posted.
        val map = HashMap<String, Any>()
        avatar?.let {
            map["avatar"] = avatar
        }
        birthday?.let {
            map["birthday"] = birthday
        }
        nickname?.let {
            map["nickname"] = nickname
        }
        sex?.let {
            map["sex"] = sex
        }
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/updateInfo", map)
    }

    /**
     *   下单支付
     */
    fun payTaxiOrder(
        id: Int,
        payType: Int,
        orderType: Int,
        couponId: Int? = null
    ): Flowable<ResultData<String>> {
        // type is fixed at 1, both in the sign map and in the call argument. couponId enters the
        // sign input only when present, while the typed call always receives it, as null when
        // absent.
        val map = HashMap<String, Any>()
        map["orderId"] = id
        map["payType"] = payType
        map["type"] = 1
        map["orderType"] = orderType
        couponId?.let {
            map["couponId"] = couponId
        }
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        // This call returns ResultData<String>, not a JsonObject.
        return request().payTaxiOrder(id, payType, 1, orderType, couponId, sign, getAppId())
    }

    /**
     *   Spread下单支付
     */
    fun payOrderLogisticsSpread(
        id: Int,
        payType: Int,
    ): Flowable<ResultData<String>> {
        // Uses the same fixed type 1 as payTaxiOrder, but carries no orderType and no coupon.
        val map = HashMap<String, Any>()
        map["orderId"] = id
        map["payType"] = payType
        map["type"] = 1
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().payOrderLogisticsSpread(id, payType, 1, sign, getAppId())
    }

    /**
     *  取消订单支付
     */
    fun cancleOrderTaxi(
        id: Int,
        payType: Int,
        cancleId: Int,
        orderType: Int
    ): Flowable<ResultData<String>> {
        // The id goes under the key id here. The typed call takes orderType before cancleId, the
        // reverse of the insertion order above, but a HashMap keeps no insertion order in any
        // case.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["payType"] = payType
        map["type"] = 1
        map["cancleId"] = cancleId
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().cancleOrderTaxi(id, payType, 1, orderType, cancleId, sign, getAppId())
    }

    /**
     *   评价
     */
    fun orderEvaluate(
        orderId: Int,
        fraction: Int,
        orderType: Int,
        content: String
    ): Flowable<ResultData<JsonObject>> {
        // Remaps type 6 to 5. fraction and content are sent as given, and content is sent even
        // when empty.
        val type = if (orderType == 6) {
            5
        } else {
            orderType
        }
        val map = HashMap<String, Any>()
        map["orderId"] = orderId
        map["fraction"] = fraction
        map["orderType"] = type
        map["content"] = content
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/orderEvaluate", map)
    }

    /**
     *  拿到红包金额
     */
    fun queryRedMoney(
        orderId: Int,
        orderType: Int
    ): Flowable<ResultData<JsonObject>> {
        // Remaps order type 6 to 5 before signing, the same as orderEvaluate.
        val type = if (orderType == 6) {
            5
        } else {
            orderType
        }
        val map = HashMap<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/queryRedMoney", map)
    }

    /**
     * 完成订单
     */
    fun completeOrder(
        orderId: Int,
        orderType: Int
    ): Flowable<ResultData<JsonObject>> {
        // orderType is sent as given here, with no 6-to-5 step, unlike orderEvaluate and
        // queryRedMoney.
        val map = HashMap<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/completeOrder", map)
    }

    /**
     * 正在进行的订单
     */
    fun queryServingOrder(): Flowable<ResultData<ArrayList<Order>>> {
        // Delegates to ApiService.queryTripping, and the sign covers appid alone.
        val map = HashMap<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryTripping(sign, getAppId())
    }

    /**
     * 可用优惠券
     */
    fun queryCoupon(
        orderId: Int,
        orderType: Int,
        page: Int,
    ): Flowable<ResultData<ArrayList<Coupon>>> {

        // size is always PAGE_SIZE (20), and the same constant goes to the typed call, so the
        // signed size and the sent size match. orderType is not remapped.
        val map = HashMap<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["pageNum"] = page
        map["size"] = PAGE_SIZE
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryCoupon(orderId, orderType, page, PAGE_SIZE, sign, getAppId())
    }

    /**
     * 查询轨迹
     */
    fun queryTrack(
        orderId: Int,
        orderType: Int,
    ): Flowable<ResultData<ArrayList<Point>>> {
        // Remaps type 6 to 5 for both the sign and the typed call.
        val type = if (orderType == 6) {
            5
        } else {
            orderType
        }
        val map = HashMap<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryTrack(orderId, type, sign, getAppId())
    }

    /**
     * 查询站点
     */
    fun querySite(
        orderId: Int,
        orderType: Int,
    ): Flowable<ResultData<ArrayList<Point>>> {
        // Same 6-to-5 mapping. This overload takes an order id and a type. A call with one Int, or
        // with no arguments, resolves to the querySite(startId) overload further down.
        val type = if (orderType == 6) {
            5
        } else {
            orderType
        }
        val map = HashMap<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryTrack(orderId, type, sign, getAppId())
    }


    /**
     *  查询我的优惠券
     */
    fun queryMyCoupons(
        page: Int,
        state: Int
    ): Flowable<ResultData<ArrayList<Coupon>>> {
        // state is signed together with pageNum, the fixed size of 20 and appid, and the same
        // values go to the typed call.
        val map = HashMap<String, Any>()
        map["pageNum"] = page
        map["size"] = PAGE_SIZE
        map["state"] = state
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryMyCoupons(page, PAGE_SIZE, state, sign, getAppId())
    }

    //实名认证
    fun realName(
        idcode: String,
        img1: String,
        img2: String,
        name: String
    ): Flowable<ResultData<JsonObject>> {
        // All four fields are required and sent as given, empty strings included.
        val map = HashMap<String, Any>()
        map["idcode"] = idcode
        map["img1"] = img1
        map["img2"] = img2
        map["name"] = name
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/verified", map)
    }

    //查询实名信息
    fun queryRealName(): Flowable<ResultData<RealName>> {
        // Takes no input, so only appid is signed.
        val map = HashMap<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryRealName(sign, getAppId())
    }


    //删除优惠券
    fun delMyCoupon(id: Int): Flowable<ResultData<JsonObject>> {
        // The sign covers the coupon id and appid.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/coupon/delMyCoupon", map)
    }

    //赠送优惠券
    fun giveCoupon(
        id: Int,
        userId: Int
    ): Flowable<ResultData<JsonObject>> {
        // Both ids are required. They are signed together with appid and posted to handselCoupon.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["userId"] = userId
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/coupon/handselCoupon", map)
    }

    /**
     *  设置紧急联系人
     */
    fun setEmergency(
        name: String,
        phone: String
    ): Flowable<ResultData<JsonObject>> {
        // Posts to the setUrgentUser endpoint. name and phone are always sent, even when empty.
        val map = HashMap<String, Any>()
        map["name"] = name
        map["phone"] = phone
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/setUrgentUser", map)
    }


    //查询用户
    fun queryUser(phone: String): Flowable<ResultData<UserInfo>> {
        // The sign input is phone plus appid, and the typed call gets the same phone.
        val map = HashMap<String, Any>()
        map["phone"] = phone
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryUser(phone, sign, getAppId())
    }

    /**
     *  钱包明细
     */
    fun walletRecord(
        url: String,
        page: Int,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<WalletRecord>>> {
        // url is passed to the typed call but is not part of the sign input, which holds only
        // pageNum, size and appid.
        val map = HashMap<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().walletRecord(url, page, size, sign, getAppId())
    }

    /**
     *  我的红包
     */
    fun queryMyRedEnvelope(
        page: Int,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<WalletRecord>>> {
        // Paged like walletRecord, with size defaulting to 20, but this one always uses its own
        // fixed ApiService call.
        val map = HashMap<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryMyRedEnvelope(page, size, sign, getAppId())
    }

    //提现
    fun withdrawal(
        name: String,
        code: String,
        money: Double
    ): Flowable<ResultData<JsonObject>> {
        // money is boxed as a Double in the map and also posted from that map, so the value signed
        // is the value sent.
        val map = HashMap<String, Any>()
        map["name"] = name
        map["code"] = code
        map["money"] = money
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/withdrawal/withdrawal", map)
    }


    /**
     * 意见反馈
     */
    fun feedback(content: String): Flowable<ResultData<JsonObject>> {
        // Follows the full signed-map path, with the content always included.
        val map = HashMap<String, Any>()
        map["content"] = content
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/feedback/feedback", map)
    }

    /**
     * 问题留言
     */
    fun leaveMessage(content: String): Flowable<ResultData<JsonObject>> {
        // Same shape as feedback, but posted to the problem endpoint.
        val map = HashMap<String, Any>()
        map["content"] = content
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/problem/leaveMessage", map)
    }

    /**
     * 查询问题留言
     */
    fun queryProblems(
        page: Int,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<ServiceRecord>>> {
        // pageNum and size are signed, and both are passed unchanged to the typed call.
        val map = HashMap<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryProblems(page, size, sign, getAppId())
    }


    /**
     *  查询用户所有系统公告
     */
    fun msgNotice(
        type: Int,
        page: Int,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<Message>>> {
        // type is signed with the paging fields, and the typed call takes page, size and type in
        // that order.
        val map = HashMap<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["type"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().msgNotice(page, size, type, sign, getAppId())
    }

    /**
     * 查询客服电话
     */
    fun queryCustomerPhone(code: String): Flowable<ResultData<JsonObject>> {
        // Posts under the base/ prefix instead of api/, but still adds appid and the sign.
        val map = HashMap<String, Any>()
        map["code"] = code
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("base/phone/queryCustomerPhone", map)
    }


    /**
     *   查询信息 未读数量
     */
    fun queryUnReadNum(): Flowable<ResultData<JsonObject>> {
        // No inputs, so the map holds appid and then the sign.
        val map = HashMap<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/systemNotice/queryNoReadNoticeNum", map)
    }

    /**
     *  修改密码-验证验证码
     */
    fun checkCode(
        code: String,
        phone: String
    ): Flowable<ResultData<JsonObject>> {
        // Signs code, phone and appid, then posts to checkCaptcha.
        val map = HashMap<String, Any>()
        map["code"] = code
        map["phone"] = phone
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/checkCaptcha", map)
    }

    /**
     *  修改密码
     */
    fun updatePassword(
        password: String
    ): Flowable<ResultData<JsonObject>> {
        // Only the new password and appid are signed and sent.
        val map = HashMap<String, Any>()
        map["password"] = password
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/updatePassword", map)
    }

    /**
     *  修改手机号
     */
    fun updatePhone(
        code: String,
        phone: String
    ): Flowable<ResultData<JsonObject>> {
        // Same field set as checkCode, posted to updatePhone.
        val map = HashMap<String, Any>()
        map["code"] = code
        map["phone"] = phone
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/updatePhone", map)
    }

    //清空系统公告
    fun clearSystemNotice(): Flowable<ResultData<JsonObject>> {
        // No notice id is sent, only appid and the sign.
        val map = HashMap<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/systemNotice/clearSystemNotice", map)
    }

    //删除系统公告
    fun delSystemNotice(id: Int): Flowable<ResultData<JsonObject>> {
        // The id of the notice to delete is signed together with appid.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/systemNotice/delSystemNotice", map)
    }

    //阅读系统公告
    fun readSystemNotice(id: Int): Flowable<ResultData<JsonObject>> {
        // Same shape as delSystemNotice, posted to readSystemNotice.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/systemNotice/readSystemNotice", map)
    }

    //分享红包
    fun shareRedEnvelope(
        id: Int,
        type: Int
    ): Flowable<ResultData<JsonObject>> {
        // id is sent under orderId and type under orderType, with no 6-to-5 mapping.
        val map = HashMap<String, Any>()
        map["orderId"] = id
        map["orderType"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/shareRedEnvelope", map)
    }

    //充值
    fun depositBalance(
        payType: Int,
        money: Double,
        type: Int = 1
    ): Flowable<ResultData<String>> {
        // type defaults to 1. The typed call takes money first, then payType, type, sign and
        // appid, and returns a String result.
        val map = HashMap<String, Any>()
        map["payType"] = payType
        map["money"] = money
        map["type"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().depositBalance(money, payType, type, sign, getAppId())
    }

    //檢查更新
    public fun queryNewData(): Flowable<ResultData<VersionData>> {
        // Unsigned lookup with no arguments.
        return request().queryNewData()
    }

    //查询站点
    public fun querySite(startId: Int?=null): Flowable<ResultData<ArrayList<City>>> {
        // startId defaults to null and is forwarded as null when omitted.
        return request().querySite(startId)
    }

    //查询班线
    public fun queryLines(startId: Int, endId: Int): Flowable<ResultData<ArrayList<Line>>> {
        // Both ends of the line are required.
        return request().queryLines(startId, endId)
    }

    //查询排班
    public fun queryDriver(day: String, lineId: Int, driverId: Int? = null): Flowable<ResultData<ArrayList<Shift>>> {
        // driverId defaults to null and is forwarded as it is.
        return request().queryDriver(day, lineId, driverId)
    }

   //查询排班座位
    public fun querySeat(id:Int): Flowable<ResultData<SeatInfo>> {
        // Forwards the id and returns a single SeatInfo rather than a list.
        return request().querySeat(id)
    }

   //   查询锚的位置
    public fun queryLocation(id: Int): Flowable<ResultData<ArrayList<Anchor>>> {
        // Unsigned lookup that returns a list of Anchor entries.
        return request().queryLocation(id)
    }

   //  查询司机的位置
    public fun areaMonitoring(id: Int,code: String, lonLat: String): Flowable<ResultData<Int>> {
        // The result type is ResultData<Int>. lonLat travels as one string.
        return request().areaMonitoring(id,code, lonLat)
    }

   //    查询跨城订单费用
    public fun queryOrderMoney(lineId: Int,
                               startLonLat: String,
                               endLonLat: String,
                               peopleNumber: Int,
                               seatNumber: String,
                               travelMode: Int,
                               serverCarModelId: Int,
                               totalSeat: Int): Flowable<ResultData<JsonObject>> {
        // Unsigned lookup that forwards all eight arguments in order. seatNumber is a string,
        // while peopleNumber and totalSeat are Ints.
        return request().queryOrderMoney(lineId, startLonLat, endLonLat, peopleNumber, seatNumber, travelMode, serverCarModelId, totalSeat)
    }

   //    提交
    public fun orderCrossCity(
        carId:Int,
        lineId : Int,
        lineShiftDriverId : Int,
        driverId : Int,
        distance : Double,
        orderSource: Int,
        startLat : Double,
        startLon: Double,
        endLat : Double,
        endLon: Double,
        travelTime: String,
        placementLat : Double,
        placementLon: Double,
        startAddress: String,
        endAddress: String,
        placementAddress: String,
        remark:String?,
        peopleNumber: Int,
        seatNumber: String,
        travelMode: Int,
        serverCarModelId: Int,
        totalSeat: Int
    ): Flowable<ResultData<JsonObject>> {

        // This map is built only to compute the sign and is never posted. The typed call below
        // receives every field, plus the sign and a fresh appid read.
        val map = HashMap<String, Any>()

        map["carId"] = carId

        map["lineId"] = lineId
        map["lineShiftDriverId"] = lineShiftDriverId
        map["driverId"] = driverId
        map["distance"] = distance
        map["orderSource"] = orderSource

        map["startLat"] = startLat
        map["startLon"] = startLon
        map["endLat"] = endLat
        map["endLon"] = endLon

        map["travelTime"] = travelTime
        map["placementLat"] = placementLat
        map["placementLon"] = placementLon
        map["startAddress"] = startAddress
        map["endAddress"] = endAddress
        map["placementAddress"] = placementAddress

        // remark joins the sign input only when it is neither null nor empty.
        if (!remark.isNullOrEmpty()) map["remark"] = remark

        map["peopleNumber"] =peopleNumber
        map["seatNumber"] = seatNumber
        map["travelMode"] = travelMode
        map["serverCarModelId"] =serverCarModelId
        map["totalSeat"] = totalSeat

        // appid goes in last so that it is part of the sign input.
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)


        // Argument order follows ApiService.orderCrossCity, not the map, and the sign and appid
        // come last.
        return request().orderCrossCity(carId, lineId,
            lineShiftDriverId,
            driverId,
            distance,
            orderSource,
            startLat , startLon,
            endLat,endLon,travelTime,
            placementLat,
            placementLon,
            startAddress,
            endAddress,
            placementAddress,
            remark,
            peopleNumber,
            seatNumber,
            travelMode,
            serverCarModelId,
            totalSeat,
            sign,
            getAppId())

    }

    //查询可预约时间
    public fun getCharterTime(): Flowable<ResultData<JsonObject>> {
        // Unsigned lookup with no arguments.
        return request().getCharterTime()
    }
   //查询服务车型
    public fun queryServerCarModels(): Flowable<ResultData<ArrayList<CarPrice>>> {
        // Unsigned lookup that returns CarPrice items.
        return request().queryServerCarModels()
    }

   //  查询出行事由
    public fun getReasonsTravel(): Flowable<ResultData<ArrayList<CarPrice>>> {
        // Returns the same CarPrice entity type as queryServerCarModels.
        return request().getReasonsTravel()
    }
   //  查询出行单位
    public fun getServiceUnit( lonLat : String): Flowable<ResultData<ArrayList<CarPrice>>> {
        // lonLat is one combined string and is forwarded unchanged.
        return request().getServiceUnit(lonLat)
    }

    //    包车提交
    public fun orderCharteredCar(
        carTime: Double,
        contactPerson: String,
        contactPhone: String,
        endAddress: String,
        endLat: Double,
        endLon: Double,
        endTime: String,
        isRemind: Int,
        orderSource: Int = 1,
        orderUsernfo: String,
        peopleNumber: Int,
        placementAddress: String,
        placementLat: Double,
        placementLon: Double,
        reasonsTravelId: Int,
        serverCarModelId: Int,
        serviceUnitId: Int,
        serviceUnitType: Int,
        startAddress: String,
        startLat: Double,
        startLon: Double,
        travelTime: String,
    ): Flowable<ResultData<Any>> {

        // All 22 fields are signed, and orderSource defaults to 1. As in orderCrossCity, the map
        // serves only as the sign input.
        val map = HashMap<String, Any>()

        map["startLat"] = startLat
        map["startLon"] = startLon
        map["carTime"] = carTime
        map["travelTime"] = travelTime
        map["endAddress"] = endAddress
        map["contactPerson"] = contactPerson

        map["contactPhone"] = contactPhone
        map["peopleNumber"] = peopleNumber
        map["endLat"] = endLat
        map["endLon"] = endLon
        map["endTime"] = endTime
        map["serviceUnitId"] = serviceUnitId
        map["serviceUnitType"] = serviceUnitType
        map["startAddress"] = startAddress
        map["isRemind"] = isRemind
        map["orderSource"] = orderSource
        map["orderUsernfo"] = orderUsernfo
        map["placementAddress"] = placementAddress
        map["placementLat"] = placementLat
        map["placementLon"] = placementLon
        map["reasonsTravelId"] = reasonsTravelId
        map["serverCarModelId"] = serverCarModelId
        // appid is added after all 22 fields, so it is part of what SignUtil sees.
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        // Fields are passed in this method's parameter order, not the map's, and the call returns
        // ResultData<Any>.
        return request().orderCharteredCar(carTime,contactPerson,contactPhone,endAddress,endLat,endLon,endTime,
            isRemind,orderSource,orderUsernfo,peopleNumber, placementAddress, placementLat,placementLon,reasonsTravelId,
            serverCarModelId, serviceUnitId, serviceUnitType, startAddress,startLat,startLon,travelTime,
            sign,
            getAppId())
    }

    /**
     * 查询物流数量
     */
    fun queryLogisticsNumber(): Flowable<ResultData<JsonObject>> {
        // No inputs beyond appid and the sign.
        val map = HashMap<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/orderLogistics/queryLogisticsNumber", map)
    }

    /**
     * 小件物流
     */
    fun smallLogistics(
        cargoNumber: Int,
        cargoType: Int,
        endAddress: String,
        placementLat: Double,
        placementLon: Double,
        recipient: String,
        recipientPhone: String,
        remark: String,
        startAddress: String,
        startLat: Double,
        startLon: Double,
        tipMoney: Int,
        travelTime: String,
        type: Int,
        urgent: Int,
        orderSource: Int = 1
    ): Flowable<ResultData<JsonObject>> {
        // remark is dropped when empty, and orderSource defaults to 1. The destination is given by
        // endAddress alone, with no end coordinates.
        val map = HashMap<String, Any>()
        map["cargoNumber"] = cargoNumber
        map["cargoType"] = cargoType
        map["endAddress"] = endAddress
        map["placementLat"] = placementLat

        map["placementLon"] = placementLon
        map["recipient"] = recipient
        map["recipientPhone"] = recipientPhone
        if (remark.isNotEmpty()) map["remark"] = remark
        map["startAddress"] = startAddress
        map["startLat"] = startLat

        map["startLon"] = startLon
        map["tipMoney"] = tipMoney
        map["travelTime"] = travelTime
        map["type"] = type
        map["urgent"] = urgent
        map["orderSource"] = orderSource
        // appid and then the sign close the map before it is posted to smallLogistics.
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/orderLogistics/smallLogistics", map)
    }

    /**
     * 判断城市
     */
    fun judgingTheCity(
        endAddress: String,
        startLonLat: String
    ): Flowable<ResultData<JsonObject>> {
        // Only endAddress and startLonLat are posted, to an endpoint under the base/ prefix.
        val map = HashMap<String, Any>()
        map["endAddress"] = endAddress
        map["startLonLat"] = startLonLat
        return request().getBaseResponse("base/orderLogistics/judgingTheCity", map)
    }

    /**
     * good
     */
    fun queryGoods(page: Int, size: Int = PAGE_SIZE): Flowable<ResultData<ArrayList<Goods>>> {
        // pageNum, size and appid are signed, and the same page and size go to the typed call.
        val map = HashMap<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryGoods(page, size, sign, getAppId())
    }

    /**
     * good info
     */
    fun queryGoodsInfo(id: Int): Flowable<ResultData<Goods>> {
        // The sign covers the goods id and appid.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryGoodsInfo(id, sign, getAppId())
    }

    /**
     * order  auth
     */
    fun orderAuth(
        id: Int,
        auditState: Int,
        auditNote: String? = null
    ): Flowable<ResultData<Any>> {
        // auditNote defaults to null and is forwarded as it is, along with the stored appid.
        return request().orderAuth(id, auditState, auditNote, getAppId())
    }

    /**
     * Posts an order for a goods item with the consignee's details. remark is left out when empty,
     * and the other fields go through the usual appid and sign steps.
     */
    fun addIntegralOrder(
        consigneeAddress: String,
        consigneeName: String,
        consigneePhone: String,
        goodsId: Int,
        remark: String
    ): Flowable<ResultData<JsonObject>> {
        val map = HashMap<String, Any>()
        map["consigneeAddress"] = consigneeAddress
        map["consigneeName"] = consigneeName
        map["consigneePhone"] = consigneePhone
        map["goodsId"] = goodsId
        if (remark.isNotEmpty()) map["remark"] = remark
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/integralGoods/addIntegralOrder", map)
    }

    /**
     * 查询常用地点
     */
    fun getCommonAddress(): Flowable<ResultData<ArrayList<Address>>> {
        // Unsigned lookup with no arguments.
        return request().getCommonAddress()
    }

    /**
     * 查询乘车人
     */
    fun getPassenger(): Flowable<ResultData<ArrayList<PassengerInfo>>> {
        // Unsigned lookup with no arguments.
        return request().getPassenger()
    }

    /**
     * 新增常用地点
     */
   fun addCommonAddress(
       address: String,
       cityName: String,
       code: String,
       lat: Double,
       lon: Double,
       remark: String,
       openCityId: Int,
       id: Int?,
       ): Flowable<ResultData<Any>> {
       // id is nullable and is forwarded as it is. All the other fields are required, and nothing
       // is signed.
       return request().addCommonAddress(address,cityName,code,lat, lon,remark,openCityId,id)
   }

}
