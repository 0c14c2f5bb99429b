// Replacement for AMap's com.amap.api.services.help.InputtipsQuery: [city] is a city name, city adcode or citycode.
package com.amap.api.services.help

class InputtipsQuery(internal val keyword: String, internal val city: String) {
    var cityLimit = false
}
