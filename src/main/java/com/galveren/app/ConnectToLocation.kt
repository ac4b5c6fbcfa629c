/*
 * Asks the API for a connection to the chosen location; on success it stores the returned proxy
 * and switches to the browser screen, otherwise it shows a toast.
 */
package com.galveren.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.galveren.app.data.LocationItem
import com.galveren.app.data.ProxyItem
import com.galveren.app.data.RetrofitClient

suspend fun connectToLocation(
    targetLoc: LocationItem,
    context: Context,
    currentProxy: MutableState<ProxyItem?>,
    currentScreen: MutableState<Screen>,
    isLoading: MutableState<Boolean>
) {
    try {
        val response = RetrofitClient.api.getConnection(targetLoc.code)
        // A successful response without a proxy is treated as an error.
        if (response.success && response.proxy != null) {
            currentProxy.value = response.proxy
            currentScreen.value = Screen.Browser
        } else {
            // The text falls back to "Unknown Error" when the response gives no error message.
            Toast.makeText(context, context.getString(R.string.api_error, response.error ?: "Unknown Error"), Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, context.getString(R.string.api_error, e.message), Toast.LENGTH_SHORT).show()
        e.printStackTrace()
    } finally {
        // Runs on success, on failure and after a caught exception, so the loading flag is cleared
        // on every path.
        isLoading.value = false
    }
}
