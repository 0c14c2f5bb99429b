// Stand-in place data for the AMap stand-ins (not an AMap class): the places that location, reverse geocoding,
// POI search, input tips and routes work on, in 成都市 (city adcode 510100), 重庆市 (500100) and 北京市 (110100).
// Each place carries its district adcode (e.g. 510104); its city adcode is the first four digits + "00".
// Names are invented or public landmarks; coordinates are approximate.
package com.amap.api.services.core

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object Places {
    class Place(
        val name: String, val address: String, val type: String, val lat: Double, val lon: Double,
        val adcode: String, val district: String
    ) {
        private val region = regions.getValue(adcode.take(4))
        val province = region[0]
        val city = region[1]
        val fullAddress = province + (if (city != province) city else "") + district + address

        /** [c] is a city name (with or without 市); "" is any city. */
        fun inCity(c: String) = c.isEmpty() || c.removeSuffix("市") == city.removeSuffix("市")

        /** [t] is a type code; a code ending in 0000 or 00 takes its whole category. */
        fun isType(t: String) = type.startsWith(t.take(if (t.endsWith("0000")) 2 else if (t.endsWith("00")) 4 else 6))
    }

    // first four adcode digits -> province, city
    private val regions = mapOf(
        "5101" to arrayOf("四川省", "成都市"),
        "5001" to arrayOf("重庆市", "重庆市"),
        "1101" to arrayOf("北京市", "北京市")
    )

    // name | address | type code | lat | lon | district adcode | district
    private const val DATA = """
天府广场|人民南路一段86号|190600|30.657420|104.065840|510105|青羊区
人民南路一段97号|人民南路一段97号|190400|30.655800|104.066400|510105|青羊区
天府广场(地铁站)|人民南路一段地下|150500|30.656900|104.065700|510105|青羊区
人民公园|少城路12号|110101|30.657700|104.056600|510105|青羊区
宽窄巷子|金河路口宽窄巷子|110000|30.663800|104.053200|510105|青羊区
春熙路|春熙路步行街|060000|30.655000|104.080000|510104|锦江区
红星路三段1号|红星路三段1号|190400|30.655900|104.082300|510104|锦江区
远洋太古里|中纱帽街8号|060100|30.653400|104.083600|510104|锦江区
九眼桥|滨江东路九眼桥|190700|30.641600|104.086500|510104|锦江区
蜀风小馆(春熙店)|总府路15号|050100|30.657200|104.078200|510104|锦江区
武侯祠|武侯祠大街231号|110000|30.645900|104.047600|510107|武侯区
锦里古街|武侯祠大街231号附1号|060000|30.644900|104.049300|510107|武侯区
四川大学(望江校区)|一环路南一段24号|141201|30.630200|104.083800|510107|武侯区
华西医院|国学巷37号|090101|30.641700|104.063600|510107|武侯区
成都站|二环路北二段|150200|30.696300|104.073500|510106|金牛区
成都东站|邛崃山路333号|150200|30.629800|104.141700|510108|成华区
建设路|建设路|190700|30.672000|104.104000|510108|成华区
双流国际机场|机场路|150104|30.578500|103.947100|510116|双流区
解放碑|民权路解放碑|190600|29.557600|106.577000|500103|渝中区
民族路188号|民族路188号|190400|29.558500|106.579000|500103|渝中区
较场口|中兴路较场口|190700|29.553000|106.572000|500103|渝中区
洪崖洞|嘉陵江滨江路88号|110000|29.563000|106.579200|500103|渝中区
朝天门|朝东路1号|110000|29.567000|106.586000|500103|渝中区
人民大礼堂|人民路173号|110000|29.562000|106.553000|500103|渝中区
三峡博物馆|人民路236号|140100|29.561600|106.550000|500103|渝中区
山城老火锅(解放碑店)|八一路177号|050100|29.556800|106.575600|500103|渝中区
观音桥|建新北路观音桥步行街|060000|29.575100|106.533700|500105|江北区
南滨路|南滨路|190700|29.553000|106.584000|500108|南岸区
杨家坪|杨家坪步行街|060000|29.508000|106.512000|500107|九龙坡区
磁器口古镇|磁器口正街|110000|29.581300|106.450000|500106|沙坪坝区
重庆大学|沙正街174号|141201|29.566000|106.464000|500106|沙坪坝区
重庆西站|西站北路|150200|29.511000|106.431000|500106|沙坪坝区
重庆北站|昆仑大道51号|150200|29.607200|106.551500|500112|渝北区
江北国际机场|机场路|150104|29.719300|106.641700|500112|渝北区
天安门广场|东长安街|190600|39.903100|116.397600|110101|东城区
故宫博物院|景山前街4号|110000|39.916300|116.397200|110101|东城区
东长安街1号|东长安街1号|190400|39.909400|116.412600|110101|东城区
王府井|王府井大街|060000|39.913900|116.410300|110101|东城区
协和医院|帅府园1号|090101|39.912500|116.417600|110101|东城区
北京站|毛家湾胡同甲13号|150200|39.902900|116.427200|110101|东城区
前门大街|前门大街|060000|39.895800|116.397900|110101|东城区
京味小馆(前门店)|大栅栏街12号|050100|39.896500|116.394800|110101|东城区
西单|西单北大街|060000|39.909700|116.374500|110102|西城区
三里屯|三里屯路|060000|39.933500|116.454500|110105|朝阳区
国贸|建国门外大街1号|120201|39.908500|116.459000|110105|朝阳区
朝阳门外大街|朝阳门外大街|190400|39.925000|116.440000|110105|朝阳区
中关村|中关村大街|190700|39.983600|116.316300|110108|海淀区
北京大学|颐和园路5号|141201|39.992000|116.305500|110108|海淀区
北京西站|莲花池东路118号|150200|39.894900|116.322000|110106|丰台区
首都国际机场|首都机场路|150104|40.079900|116.603100|110113|顺义区
"""

    val all = DATA.trim().lines().map {
        val f = it.split('|')
        Place(f[0], f[1], f[2], f[3].toDouble(), f[4].toDouble(), f[5], f[6])
    }

    /** Great-circle distance in metres. */
    fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = Math.PI / 180
        val a = sin((lat2 - lat1) * r / 2).let { it * it } +
            cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).let { it * it }
        return 2 * 6371000 * asin(sqrt(a))
    }

    /** The nearest place within 50 km, for reverse geocoding. */
    fun near(lat: Double, lon: Double) =
        all.minByOrNull { distance(lat, lon, it.lat, it.lon) }?.takeIf { distance(lat, lon, it.lat, it.lon) <= 50000 }
}
