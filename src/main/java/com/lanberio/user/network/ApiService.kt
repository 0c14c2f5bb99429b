/*
 * Declares the app's HTTP endpoints as a Retrofit interface, with each method mapping to one POST
 * request whose relative path is given in its annotation. Retrofit builds the implementation. Each
 * call returns an RxJava Flowable wrapping ResultData, so the request runs when a subscriber
 * subscribes and its parsed body arrives as one emission. Methods marked form-encoded send their
 * arguments as named form fields. Many paths under "api/" also take sign and appid fields the
 * caller must supply, while the "base/" paths shown take neither.
 */
package com.lanberio.user.network

import cn.sinata.xldutils.data.ResultData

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

import java.util.ArrayList

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Contract consumed by Retrofit; method names are local labels only, since the wire path and field
 * names come from the annotations, so renaming a parameter changes nothing sent while renaming a
 * Field value does.
 */
interface ApiService {

    /**
     * androidOrIos defaults to "android", so a Kotlin caller can omit it and that literal is still
     * sent as the field value.
     */
    @FormUrlEncoded
    @POST("base/user/oneClickLogin")
    fun oneClickLogin(@Field("accessToken") accessToken:String,@Field("androidOrIos") androidOrIos:String="android"):Flowable<ResultData<JsonObject>>

    /**
     * Retrofit leaves null Field values out of the form body, so a null openid, unionid, avatar,
     * nickName or sex drops that key entirely rather than sending an empty value; type defaults to
     * 1.
     */
    @FormUrlEncoded
    @POST("base/user/wxLogin")
    fun wxLogin(@Field("openid") openid:String?, @Field("registAreaCode") registAreaCode:String, @Field("unionid") unionid:String?,
                @Field("avatar") avatar:String?, @Field("nickName") nickName:String?, @Field("sex") sex:Int?,
                @Field("type") type:Int=1):Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST("base/queryCaptcha")
    fun getCode(@Field("phone") phone:String,@Field("type") type:Int):Flowable<ResultData<JsonObject>>

    /**
     * The Kotlin parameter is named id but travels as the form field siteId. The response is
     * parsed as a bare Int inside ResultData.
     */
    @FormUrlEncoded
    @POST("base/site/areaMonitoring")
    fun areaMonitoring(@Field("siteId") id:Int, @Field("code") code:String, @Field("lonLat") lonLat:String):Flowable<ResultData<Int>>

    @FormUrlEncoded
    @POST("base/driver/queryIdleDriver")
    fun getDriverNum(@Field("lat") lat:Double,@Field("lon") lon:Double,@Field("type") type:Int):Flowable<ResultData<JsonObject>>

    /**
     * registAreaCode and registIp are nullable; when null they are omitted from the request body
     * instead of being sent.
     */
    @FormUrlEncoded
    @POST("base/user/captchaLogin")
    fun codeLogin(@Field("phone") phone:String,@Field("code") code:String,@Field("registAreaCode") registAreaCode:String?,@Field("registIp") registIp:String?):Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST("base/user/userLogin")
    fun pwdLogin(@Field("phone") phone:String,@Field("password") password:String):Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST("base/user/forgetPassword")
    fun forgetPassword(@Field("code") code:String,@Field("password") password:String,@Field("phone") phone:String):Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST("base/openCity/openCity")
    fun isOpenCity(@Field("code") code:String):Flowable<ResultData<JsonObject>>

    /**
     * Url replaces the annotation path, so the same paging shape can hit any wallet-style
     * endpoint; a relative value is resolved against the Retrofit base URL.
     */
    @FormUrlEncoded
    @POST
    fun walletRecord(@Url url: String, @Field("pageNum") pageNum: Int, @Field("size") size:Int, @Field("sign") sign:String, @Field("appid") appid:String):Flowable<ResultData<ArrayList<WalletRecord>>>

    /**
     * Generic escape hatch taking any path and any set of fields. JvmSuppressWildcards keeps the
     * Java signature as Map<String, Object>, because Retrofit rejects wildcard parameter types.
     * Retrofit also rejects a null map, key or value here, so callers must filter nulls out first.
     */
    @FormUrlEncoded
    @POST
    fun getBaseResponse(@Url url: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any> ):Flowable<ResultData<JsonObject>>

