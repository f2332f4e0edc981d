/*
 * Reads the SIM's country code and operator from the context's TelephonyManager and turns a null
 * context, a missing service or a null answer into an empty string.
 */
package com.yy.mobile.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The SIM's country and operator, "" when there is no SIM or no telephony. */
public final class TelephonyUtils {
    private TelephonyUtils() {
    }

    /**
     * Null when the context is null, and also where the system has no telephony service.
     */
    private static TelephonyManager manager(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getSimCountry(Context context) {
        TelephonyManager tm = manager(context);
        String country = tm == null ? null : tm.getSimCountryIso();
        return country == null ? "" : country;
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = manager(context);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }
}
