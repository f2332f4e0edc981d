/*
 * Static forwarders for Job and CoroutineContext operations. Each method passes its arguments
 * unchanged to o2_2, except e, which goes to m2_2. From f onward the names do not match their
 * targets: f calls o2_2.e, g calls o2_2.f, h calls o2_2.g and i calls o2_2.h.
 */
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import kotlin.coroutines.CoroutineContext;

@kotlin.e0_2
public final class l2_2 {
    @org.jetbrains.annotations.NotNull
    public static final e0_2 a(@org.jetbrains.annotations.Nullable Job job) {
        return o2_2.a(job);
    }

    public static e0_2 b(Job job, int i, Object extra) {
        return o2_2.b(job, i, extra);
    }

    /**
     * The CancellationException may be null, per its annotation.
     */
    public static final void c(@org.jetbrains.annotations.NotNull CoroutineContext context,
            @org.jetbrains.annotations.Nullable CancellationException e) {
        o2_2.c(context, e);
    }

    public static void d(CoroutineContext context, CancellationException e, int i, Object extra) {
        o2_2.d(context, e, i, extra);
    }

    /**
     * This is the only method routed to m2_2, and it pairs a p_2 continuation with a
     * java.util.concurrent.Future.
     */
    public static final void e(@org.jetbrains.annotations.NotNull p_2<?> continuation,
            @org.jetbrains.annotations.NotNull Future<?> future) {
        m2_2.a(continuation, future);
    }

    @org.jetbrains.annotations.NotNull
    public static final k1 f(@org.jetbrains.annotations.NotNull Job job, @org.jetbrains.annotations.NotNull k1 handle) {
        return o2_2.e(job, handle);
    }

    public static final void g(@org.jetbrains.annotations.NotNull CoroutineContext context) {
        o2_2.f(context);
    }

    public static final void h(@org.jetbrains.annotations.NotNull Job job) {
        o2_2.g(job);
    }

    @org.jetbrains.annotations.NotNull
    public static final Job i(@org.jetbrains.annotations.NotNull CoroutineContext context) {
        return o2_2.h(context);
    }
}