    /**
     * Same dynamic-path, map-of-fields pattern as getBaseResponse, but the result is parsed as an
     * Int instead of a JsonObject.
     */
    @FormUrlEncoded
    @POST
    fun getIntResponse(@Url url: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any> ):Flowable<ResultData<Int>>

    /**
     * id is nullable and omitted when null, so the same call can send or leave out the id field.
     */
    @FormUrlEncoded
    @POST("api/user/addCommonAddress")
    fun addCommonAddress(@Field("address") address: String, @Field("cityName") cityName: String,
                         @Field("code") code: String, @Field("lat") lat: Double,
                         @Field("lon") lon: Double, @Field("remark") remark: String,
                         @Field("openCityId") openCityId: Int, @Field("id") id: Int?): Flowable<ResultData<Any>>

    /**
     * No form annotation here because the method has no fields; Retrofit refuses a form-encoded
     * method that declares no Field parameter. The same holds for the other parameterless calls
     * below.
     */
    @POST("api/user/getCommonAddress")
    fun getCommonAddress():Flowable<ResultData<ArrayList<Address>>>

    @POST("base/version/queryNewData1")
    fun queryNewData():Flowable<ResultData<VersionData>>

    @POST("base/openCity/queryOpenCity")
    fun queryOpenCity():Flowable<ResultData<ArrayList<OpenCity>>>

    @FormUrlEncoded
    @POST("base/notice/queryNotices")
    fun queryNotices(@Field("type") type: Int):Flowable<ResultData<ArrayList<Message>>>

    @FormUrlEncoded
    @POST("base/advertisement/queryByType")
    fun getAds(@Field("type") type: Int, @Field("code") code:String):Flowable<ResultData<ArrayList<Message>>>

    /**
     * Posts to the same path with the same single code field as queryPhones below, so the two
     * calls are interchangeable.
     */
    @FormUrlEncoded
    @POST("base/phone/queryPhones")
    fun getPhone(@Field("code") code:String):Flowable<ResultData<ArrayList<Phone>>>

    @FormUrlEncoded
    @POST("base/phone/queryPhones")
    fun queryPhones(@Field("code") code:String):Flowable<ResultData<ArrayList<Phone>>>

    @FormUrlEncoded
    @POST("base/openCity/queryBusiness")
    fun queryBusiness(@Field("city") city: String, @Field("district") district: String, @Field("province") province: String):
            Flowable<ResultData<ArrayList<Function>>>

    @FormUrlEncoded
    @POST("base/openCity/queryBusinessById")
    fun queryBusinessById(@Field("id") id:Int):Flowable<ResultData<ArrayList<Function>>>

