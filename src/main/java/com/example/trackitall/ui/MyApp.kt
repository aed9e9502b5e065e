/*
 * Sets up ThreeTenABP once, when the application process starts.
 */
package com.example.trackitall.ui

import android.app.Application
import com.jakewharton.threetenabp.AndroidThreeTen

class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Initialisiere ThreeTenABP global
        AndroidThreeTen.init(this)
    }
}
