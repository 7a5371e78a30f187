// Stand-in for the app's data-sync server, which is not here: it keeps what it is sent, the latest last.
package syncserver

object SyncServer {
    val received = ArrayList<String>()

    fun send(data: String) {
        received.add(data)
    }
}
