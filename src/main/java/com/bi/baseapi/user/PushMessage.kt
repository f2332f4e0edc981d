/*
 * Holds one push message's type, payload, description, server name, method name and headers as
 * mutable fields; toString prints every field.
 */
package com.bi.baseapi.user

data class PushMessage(
    var messageType: Int,
    var data: String,
    var desc: String,
    var serverName: String,
    var methodName: String,
    var headers: Map<String, String>
) {


    /**
     * Includes data and headers in full.
     */
    override fun toString(): String {
        return "PushMessage(messageType=$messageType, data=$data, desc=$desc, serverName=$serverName, methodName=$methodName, headers=$headers)"
    }
}
