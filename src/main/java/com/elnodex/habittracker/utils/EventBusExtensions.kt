/*
 * Registers or unregisters a subscriber only when its current registration state calls for it, so
 * repeated calls never reach EventBus twice.
 */
package com.elnodex.habittracker.utils

import org.greenrobot.eventbus.EventBus

fun EventBus.safeRegister(subscriber: Any) {
    if (!isRegistered(subscriber)) {
        register(subscriber)
    }
}

fun EventBus.safeUnregister(subscriber: Any) {
    if (isRegistered(subscriber)) {
        unregister(subscriber)
    }
}
