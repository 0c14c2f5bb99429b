// Stand-in for AMap's com.amap.api.location.AMapLocationClientOption: the options are only kept.
package com.amap.api.location

class AMapLocationClientOption {
    /**
     * Only Hight_Accuracy here; AMap's enum also has Battery_Saving and Device_Sensors.
     */
    enum class AMapLocationMode { Hight_Accuracy }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var isMockEnable = false
    var isOnceLocation = false
}
