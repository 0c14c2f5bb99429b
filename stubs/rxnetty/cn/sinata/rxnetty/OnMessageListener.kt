// Replacement for the socket client's message listener: called on the main thread with each received line.
package cn.sinata.rxnetty

interface OnMessageListener {
    fun onMessageReceived(s: String)
}
