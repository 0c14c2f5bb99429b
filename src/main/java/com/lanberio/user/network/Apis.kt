/*
 * Holds the ride app's network addresses in one place: relative endpoint paths, the HTTP base
 * address, the socket host and port, and two share-link templates. The base address, socket host
 * and socket port are each taken first from a JVM system property and otherwise from a test or
 * production constant picked by isTest. Those three are computed once, when the object is first
 * initialized, so the system properties must be set and isTest settled before any code touches
 * Apis. The endpoint paths and H5_URL are compile-time constants and need no initialization.
 */
package com.lanberio.user.network

object Apis {
    // Selects the test servers instead of the production ones
    private var isTest = true
    /**
     * Every endpoint below is a relative path with no leading slash, under either "base/" or
     * "api/". As const vals they are copied into calling code at compile time, so changing one
     * means rebuilding the callers too.
     */
    const val GET_CODE = "base/queryCaptcha"
    const val addCommonAddress = "api/user/addCommonAddress"
    const val addIntegralOrder = "api/integralGoods/addIntegralOrder"
    const val addTaxiOrder = "api/taxi/taxiOrder"
    const val areaMonitoring = "base/site/areaMonitoring"
    const val bindingPhone = "api/user/bindingPhone"
    const val cancelMoney = "api/taxi/queryCancleAmount"
    const val cancelTaxi = "api/taxi/addCancle"
    const val cancellation = "api/user/cancellation"
    const val cancleOrderTaxi = "api/taxi/cancleOrderTaxi"
    const val checkCaptcha = "api/user/checkCaptcha"
    const val clearSystemNotice = "api/systemNotice/clearSystemNotice"
    const val codeLogin = "base/user/captchaLogin"
    const val complaintService = "api/taxi/complaintService"
    const val completeOrder = "api/taxi/completeOrder"
    const val createOrder = "api/orderPrivateCar/saveOrderPrivateCar"
    const val delMyCoupon = "api/coupon/delMyCoupon"
    const val delSystemNotice = "api/systemNotice/delSystemNotice"
    const val depositBalance = "api/user/depositBalance"
    const val feedback = "api/feedback/feedback"
    const val forgetPassword = "base/user/forgetPassword"
    const val getAds = "base/advertisement/queryByType"
    const val getCharterTime = "api/orderCharteredCar/getCharterTime"
    const val getCommonAddress = "api/user/getCommonAddress"
    const val getDriverNum = "base/driver/queryIdleDriver"
    const val getPassenger = "api/orderPrivateCar/getPassenger"
    /**
     * getPhone and queryPhones hold the same path, so both names reach the same endpoint.
     */
    const val getPhone = "base/phone/queryPhones"
    const val getReasonsTravel = "api/orderPrivateCar/getReasonsTravel"
    const val getServiceUnit = "api/orderCharteredCar/getServiceUnit"
    const val giveCoupon = "api/coupon/handselCoupon"
    const val isOpenCity = "base/openCity/openCity"
    const val judgingTheCity = "base/orderLogistics/judgingTheCity"
    const val leaveMessage = "api/problem/leaveMessage"
    const val msgNotice = "api/systemNotice/queryNotices"
    const val myOrderList = "api/order/queryMyOrderList"
    const val oneClickLogin = "base/user/oneClickLogin"
    const val orderAuth = "api/order/orderAuth"
    const val orderCharteredCar = "api/orderCharteredCar/orderCharteredCar"
    const val orderCrossCity = "api/orderCrossCity/orderCrossCity"
    const val orderEvaluate = "api/taxi/orderEvaluate"
    const val payOrderLogisticsSpread = "api/orderLogistics/payOrderLogisticsSpread"
    const val payTaxiOrder = "api/taxi/payTaxiOrder"
    const val pushOrderTaxi = "api/taxi/pushOrderTaxi"
    const val pwdLogin = "base/user/userLogin"
    const val queryBalance = "api/taxi/queryBalance"
    const val queryBusiness = "base/openCity/queryBusiness"
    const val queryBusinessById = "base/openCity/queryBusinessById"
    const val queryCarModel = "base/serverCarModel/queryCarModel"
    const val queryConvertHistory = "api/integralGoods/queryConvertHistory"
    const val queryCoupon = "api/taxi/queryCoupon"
    const val queryCustomerPhone = "base/phone/queryCustomerPhone"
    const val queryDriver = "base/lineSite/queryDriver"
    const val queryDriverEvaluate = "api/driver/queryOrderEvaluate"
    const val queryDriverInfo = "api/driver/queryDriverInfo"
    const val queryEndPush = "api/netty/queryEndPush"
    const val queryGoods = "api/integralGoods/queryGoods"
    const val queryGoodsInfo = "api/integralGoods/queryGoodsInfo"
    const val queryLines = "base/line/queryLines"
    const val queryLocation = "base/site/queryLocation"
    const val queryLogisticsNumber = "api/orderLogistics/queryLogisticsNumber"
    const val queryLogisticsUnitPrice = "api/orderLogistics/queryLogisticsUnitPrice"
    const val queryMyCoupons = "api/coupon/queryMyCoupons"
    const val queryMyRedEnvelope = "api/redEnvelope/queryMyRedEnvelope"
    const val queryNewData = "base/version/queryNewData1"
    const val queryNotices = "base/notice/queryNotices"
    const val queryOpenCity = "base/openCity/queryOpenCity"
    const val queryOrderInfo = "api/order/queryOrderInfo"
    const val queryOrderMoney = "base/orderCrossCity/queryOrderMoney"
    const val queryPayMoney = "base/orderLogistics/queryPayMoney"
    const val queryPhones = "base/phone/queryPhones"
    const val queryProblems = "api/problem/queryProblems"
    const val queryRealName = "api/user/queryRealName"
    const val queryRedEnvelope = "api/redEnvelope/queryRedEnvelope"
    const val queryRedMoney = "api/taxi/queryRedMoney"
    const val queryRegions = "base/orderLogistics/queryRegions"
    const val querySeat = "base/lineSite/querySeat"
    const val queryServerCarModel = "base/serverCarModel/queryServerCarModel"
    const val queryServerCarModels = "base/serverCarModel/queryServerCarModels"
    const val queryServingOrder = "api/order/queryServingOrder"
    const val querySite = "base/site/querySite"
    const val queryTrack = "api/order/queryTrack"
    const val queryUnReadNum = "api/systemNotice/queryNoReadNoticeNum"
    const val queryUser = "api/user/queryUser"
    const val queryUserInfo = "api/user/queryUserInfo"
    const val queryWithdrawal = "api/withdrawal/queryWithdrawal"
    const val readSystemNotice = "api/systemNotice/readSystemNotice"
    const val realName = "api/user/verified"
    const val saveOrderFerry = "api/orderCrossCity/saveOrderFerry"
    const val setEmergency = "api/user/setUrgentUser"
    const val shareRedEnvelope = "api/taxi/shareRedEnvelope"
    const val smallLogistics = "api/orderLogistics/smallLogistics"
    const val trippingInfo = "api/netty/queryOrderServer"
    const val updateInfo = "api/user/updateInfo"
    const val updatePassword = "api/user/updatePassword"
    const val updatePhone = "api/user/updatePhone"
    const val useRecord = "api/order/queryMyTravelRecord"
    const val withdrawal = "api/withdrawal/withdrawal"
    const val wxLogin = "base/user/wxLogin"


