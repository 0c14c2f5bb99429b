// Replacement for cn.sinata.xldutils.data.ResultData: the server's {"code","msg","data"} answer, read by Gson.
package cn.sinata.xldutils.data

class ResultData<out T>(val code: Int, val msg: String?, val data: T?)
