/*
 * Calls LocaleHelper.loadLocale when the base context is attached and again in onCreate, then
 * shows GalveRenApp as the Compose content.
 */
package com.galveren.app

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Runs after super, so the base context is already attached.
        LocaleHelper.loadLocale(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleHelper.loadLocale(this)
        setContent {
            GalveRenApp()
        }
    }
}
