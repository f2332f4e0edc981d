/*
 * Static facade of string helpers with no logic of its own. Every method forwards its arguments
 * unchanged to one of five classes, StringsKt__StringsKt, StringsKt__IndentKt, w_2, v_2 or p_2,
 * and returns that class's result. Methods with trailing int and Object parameters pass them
 * through as received. The others carry NotNull or Nullable annotations that state their null
 * contracts, while the forwarded calls decide all behaviour, including on empty input.
 */
package kotlin.text;

import java.io.IOException;
import java.util.List;

import kotlin.w0_2;

public final class o_2 extends b0_2 {
    /**
     * Takes two CharSequences and a flag, and returns StringsKt__StringsKt.A's boolean as is.
     */
    public static boolean A(CharSequence sequence, CharSequence other, boolean flag, int i, Object extra) {
        return StringsKt__StringsKt.A(sequence, other, flag, i, extra);
    }

    /**
     * C0, s0, v0 and y0 share one signature (String, char, String, int, Object), and each maps to
     * the same-named StringsKt__StringsKt method.
     */
    public static String C0(String s, char c, String other, int i, Object extra) {
        return StringsKt__StringsKt.C0(s, c, other, i, extra);
    }

    /**
     * D0, t0 and z0 share the signature (String, String, String, int, Object) and forward the same
     * way.
     */
    public static String D0(String s, String first, String second, int i, Object extra) {
        return StringsKt__StringsKt.D0(s, first, second, i, extra);
    }

    /**
     * Both the argument and the result are declared non-null, so callers may rely on getting a
     * CharSequence back.
     */
    @org.jetbrains.annotations.NotNull
    public static CharSequence E0(@org.jetbrains.annotations.NotNull CharSequence sequence) {
        return StringsKt__StringsKt.E0(sequence);
    }

    public static int I(CharSequence sequence, char c, int i, boolean flag, int j, Object extra) {
        return StringsKt__StringsKt.I(sequence, c, i, flag, j, extra);
    }

    public static int J(CharSequence sequence, String text, int i, boolean flag, int j, Object extra) {
        return StringsKt__StringsKt.J(sequence, text, i, flag, j, extra);
    }

    public static int O(CharSequence sequence, char c, int i, boolean flag, int j, Object extra) {
        return StringsKt__StringsKt.O(sequence, c, i, flag, j, extra);
    }

    public static int P(CharSequence sequence, String text, int i, boolean flag, int j, Object extra) {
        return StringsKt__StringsKt.P(sequence, text, i, flag, j, extra);
    }

    @org.jetbrains.annotations.NotNull
    public static String U(@org.jetbrains.annotations.NotNull String s, int i, char c) {
        return StringsKt__StringsKt.U(s, i, c);
    }

    /**
     * This is the only method whose function argument may be null. Any IOException from p_2.a
     * propagates to the caller, as declared.
     */
    public static <T> void a(@org.jetbrains.annotations.NotNull Appendable appendable, T element,
            @org.jetbrains.annotations.Nullable functions.UnaryFunction<? super T, ? extends CharSequence> function) throws IOException {
        p_2.a(appendable, element, function);
    }

    /**
     * a0 and b0 have identical signatures and differ only in which StringsKt__StringsKt method
     * they call.
     */
    @org.jetbrains.annotations.NotNull
    public static String a0(@org.jetbrains.annotations.NotNull String s,
            @org.jetbrains.annotations.NotNull CharSequence sequence) {
        return StringsKt__StringsKt.a0(s, sequence);
    }

    @org.jetbrains.annotations.NotNull
    public static String b0(@org.jetbrains.annotations.NotNull String s,
            @org.jetbrains.annotations.NotNull CharSequence sequence) {
        return StringsKt__StringsKt.b0(s, sequence);
    }

    /**
     * This is the only method routed to StringsKt__IndentKt.
     */
    @kotlin.internal.g_2
    @org.jetbrains.annotations.NotNull
    public static String e(@org.jetbrains.annotations.NotNull String s) {
        return StringsKt__IndentKt.e(s);
    }

    /**
     * May return null, as annotated. f yields a boxed Integer and h a Long, both from v_2.
     */
    @w0_2
    @org.jetbrains.annotations.Nullable
    public static Integer f(@org.jetbrains.annotations.NotNull String s) {
        return v_2.f(s);
    }

    /**
     * g0 takes a char array and h0 a String array; the raw List return carries no element type.
     */
    public static List g0(CharSequence sequence, char[] chars, boolean flag, int i, int j, Object extra) {
        return StringsKt__StringsKt.g0(sequence, chars, flag, i, j, extra);
    }