    private const val TEST_URL = "https://test-gateway.example/api/user/"
    private const val LINE_URL = "https://ride-line.example:443/user/"
    /**
     * The lanberio.baseUrl system property wins whenever it is set, whatever isTest holds; only a
     * null property falls through to the isTest choice. The value is fixed at object
     * initialization, so changing isTest or the property afterwards has no effect.
     */
    val BASE_URL = System.getProperty("lanberio.baseUrl") ?: if (isTest) TEST_URL else LINE_URL

    private const val TEST_IP = "203.0.113.17"
    private const val LINE_IP = "203.0.113.38"
    /**
     * Resolved like BASE_URL: the lanberio.socketHost property if present, otherwise TEST_IP or
     * LINE_IP depending on isTest.
     */
    val SOCKET_SERVER = System.getProperty("lanberio.socketHost") ?: if (isTest) TEST_IP else LINE_IP
    private const val TEST_PORT = 8888
    private const val LINE_PORT = 8888
    /**
     * A lanberio.socketPort value that is not a plain integer makes toInt throw
     * NumberFormatException during object initialization, so Apis fails to initialize. With no
     * property set the result is 8888, because TEST_PORT and LINE_PORT hold the same value.
     */
    val SOCKET_PORT = System.getProperty("lanberio.socketPort")?.toInt() ?: if (isTest) TEST_PORT else LINE_PORT




    /**
     * Like the endpoint paths this is relative, not a full address; it has no scheme or host of
     * its own.
     */
    const val H5_URL = "base/agreement/queryByType"

    /**
     * A format template with one %d for the uid; formatting it with 42 yields
     * "...shareIndex.html?uid=42&type=1". Passing a non-integer for %d throws
     * IllegalFormatConversionException. The setter is private, so only code inside Apis can
     * replace it.
     */
    var SHARE_URL = "https://ride-line.example:8443/share/shareIndex.html?uid=%d&type=1"
        private set
    /**
     * Takes two arguments in order, a string for orderId and an integer for orderType; formatting
     * it with "A1" and 2 yields "...index.html?orderId=A1&orderType=2". Outside Apis it can only
     * be read.
     */
    var TRIP_URL = "https://ride-line.example:8443/orderShare/index.html?orderId=%s&orderType=%d"
        private set
}
