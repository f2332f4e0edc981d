/*
 * Collects Android permission name strings as properties of one singleton, plus a nested Preloader
 * whose initializer reads each of them. Every constant is a plain val rather than const, so each
 * read goes through the PermissionConstants object, and the first read of any of them initializes
 * it. Preloader has no members of its own; referencing it runs its init block once, which reads
 * all twenty-four values and discards them.
 */
package app.permissions

object PermissionConstants {
    /**
     * Each value is the exact string Android matches for manifest and runtime permission checks,
     * so altering one breaks that match.
     */
    val READ_CALENDAR_PERMISSION = "android.permission.READ_CALENDAR"
    val WRITE_CALENDAR_PERMISSION = "android.permission.WRITE_CALENDAR"
    val CAMERA_PERMISSION = "android.permission.CAMERA"
    val READ_CONTACTS_PERMISSION = "android.permission.READ_CONTACTS"
    val WRITE_CONTACTS_PERMISSION = "android.permission.WRITE_CONTACTS"
    val GET_ACCOUNTS_PERMISSION = "android.permission.GET_ACCOUNTS"
    val ACCESS_FINE_LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION"
    val ACCESS_COARSE_LOCATION_PERMISSION = "android.permission.ACCESS_COARSE_LOCATION"
    val RECORD_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO"
    val READ_PHONE_STATE_PERMISSION = "android.permission.READ_PHONE_STATE"
    val CALL_PHONE_PERMISSION = "android.permission.CALL_PHONE"
    val READ_CALL_LOG_PERMISSION = "android.permission.READ_CALL_LOG"
    val WRITE_CALL_LOG_PERMISSION = "android.permission.WRITE_CALL_LOG"
    /**
     * Unlike the other twenty-three values, this string does not start with the android.permission
     * prefix.
     */
    val ADD_VOICEMAIL_PERMISSION = "com.android.voicemail.permission.ADD_VOICEMAIL"
    val USE_SIP_PERMISSION = "android.permission.USE_SIP"
    val PROCESS_OUTGOING_CALLS_PERMISSION = "android.permission.PROCESS_OUTGOING_CALLS"
    val BODY_SENSORS_PERMISSION = "android.permission.BODY_SENSORS"
    val SEND_SMS_PERMISSION = "android.permission.SEND_SMS"
    val RECEIVE_SMS_PERMISSION = "android.permission.RECEIVE_SMS"
    val READ_SMS_PERMISSION = "android.permission.READ_SMS"
    val RECEIVE_WAP_PUSH_PERMISSION = "android.permission.RECEIVE_WAP_PUSH"
    val RECEIVE_MMS_PERMISSION = "android.permission.RECEIVE_MMS"
    val READ_EXTERNAL_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE"
    val WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE"

    /**
     * Nesting does not tie initialization together: loading PermissionConstants leaves Preloader
     * untouched, and only a reference to Preloader itself runs its init block.
     */
    object Preloader {
        // reads every constant once when this object is first loaded
        init {
            // Each bare property reference is evaluated only for its side effect and its value is
            // dropped; the first one forces PermissionConstants to initialize if nothing has
            // touched it yet.
            PermissionConstants.READ_CALENDAR_PERMISSION
            PermissionConstants.WRITE_CALENDAR_PERMISSION
            PermissionConstants.CAMERA_PERMISSION
            PermissionConstants.READ_CONTACTS_PERMISSION
            PermissionConstants.WRITE_CONTACTS_PERMISSION
            PermissionConstants.GET_ACCOUNTS_PERMISSION
            PermissionConstants.ACCESS_FINE_LOCATION_PERMISSION
            PermissionConstants.ACCESS_COARSE_LOCATION_PERMISSION
            PermissionConstants.RECORD_AUDIO_PERMISSION
            PermissionConstants.READ_PHONE_STATE_PERMISSION
            PermissionConstants.CALL_PHONE_PERMISSION
            PermissionConstants.READ_CALL_LOG_PERMISSION
            PermissionConstants.WRITE_CALL_LOG_PERMISSION
            PermissionConstants.ADD_VOICEMAIL_PERMISSION
            PermissionConstants.USE_SIP_PERMISSION
            PermissionConstants.PROCESS_OUTGOING_CALLS_PERMISSION
            PermissionConstants.BODY_SENSORS_PERMISSION
            PermissionConstants.SEND_SMS_PERMISSION
            PermissionConstants.RECEIVE_SMS_PERMISSION
            PermissionConstants.READ_SMS_PERMISSION
            PermissionConstants.RECEIVE_WAP_PUSH_PERMISSION
            PermissionConstants.RECEIVE_MMS_PERMISSION
            PermissionConstants.READ_EXTERNAL_STORAGE_PERMISSION
            PermissionConstants.WRITE_EXTERNAL_STORAGE_PERMISSION
        }
    }
}
