// Replacement for the socket client's connect listener: called on the main thread after each connect.
package cn.sinata.rxnetty

interface OnConnectListener {
    fun onConnected()
}
