/*
 * Class with no fields, declared as an EventBus subclass, so only its type carries meaning.
 */
package com.elnodex.habittracker.utils

import org.greenrobot.eventbus.EventBus

class RefreshTasksEvent : EventBus()
