package com.jsj.library.rxbus

import android.os.Handler
import android.os.Looper

/** What an event carries besides its type. */
open class EventInfo

class RxEvent(private val type: Int) {
    fun getType() = type
}

/**
 * Delivers an event, on the main thread, to every subscriber registered for its type, through the
 * subscriber's public onRxEvent(RxEvent, EventInfo?).
 */
class RxBus private constructor() {
    private val subscribers = mutableMapOf<Int, MutableList<Any>>()

    fun register(type: Int, subscriber: Any) {
        val list = subscribers.getOrPut(type) { mutableListOf() }
        // A subscriber registered twice for a type still gets each event once.
        if (subscriber !in list) list.add(subscriber)
    }

    fun unregister(type: Int, subscriber: Any) {
        subscribers[type]?.remove(subscriber)
    }

    fun send(type: Int, eventInfo: EventInfo?) {
        val deliver = Runnable {
            // This iterates a copy, so a subscriber may unregister while it handles an event.
            // getMethod sees only public methods; a subscriber without a public onRxEvent makes
            // delivery throw NoSuchMethodException.
            subscribers[type]?.toList()?.forEach { subscriber ->
                subscriber.javaClass
                    .getMethod("onRxEvent", RxEvent::class.java, EventInfo::class.java)
                    .invoke(subscriber, RxEvent(type), eventInfo)
            }
        }
        // Off the main thread, delivery is posted and happens after send returns.
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run()
        else Handler(Looper.getMainLooper()).post(deliver)
    }

    companion object {
        private val instance = RxBus()

        @JvmStatic
        fun getInstance() = instance
    }
}
