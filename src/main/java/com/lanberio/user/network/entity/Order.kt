/*
 * Holds one order record: money breakdown, route coordinates and addresses, driver and car
 * details, cancel and audit data, logistics fields, and a list of TOrderUser entries. It is
 * Parcelable, so it can be passed between Android components. writeToParcel writes every field in
 * a fixed sequence, and the secondary constructor reads them back in exactly that sequence.
 * CREATOR rebuilds an Order by calling that constructor. The getters map the integer state or
 * auditState to a display label or a color resource id, and different getters give the same state
 * number a different meaning.
 */
package com.lanberio.user.network.entity

import android.os.Parcel
import android.os.Parcelable
import com.lanberio.user.R

/**
 * Every property has a default except orderUserList, so callers must always supply that list.
 * state is the only var, so the results of the state-based getters can change after construction;
 * as a data class property, it also takes part in equals, hashCode and copy.
 */
data class Order(
    val differenceMoney: Double = 0.0,//补差价
    val serviceUnitType: Int = 0,
    val auditState: Int = 0,//审核状态 1 待审核，2 审核成功 3 审核失败
    val reasonsTravelName: String = "",
    val reasonsTravelDetail: String = "",
    val serverCarModel: String = "",
    val cancelReason: String = "",
    val cancelRemark: String = "",
    val cancelUserType: Int = 0,
    val endAddress: String = "",//结束地点
    val insertTime: String = "",
    val arriveTime: String = "",
    val invoice: Int = 0,
    val num: Int = 0,
    val driverId: Int = 0,//司机id
    val orderId: Int = 0,//订单 ID
    val orderName: String = "",//订单 编号
    val orderTime: String = "",//下单时间
    val travelTime: String = "",//用车时间
    val travelTime1: String = "",
    val driverPhone: String = "",//司机电话
    val driverName: String = "",//司机姓名
    val brand: String = "",//车品牌
    val driverAvatar: String = "",//司机头像
    val licensePlate: String = "",//车牌号
    val evaluate: String = "",
    val carColor: String = "",//车颜色
    val orderType: Int = 0,//订单类型
    val orderNum: Int = 0,
    val cancelId: Int = 0,
    val device: Int = 0,
    val score: Double = 0.0,
    val orderScore: Int = 0,
    val tipMoney: Double = 0.0,
    val payMoney: Double = 0.0,//订单实际支付金额
    val endLat: Double = 0.0,//终点纬度
    val endLon: Double = 0.0,//终点经度
    val startLat: Double = 0.0,//起点纬度
    val startLon: Double = 0.0,//起点经度
    val cancelPayMoney: Double = 0.0,
    val cancelMoney: Double = 0.0,
    val orderMoney: Double = 0.0,//订单总金额
    val startAddress: String = "",//开始地点
    val cargoType: String = "",//货物类型（物流）
    val remark: String = "",//（物流货物）备注信息
    val lineShiftTime: String = "",//（物流叫车）上下班时间
    val startCity: String = "",//（物流叫车）起始城市
    val endCity: String = "",//（物流叫车）终点城市
    var state: Int = 0,
    val time: String = "",
    val travelMoney: Double = 0.0,//出行总费用
    val roadTollMoney: Double = 0.0,
    val parkMoney: Double = 0.0,
    val discountMoney: Double = 0.0,
    val couponMoney: Double = 0.0,
    val redPacketMoney: Double = 0.0,
    val startMoney: Double = 0.0,
    val startMileage: Double = 0.0,
    val duration: Int = 0,
    val carTime: Double = 0.0,
    val durationMoney: Double = 0.0,
    val mileage: Double = 0.0,
    val mileageMoney: Double = 0.0,
    val longDistance: Double = 0.0,
    val longDistanceMoney: Double = 0.0,
    val waitMoney: Double = 0.0,
    val wait: Double = 0.0,
    val orderTotalMileage: Double = 0.0,
    val peopleNumber: Int = 0,
    val seatNumber: String = "",
    val orderUserList: List<TOrderUser>
) : Parcelable {
    // Reads values positionally, in exactly the order writeToParcel writes them. If a field is
    // added, removed or reordered on only one side, every later value is read into the wrong
    // property, or the Parcel reads mismatched types. Any null string becomes "", and a missing
    // list becomes an empty list, so the non-null properties always hold a value.
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.createTypedArrayList(TOrderUser.CREATOR) ?: emptyList()
    ) {
    }

    // Label for ride-style orders, chosen by state. For example, state 5 returns "服务中". Any state
    // not listed, including the default 0, returns an empty string rather than throwing.
    fun getStateStr(): String {
        return when (state) {
            1 -> {
                "等待应答"
            }
            // States 2 and 3 show the same label, so the UI cannot tell them apart through this
            // method.
            2, 3 -> {
                "等待接驾"
            }
            4 -> {
                "等待上车"
            }
            5 -> {
                "服务中"
            }
            6 -> {
                "待确认费用"
            }
            7 -> {
                "待支付"
            }
            8 -> {
                "待评价"
            }
            9 -> {
                "已完成"
            }
            10 -> {
                "已取消"
            }
            11 -> {
                "改派中"
            }
            12 -> {
                "取消待支付"
            }
            13 -> {
                "审核失败"
            }
            else -> {
                ""
            }
        }
    }

    // Only 1 and 2 have their own labels. Every other value, including the default 0, falls into
    // the failure label, so an order whose auditState was never set reads as failed.
    fun getCheckStateStr(): String {
        return when (auditState) {
            1 -> "待审核"
            2 -> "审核成功"
            else -> "审核失败"
        }
    }

    // Uses the same three-way split as getCheckStateStr, so the color always matches the label. It
    // returns a resource id, not a color value, and the caller must resolve it through a Context
    // before painting.
    fun getCheckStateColor(): Int {
        return when (auditState) {
            1 -> R.color.colorBrown
            2 -> R.color.textColor99
            else -> R.color.colorRed
        }
    }

    // Reads the same state field as a charter status with only three known codes. Here 3 means
    // cancelled, whereas getStateStr calls 3 a waiting state. The caller must pick the getter that
    // fits the kind of order; nothing here checks orderType.
    fun getCharterState(): String {
        return when (state) {
            1 -> "待处理"
            2 -> "已处理"
            3 -> "已取消"
            else -> ""
        }
    }

    // Logistics reading of state. 3 and 4 share a label, and 8 and 12 are the only labels that
    // mention a price difference. Unknown codes, including 0, give an empty string.
    fun getLogisticsState(): String {
        return when (state) {
            1 -> "待接单"
            2 -> "待出发"
            3, 4 -> "取货中"
            5 -> "送货中"
            6 -> "已送达"
            7 -> "待支付"
            8 -> "取货中(需补差价)"
            9 -> "已取货"
            10 -> "已取消"
            11 -> "改派中"
            12 -> "已支付差价"
            else -> ""
        }
    }

    // 9, 10 and 13 are the finished, cancelled and audit-failed codes of getStateStr, and they get
    // textColor99. Every other value, including 0 and codes with no label, gets colorBrown.
    fun getStateColor(): Int {
        return when (state) {
            9, 10, 13 -> R.color.textColor99
            else -> R.color.colorBrown
        }
    }

    // Pairs with getCharterState: only 3, the cancelled code there, gets textColor66. Anything
    // else, including unknown codes, gets colorPrimary.
    fun getCharterStateColor(): Int {
        return when (state) {
            3 -> R.color.textColor66
            else -> R.color.colorPrimary
        }
    }

    // The write order is the parcel format and must stay identical to the read order in the
    // constructor. The flags argument is not used, so every field is written the same way
    // regardless of context.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(differenceMoney)
        parcel.writeInt(serviceUnitType)
        parcel.writeInt(auditState)
        parcel.writeString(reasonsTravelName)
        parcel.writeString(reasonsTravelDetail)
        parcel.writeString(serverCarModel)
        parcel.writeString(cancelReason)
        parcel.writeString(cancelRemark)
        parcel.writeInt(cancelUserType)
        parcel.writeString(endAddress)
        parcel.writeString(insertTime)
        parcel.writeString(arriveTime)
        parcel.writeInt(invoice)
        parcel.writeInt(num)
        parcel.writeInt(driverId)
        parcel.writeInt(orderId)
        parcel.writeString(orderName)
        parcel.writeString(orderTime)
        parcel.writeString(travelTime)
        parcel.writeString(travelTime1)
        parcel.writeString(driverPhone)
        parcel.writeString(driverName)
        parcel.writeString(brand)
        parcel.writeString(driverAvatar)
        parcel.writeString(licensePlate)
        parcel.writeString(evaluate)
        parcel.writeString(carColor)
        parcel.writeInt(orderType)
        parcel.writeInt(orderNum)
        parcel.writeInt(cancelId)
        parcel.writeInt(device)
        parcel.writeDouble(score)
        parcel.writeInt(orderScore)
        parcel.writeDouble(tipMoney)
        parcel.writeDouble(payMoney)
        parcel.writeDouble(endLat)
        parcel.writeDouble(endLon)
        parcel.writeDouble(startLat)
        parcel.writeDouble(startLon)
        parcel.writeDouble(cancelPayMoney)
        parcel.writeDouble(cancelMoney)
        parcel.writeDouble(orderMoney)
        parcel.writeString(startAddress)
        parcel.writeString(cargoType)
        parcel.writeString(remark)
        parcel.writeString(lineShiftTime)
        parcel.writeString(startCity)
        parcel.writeString(endCity)
        // state sits in the middle of the sequence, after endCity and before time. Because it is a
        // var, the value written is whatever it holds at the moment of writing.
        parcel.writeInt(state)
        parcel.writeString(time)
        parcel.writeDouble(travelMoney)
        parcel.writeDouble(roadTollMoney)
        parcel.writeDouble(parkMoney)
        parcel.writeDouble(discountMoney)
        parcel.writeDouble(couponMoney)
        parcel.writeDouble(redPacketMoney)
        parcel.writeDouble(startMoney)
        parcel.writeDouble(startMileage)
        parcel.writeInt(duration)
        parcel.writeDouble(carTime)
        parcel.writeDouble(durationMoney)
        parcel.writeDouble(mileage)
        parcel.writeDouble(mileageMoney)
        parcel.writeDouble(longDistance)
        parcel.writeDouble(longDistanceMoney)
        parcel.writeDouble(waitMoney)
        parcel.writeDouble(wait)
        parcel.writeDouble(orderTotalMileage)
        parcel.writeInt(peopleNumber)
        parcel.writeString(seatNumber)
        // The list is written last. The constructor reads it back with createTypedArrayList using
        // TOrderUser.CREATOR, so each element is written and read by TOrderUser's own parcel code.
        parcel.writeTypedList(orderUserList)
    }

    // 0 says the parcel carries no file descriptors, which holds here because only numbers,
    // strings and TOrderUser objects are written.
    override fun describeContents(): Int {
        return 0
    }

    // Android locates the creator through a static field named CREATOR, which is why the companion
    // carries that name. createFromParcel only delegates to the parcel constructor, and newArray
    // returns an array of the requested size filled with nulls.
    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }


}
