/*
 * Provides one helper that captures every exception reaching the JVM-wide default handler while a
 * block runs. The tests assert that the list it returns is empty.
 */
package com.example.trackitall

import java.util.Collections

/**
 * Runs [block] and returns what reached the default handler meanwhile: an exception that no code caught, on
 * the test thread's looper or a background thread, which would end the app on a device.
 */
fun uncaughtErrors(block: () -> Unit): List<Throwable> {
    // The list is synchronized because background threads may report into it at the same time.
    val errors = Collections.synchronizedList(mutableListOf<Throwable>())
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }
    try {
        block()
    } finally {
        // The previous handler is restored in finally, so a block that throws does not leave the
        // capturing handler installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(previous)
    }
    return errors
}
