/*
 * Shared tag-based event bus. Each toObservable call creates a new subject and lists it under its
 * tag with an event class. post pushes an event to every subject on that tag whose class accepts
 * it.
 */
package com.jalnoren.utils

import rx.Observable
import rx.subjects.PublishSubject

/**
 * 按 tag 分发事件
 */
class RxBus private constructor() {

    private val subjects = HashMap<String, MutableList<Pair<Class<*>, PublishSubject<Any>>>>()

    /** 订阅 tag 下类型为 type 的事件，不用时调用 unregister */
    @Suppress("UNCHECKED_CAST")
    fun <T> toObservable(tag: String, type: Class<T>): Observable<T> {
        val subject = PublishSubject.create<Any>()
        synchronized(subjects) { subjects.getOrPut(tag) { ArrayList() }.add(type to subject) }
        return subject as Observable<T>
    }

    fun post(tag: String, event: Any) {
        // The list is copied under the lock and emitted outside it, so subscribers may register or
        // unregister during delivery.
        val targets = synchronized(subjects) { subjects[tag]?.toList() } ?: return
        // Boolean::class.java 是基本类型 boolean，要按装箱后的类型比较
        targets.filter { it.first.kotlin.javaObjectType.isInstance(event) }.forEach { it.second.onNext(event) }
    }

    fun unregister(tag: String, observable: Observable<*>?) {
        // Observables are matched by identity, so only the exact instance from toObservable is
        // removed.
        synchronized(subjects) { subjects[tag]?.removeAll { it.second === observable } }
    }

    companion object {
        private val instance = RxBus()

        fun getInstance() = instance
    }
}
