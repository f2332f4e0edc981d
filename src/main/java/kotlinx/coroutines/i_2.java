/*
 * Static forwarders for starting coroutine work. a and b return a Job from k_2, while c and d go
 * to j_2 and declare InterruptedException. e passes a Continuation to k_2.c and may return null.
 * Every method hands its arguments on unchanged.
 */
package kotlinx.coroutines;

import kotlin.coroutines.CoroutineContext;

@kotlin.e0_2
public final class i_2 {
    @org.jetbrains.annotations.NotNull
    public static final Job a(@org.jetbrains.annotations.NotNull CoroutineScope scope,
            @org.jetbrains.annotations.NotNull CoroutineContext context,
            @org.jetbrains.annotations.NotNull CoroutineStart start,
            @org.jetbrains.annotations.NotNull functions.BinaryFunction<? super CoroutineScope, ? super kotlin.coroutines.Continuation<? super kotlin.Unit>, ? extends Object> block) {
        return k_2.a(scope, context, start, block);
    }

    /**
     * Takes a raw BinaryFunction plus a trailing int and Object, so the block's types are not
     * checked here.
     */
    public static Job b(CoroutineScope scope, CoroutineContext context, CoroutineStart start, functions.BinaryFunction block, int i, Object extra) {
        return k_2.b(scope, context, start, block, i, extra);
    }

    /**
     * The generic result T comes from j_2.a, and the checked InterruptedException must be handled
     * by callers.
     */
    public static final <T> T c(@org.jetbrains.annotations.NotNull CoroutineContext context,
            @org.jetbrains.annotations.NotNull functions.BinaryFunction<? super CoroutineScope, ? super kotlin.coroutines.Continuation<? super T>, ? extends Object> block)
            throws InterruptedException {
        return j_2.a(context, block);
    }

    public static Object d(CoroutineContext context, functions.BinaryFunction block, int i, Object extra) throws InterruptedException {
        return j_2.b(context, block, i, extra);
    }

    /**
     * The Continuation is typed for T, while the direct return is a plain Object that is declared
     * possibly null.
     */
    @org.jetbrains.annotations.Nullable
    public static final <T> Object e(@org.jetbrains.annotations.NotNull CoroutineContext context,
            @org.jetbrains.annotations.NotNull functions.BinaryFunction<? super CoroutineScope, ? super kotlin.coroutines.Continuation<? super T>, ? extends Object> block,
            @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super T> continuation) {
        return k_2.c(context, block, continuation);
    }
}
