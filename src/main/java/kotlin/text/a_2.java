/*
 * Static forwarders that return the results of b_2.a(int) and c_2.d(char) unchanged.
 */
package kotlin.text;

import kotlin.b2_2;
import kotlin.t0_2;
import kotlin.w0_2;

public final class a_2 extends c_2 {
    @t0_2
    public static int a(int i) {
        return b_2.a(i);
    }

    @b2_2
    @w0_2
    public static int d(char c) {
        return c_2.d(c);
    }
}
