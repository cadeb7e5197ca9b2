package org.elvomex.countdown

import java.util.TimerTask

/**
 * Adapts a Kotlin lambda into a TimerTask, calling it on every run.
 */
class CallbackTimerTask(private val callback: () -> Unit): TimerTask() {
    override fun run() {
        callback()
    }
}
