// Replacement for cn.sinata.xldutils.rxutils.ResultException: an error whose message is shown to the user.
package cn.sinata.xldutils.rxutils

class ResultException(message: String?) : RuntimeException(message)