    /**
     * Paged call: pageNum and size select the slice, and the list comes back typed as Message
     * entries.
     */
    @FormUrlEncoded
    @POST("api/systemNotice/queryNotices")
    fun msgNotice(@Field("pageNum") pageNum:Int,@Field("size") size:Int,
                        @Field("type") type:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<ArrayList<Message>>>

    /**
     * auditState is nullable; passing null omits the field so the request carries only pageNum,
     * size, type, sign and appid.
     */
    @FormUrlEncoded
    @POST("api/order/queryMyOrderList")
    fun myOrderList(@Field("pageNum") pageNum:Int,@Field("size") size:Int,
                    @Field("type") type:Int,@Field("auditState") auditState:Int?,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<ArrayList<Order>>>

    @FormUrlEncoded
    @POST("api/driver/queryDriverInfo")
    fun queryDriverInfo(@Field("id") id:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<DriverInfo>>

    /**
     * Track points for one order are looked up by the pair orderId and orderType, not orderId
     * alone; the same pair keys trippingInfo, queryEndPush and queryOrderInfo.
     */
    @FormUrlEncoded
    @POST("api/order/queryTrack")
    fun queryTrack(@Field("orderId") orderId:Int,@Field("orderType") orderType:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<ArrayList<Point>>>

    @FormUrlEncoded
    @POST("api/driver/queryOrderEvaluate")
    fun queryDriverEvaluate(@Field("id") id:Int,@Field("pageNum") pageNum:Int,@Field("size") size:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<ArrayList<Evaluation>>>

    @FormUrlEncoded
    @POST("api/netty/queryOrderServer")
    fun trippingInfo(@Field("orderId") orderId: Int,@Field("orderType") orderType:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<TrippingInfo>>

    @FormUrlEncoded
    @POST("api/netty/queryEndPush")
    fun queryEndPush(@Field("orderId") orderId: Int,@Field("orderType") orderType:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<Order>>

    @FormUrlEncoded
    @POST("api/order/queryOrderInfo")
    fun queryOrderInfo(@Field("orderId") orderId: Int,@Field("orderType") orderType:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<Order>>

    /**
     * The orderId argument is sent under the field name id, while orderType and cancleId travel
     * separately; the result arrives as a String.
     */
    @FormUrlEncoded
    @POST("api/taxi/cancleOrderTaxi")
    fun cancleOrderTaxi(@Field("id") orderId:Int,@Field("payType") payType:Int,@Field("type") type:Int,
                        @Field("orderType") orderType:Int,@Field("cancleId") cancleId:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<String>>

    /**
     * couponId is nullable, so paying without a coupon sends no couponId field at all.
     */
    @FormUrlEncoded
    @POST("api/taxi/payTaxiOrder")
    fun payTaxiOrder(@Field("orderId") orderId:Int,@Field("payType") payType:Int,@Field("type") type:Int,
                     @Field("orderType") orderType:Int,@Field("couponId") couponId:Int?,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<String>>
    /**
     * Coupons are fetched per order, by orderId and orderType, and paged with pageNum and size.
     */
    @FormUrlEncoded
    @POST("api/taxi/queryCoupon")
    fun queryCoupon(@Field("orderId") orderId:Int,@Field("orderType") orderType:Int,@Field("pageNum") pageNum:Int,@Field("size") size:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<ArrayList<Coupon>>>

    /**
     * money is a Double, so it goes into the form as that Double's string form rather than as an
     * integer amount.
     */
    @FormUrlEncoded
    @POST("api/user/depositBalance")
    fun depositBalance(@Field("money") money:Double,@Field("payType") payType:Int,@Field("type") type:Int,
                       @Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<String>>

    @FormUrlEncoded
    @POST("api/user/queryUser")
    fun queryUser(@Field("phone") phone:String,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<UserInfo>>

    @FormUrlEncoded
    @POST("api/problem/queryProblems")
    fun queryProblems(@Field("pageNum") pageNum:Int,@Field("size") size:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<ArrayList<ServiceRecord>>>

    @FormUrlEncoded
    @POST("api/coupon/queryMyCoupons")
    fun queryMyCoupons(@Field("pageNum") pageNum:Int,@Field("size") size:Int,@Field("state") state:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<ArrayList<Coupon>>>

    @FormUrlEncoded
    @POST("api/redEnvelope/queryMyRedEnvelope")
    fun queryMyRedEnvelope(@Field("pageNum") pageNum:Int,@Field("size") size:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<ArrayList<WalletRecord>>>

    @FormUrlEncoded
    @POST("api/user/queryUserInfo")
    fun queryUserInfo(@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<UserInfo>>

    /**
     * Regions are fetched by parentId, so a caller walks the hierarchy one level per call, passing
     * a returned City's identifier to get its children.
     */
    @FormUrlEncoded
    @POST("base/orderLogistics/queryRegions")
    fun queryRegions(@Field("parentId") parentId:Int):Flowable<ResultData<ArrayList<City>>>

    @FormUrlEncoded
    @POST("api/integralGoods/queryGoods")
    fun queryGoods(@Field("pageNum") pageNum:Int,@Field("size") size:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<ArrayList<Goods>>>

    @FormUrlEncoded
    @POST("api/integralGoods/queryGoodsInfo")
    fun queryGoodsInfo(@Field("id") id:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<Goods>>

    @FormUrlEncoded
    @POST("api/orderLogistics/payOrderLogisticsSpread")
    fun payOrderLogisticsSpread(@Field("orderId") orderId:Int,@Field("payType") payType:Int,@Field("type") type:Int,
                                @Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<String>>

    /**
     * Unlike most api/ calls here it sends appid without sign; a null auditNote is left out of the
     * body.
     */
    @FormUrlEncoded
    @POST("api/order/orderAuth")
    fun orderAuth(@Field("orderId") orderId:Int,@Field("auditState") auditState:Int,@Field("auditNote") auditNote:String?,@Field("appid") appid:String):Flowable<ResultData<Any>>

    /**
     * Coordinates travel as one startLonLat string rather than separate lat and lon fields; the
     * same single-string form is used by queryPayMoney, getServiceUnit and queryCarModel.
     */
    @FormUrlEncoded
    @POST("api/orderLogistics/queryLogisticsUnitPrice")
    fun queryLogisticsUnitPrice(@Field("endAddress") endAddress:String,@Field("startLonLat") startLonLat:String,
                                @Field("type") type:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
     @POST("base/orderLogistics/queryPayMoney")
    fun queryPayMoney(@Field("endAddress") endAddress:String,@Field("startLonLat") startLonLat:String,
                                @Field("number") number:Int,@Field("type") type:Int):Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST("api/user/queryRealName")
    fun queryRealName(@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<RealName>>

    /**
     * Returns an untyped JsonObject, so callers read its members by name themselves.
     */
    @POST("api/orderCharteredCar/getCharterTime")
    fun getCharterTime():Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST("api/orderCharteredCar/getServiceUnit")
    fun getServiceUnit(@Field("startLonLat") startLonLat:String):Flowable<ResultData<ArrayList<CarPrice>>>

    @POST("api/orderPrivateCar/getPassenger")
    fun getPassenger():Flowable<ResultData<ArrayList<PassengerInfo>>>

    @POST("api/orderPrivateCar/getReasonsTravel")
    fun getReasonsTravel():Flowable<ResultData<ArrayList<CarPrice>>>

    /**
     * passengersPhone is nullable and dropped from the body when null; the response list is typed
     * as Department entries.
     */
    @FormUrlEncoded
    @POST("base/serverCarModel/queryCarModel")
    fun queryCarModel(@Field("startLonLat") startLonLat:String,@Field("endLonLat") endLonLat:String,@Field("travelTime") travelTime:String,
                    @Field("passengersPhone") passengersPhone :String?,@Field("serverCarModelId") serverCarModelId:Int):Flowable<ResultData<ArrayList<Department>>>

    /**
     * Largest booking request: every non-null argument becomes one form field. orderSource
     * defaults to 1, so Kotlin callers may omit it. The field name orderUsernfo is sent exactly as
     * written.
     */
    @FormUrlEncoded
    @POST("api/orderCharteredCar/orderCharteredCar")
    fun orderCharteredCar(@Field("carTime") carTime:Double,@Field("contactPerson") contactPerson:String,@Field("contactPhone") contactPhone:String,
    @Field("endAddress") endAddress:String,@Field("endLat") endLat:Double,@Field("endLon") endLon:Double,
    @Field("endTime") endTime:String,@Field("isRemind") isRemind:Int,@Field("orderSource") orderSource:Int=1,
    @Field("orderUsernfo") orderUsernfo:String,@Field("peopleNumber") peopleNumber:Int,@Field("placementAddress") placementAddress:String,
    @Field("placementLat") placementLat:Double,@Field("placementLon") placementLon:Double,@Field("reasonsTravelId") reasonsTravelId:Int,
    @Field("serverCarModelId") serverCarModelId:Int,@Field("serviceUnitId") serviceUnitId:Int,@Field("serviceUnitType") serviceUnitType:Int,
    @Field("startAddress") startAddress:String,@Field("startLat") startLat:Double,@Field("startLon") startLon:Double,@Field("travelTime") travelTime:String,
                            @Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<Any>>

    @FormUrlEncoded
    @POST("base/lineSite/querySeat")
    fun querySeat(@Field("id") id:Int):Flowable<ResultData<SeatInfo>>

    /**
     * As with areaMonitoring, the parameter named id is sent as siteId.
     */
    @FormUrlEncoded
    @POST("base/site/queryLocation")
    fun queryLocation(@Field("siteId") id:Int):Flowable<ResultData<ArrayList<Anchor>>>

    /**
     * Price quote before booking; it takes the same lineId, coordinate strings, seat and car-model
     * values later sent by orderCrossCity, and seatNumber is a String.
     */
    @FormUrlEncoded
    @POST("base/orderCrossCity/queryOrderMoney")
    fun queryOrderMoney(@Field("lineId") lineId:Int,@Field("startLonLat") startLonLat:String,
                        @Field("endLonLat") endLonLat:String,@Field("peopleNumber") peopleNumber:Int,@Field("seatNumber") seatNumber:String,
                        @Field("travelMode") travelMode:Int,@Field("serverCarModelId") serverCarModelId:Int,@Field("totalSeat") totalSeat:Int):Flowable<ResultData<JsonObject>>

    /**
     * Booking counterpart of queryOrderMoney; remark is the only nullable field and is omitted
     * when null, and the result is an untyped JsonObject.
     */
    @FormUrlEncoded
    @POST("api/orderCrossCity/orderCrossCity")
    fun orderCrossCity(@Field("carId") carId:Int,@Field("lineId") lineId:Int,@Field("lineShiftDriverId") lineShiftDriverId:Int,
                        @Field("driverId") driverId:Int,@Field("distance") distance:Double,@Field("orderSource") orderSource:Int,
                        @Field("startLat") startLat:Double,@Field("startLon") startLon:Double,@Field("endLat") endLat:Double,
                        @Field("endLon") endLon:Double,@Field("travelTime") travelTime:String,@Field("placementLat") placementLat:Double,
                        @Field("placementLon") placementLon:Double,@Field("startAddress") startAddress:String,@Field("endAddress") endAddress:String,
                        @Field("placementAddress") placementAddress:String,@Field("remark") remark:String?,@Field("peopleNumber") peopleNumber:Int,
                        @Field("seatNumber") seatNumber:String,@Field("travelMode") travelMode:Int,@Field("serverCarModelId") serverCarModelId:Int,
                        @Field("totalSeat") totalSeat:Int,@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<JsonObject>>

    @POST("base/serverCarModel/queryServerCarModels")
    fun queryServerCarModels():Flowable<ResultData<ArrayList<CarPrice>>>

    @FormUrlEncoded
    @POST("base/serverCarModel/queryServerCarModel")
    fun queryServerCarModel(@Field("startLonLat") startLonLat:String,@Field("endLonLat") endLonLat:String,@Field("type") type:Int):Flowable<ResultData<ArrayList<CarPrice>>>

    @FormUrlEncoded
    @POST("base/line/queryLines")
    fun queryLines(@Field("startId") startId:Int,@Field("endId") endId:Int):Flowable<ResultData<ArrayList<Line>>>

    @FormUrlEncoded
    @POST("api/order/queryServingOrder")
    fun queryTripping(@Field("sign") sign:String,@Field("appid") appid:String):Flowable<ResultData<ArrayList<Order>>>

    /**
     * A null startSiteId sends no field, which yields a different request from passing any value.
     */
    @FormUrlEncoded
    @POST("base/site/querySite")
    fun querySite(@Field("startSiteId") startSiteId:Int?):Flowable<ResultData<ArrayList<City>>>

    /**
     * driverId is nullable, so the call can be made with only day and lineId.
     */
    @FormUrlEncoded
    @POST("base/lineSite/queryDriver")
    fun queryDriver(@Field("day") day:String,@Field("lineId") lineId:Int,@Field("driverId") driverId:Int?):Flowable<ResultData<ArrayList<Shift>>>

    /**
     * The response is a raw JsonObject keyed by whatever the server returns for the given type
     * code.
     */
    @FormUrlEncoded
    @POST("base/agreement/queryByType")
    fun getH5(@Field("type") type:Int):Flowable<ResultData<JsonObject>>
}
