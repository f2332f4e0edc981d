/*
 * Delivers messages to annotated methods of subscribed objects. subscribe records a binding for
 * each one-parameter MessageBinding method of the object and of its superclasses. postMessage
 * matches each binding by parameter type. unSubscribe removes an object's bindings, which also
 * stops that object's calls still waiting in a queue.
 */
package tv.athena.core.sly

import android.os.Handler
import android.os.Looper
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.Scheduler
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Message bus: a posted [SlyMessage] goes to each subscriber's `@MessageBinding` method whose one
 * parameter takes it, on the method's scheduler (main, io or the poster's thread) after its delay.
 */
object Sly {
    private class Binding(val target: Any, val method: Method, val annotation: MessageBinding)

    private val bindings = CopyOnWriteArrayList<Binding>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val io by lazy { Executors.newScheduledThreadPool(2) }

    fun subscribe(subscriber: Any) {
        // Subscribing the same object twice, compared by identity, adds nothing.
        if (bindings.any { it.target === subscriber }) return
        var type: Class<*>? = subscriber.javaClass
        while (type != null && type != Any::class.java) {
            for (method in type.declaredMethods) {
                val annotation = method.getAnnotation(MessageBinding::class.java) ?: continue
                if (method.parameterTypes.size != 1) continue
                method.isAccessible = true
                bindings.add(Binding(subscriber, method, annotation))
            }
            type = type.superclass
        }
    }

    fun unSubscribe(subscriber: Any) {
        bindings.removeAll { it.target === subscriber }
    }

    fun postMessage(message: SlyMessage) {
        for (binding in bindings) {
            // isInstance lets a method whose parameter is a supertype of the message receive it as
            // well.
            if (!binding.method.parameterTypes[0].isInstance(message)) continue
            val call = Runnable {
                // Bindings compare by identity, so a call queued before unSubscribe is dropped
                // even when the object has since subscribed again.
                if (bindings.contains(binding)) binding.method.invoke(binding.target, message)
            }
            val delay = binding.annotation.delay
            when (binding.annotation.scheduler) {
                Scheduler.io -> io.schedule(call, delay, TimeUnit.MILLISECONDS)
                // With no delay, the call runs on the posting thread before postMessage returns; a
                // delay moves it onto the io pool.
                Scheduler.sync -> if (delay > 0) io.schedule(call, delay, TimeUnit.MILLISECONDS) else call.run()
                else -> mainHandler.postDelayed(call, delay)
            }
        }
    }
}
