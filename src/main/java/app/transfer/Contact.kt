/*
 * Holds one URL's status, success flag, progress, message and JSON text, all mutable.
 */
package app.transfer

data class Contact(
    var url: String = "",
    var status: Int = 0,
    var isSuccessful: Boolean = false,
    var oldStatus : Int? = null,
    var progress : Int? = null,
    var msg : String? = null,
    var jsonString : String? = null
)
