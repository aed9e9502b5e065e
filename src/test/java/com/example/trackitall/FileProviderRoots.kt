package com.example.trackitall

import androidx.core.content.FileProvider

/**
 * FileProvider keeps the roots of the first test in a static cache, but each Robolectric test has new
 * folders: a test that shares a file through the provider clears the cache first.
 */
fun clearFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
