package com.bi.baseapi.user

data class PushMessage2(
    var messageType: Int,
    var data: String,
    var desc: String,
    var serverName: String,
    var methodName: String,
    var headers: Map<String, String>
) {


    /**
     * Prints the name PushMessage, not PushMessage2, and includes data and headers in full.
     */
    override fun toString(): String {
        return "PushMessage(messageType=$messageType, data=$data, desc=$desc, serverName=$serverName, methodName=$methodName, headers=$headers)"
    }
}
