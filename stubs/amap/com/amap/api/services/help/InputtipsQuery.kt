// Replacement for AMap's com.amap.api.services.help.InputtipsQuery: [city] is a city name.
package com.amap.api.services.help

class InputtipsQuery(internal val keyword: String, internal val city: String) {
    var cityLimit = false
}
