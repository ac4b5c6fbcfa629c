/*
 * Lists the three screens the app switches between; connectToLocation moves to Browser.
 */
package com.galveren.app

enum class Screen {
    Home, Settings, Browser
}