    @w0_2
    @org.jetbrains.annotations.Nullable
    public static Long h(@org.jetbrains.annotations.NotNull String s) {
        return v_2.h(s);
    }

    public static List h0(CharSequence sequence, String[] strings, boolean flag, int i, int j, Object extra) {
        return StringsKt__StringsKt.h0(sequence, strings, flag, i, j, extra);
    }

    /**
     * Both strings must be non-null here, whereas l below accepts null for either one.
     */
    public static boolean j(@org.jetbrains.annotations.NotNull String s, @org.jetbrains.annotations.NotNull String other,
            boolean flag) {
        return w_2.j(s, other, flag);
    }

    /**
     * k and m have identical signatures, and each returns w_2's boolean for its own method.
     */
    public static boolean k(String s, String other, boolean flag, int i, Object extra) {
        return w_2.k(s, other, flag, i, extra);
    }

    public static boolean l(@org.jetbrains.annotations.Nullable String s, @org.jetbrains.annotations.Nullable String other,
            boolean flag) {
        return w_2.l(s, other, flag);
    }

    public static boolean m(String s, String other, boolean flag, int i, Object extra) {
        return w_2.m(s, other, flag, i, extra);
    }

    public static boolean m0(CharSequence sequence, char c, boolean flag, int i, Object extra) {
        return StringsKt__StringsKt.m0(sequence, c, flag, i, extra);
    }

    public static boolean n(@org.jetbrains.annotations.NotNull CharSequence sequence) {
        return w_2.n(sequence);
    }

    /**
     * What happens for a negative or very large int is decided by w_2.p, while the result is
     * declared non-null.
     */
    @org.jetbrains.annotations.NotNull
    public static String p(@org.jetbrains.annotations.NotNull CharSequence sequence, int i) {
        return w_2.p(sequence, i);
    }

    /**
     * The second argument is a kotlin.ranges.l_2 value.
     */
    @org.jetbrains.annotations.NotNull
    public static String p0(@org.jetbrains.annotations.NotNull String s,
            @org.jetbrains.annotations.NotNull kotlin.ranges.l_2 range) {
        return StringsKt__StringsKt.p0(s, range);
    }

    /**
     * r takes two non-null Strings and a flag, while s takes two chars and t two Strings, each
     * followed by the trailing pair.
     */
    @org.jetbrains.annotations.NotNull
    public static String r(@org.jetbrains.annotations.NotNull String s, @org.jetbrains.annotations.NotNull String first,
            @org.jetbrains.annotations.NotNull String second, boolean flag) {
        return w_2.r(s, first, second, flag);
    }

    public static String s(String s, char first, char second, boolean flag, int i, Object extra) {
        return w_2.s(s, first, second, flag, i, extra);
    }

    public static String s0(String s, char c, String other, int i, Object extra) {
        return StringsKt__StringsKt.s0(s, c, other, i, extra);
    }

    public static String t(String s, String first, String second, boolean flag, int i, Object extra) {
        return w_2.t(s, first, second, flag, i, extra);
    }

    public static String t0(String s, String first, String second, int i, Object extra) {
        return StringsKt__StringsKt.t0(s, first, second, i, extra);
    }

    /**
     * A three-argument form without the trailing pair, with every argument declared non-null.
     */
    @org.jetbrains.annotations.NotNull
    public static String u0(@org.jetbrains.annotations.NotNull String s, char c, @org.jetbrains.annotations.NotNull String other) {
        return StringsKt__StringsKt.u0(s, c, other);
    }

    public static boolean v(String s, String other, boolean flag, int i, Object extra) {
        return w_2.v(s, other, flag, i, extra);
    }

    public static String v0(String s, char c, String other, int i, Object extra) {
        return StringsKt__StringsKt.v0(s, c, other, i, extra);
    }

    /**
     * x is the annotated three-argument form, and y below takes the same values plus the trailing
     * pair.
     */
    public static boolean x(@org.jetbrains.annotations.NotNull CharSequence sequence,
            @org.jetbrains.annotations.NotNull CharSequence other, boolean flag) {
        return StringsKt__StringsKt.x(sequence, other, flag);
    }

    public static boolean y(CharSequence sequence, CharSequence other, boolean flag, int i, Object extra) {
        return StringsKt__StringsKt.y(sequence, other, flag, i, extra);
    }

    public static String y0(String s, char c, String other, int i, Object extra) {
        return StringsKt__StringsKt.y0(s, c, other, i, extra);
    }

    public static String z0(String s, String first, String second, int i, Object extra) {
        return StringsKt__StringsKt.z0(s, first, second, i, extra);
    }
}
