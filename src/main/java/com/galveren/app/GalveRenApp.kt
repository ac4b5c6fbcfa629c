/*
 * Root of the app's UI: GalveRenApp holds the navigation state and shows one of three screens
 * according to the Screen value, while HomeScreen lists locations and starts a connection. The
 * four states live above the when, so the selected location and the proxy survive while Settings
 * or Browser is shown. HomeScreen's own location list is remembered inside it, so it is fetched
 * again each time Home returns. HomeScreen receives the states as MutableState so that it, and
 * connectToLocation through it, can write them; Settings and Browser only get a callback that
 * switches back to Home.
 */
package com.galveren.app

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galveren.app.data.LocationItem
import com.galveren.app.data.ProxyItem
import com.galveren.app.data.RetrofitClient
import com.galveren.app.ui.BrowserScreen
import com.galveren.app.ui.SettingsScreen
import com.galveren.app.ui.theme.GalveRenTheme
import com.galveren.app.ui.theme.Navy900
import com.galveren.app.ui.theme.TextMuted
import com.galveren.app.ui.theme.TextWhite
import kotlinx.coroutines.launch

@Composable
fun GalveRenApp() {
    GalveRenTheme {
        val currentScreen = remember { mutableStateOf(Screen.Home) }
        val currentProxy = remember { mutableStateOf<ProxyItem?>(null) }
        val isLoading = remember { mutableStateOf(false) }
        val selectedLocation = remember { mutableStateOf<LocationItem?>(null) }
        // One lambda serves Settings and Browser as their way back; it only changes the screen, so
        // the selected location and the current proxy stay set.
        val toHome = { currentScreen.value = Screen.Home }
        when (currentScreen.value) {
            Screen.Home -> HomeScreen(currentScreen, currentProxy, isLoading, selectedLocation)
            Screen.Settings -> SettingsScreen(onBack = toHome)
            // Screen.Browser may only be chosen once currentProxy holds a proxy, since the value
            // is unwrapped with !! here.
            Screen.Browser -> BrowserScreen(currentProxy.value!!, onExit = toHome)
        }
    }
}

@Composable
private fun HomeScreen(
    currentScreen: MutableState<Screen>,
    currentProxy: MutableState<ProxyItem?>,
    isLoading: MutableState<Boolean>,
    selectedLocation: MutableState<LocationItem?>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered inside HomeScreen, so the list is lost when another screen replaces Home and
    // starts empty on return until the request below answers.
    val locations = remember { mutableStateOf(emptyList<LocationItem>()) }

    // Keyed on Unit, the request runs once each time HomeScreen enters composition. A reply with
    // success false shows its error text, or "Unknown Error" when it has none, and a thrown
    // exception shows its message. Either way the list stays empty; an error of "down", for
    // example, becomes the toast "API error: down".
    LaunchedEffect(Unit) {
        val showError = { message: String? ->
            Toast.makeText(context, context.getString(R.string.api_error, message), Toast.LENGTH_SHORT).show()
        }
        try {
            val response = RetrofitClient.api.getLocations()
            if (response.success) locations.value = response.locations else showError(response.error ?: "Unknown Error")
        } catch (e: Exception) {
            showError(e.message)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Navy900)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(24.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.app_name),
                color = TextWhite,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = { currentScreen.value = Screen.Settings }) {
                Icon(Icons.Default.Settings, stringResource(R.string.settings_title), tint = TextWhite)
            }
        }
        Text(
            text = stringResource(R.string.select_location),
            color = TextMuted,
            modifier = Modifier.padding(vertical = 16.dp)
        )
        // The weight gives the list all the height left between the header and the button, so the
        // button stays at the bottom and a long list scrolls.
        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val items = locations.value
            // Rows are addressed by index into this snapshot of the list; LazyColumn requires the
            // keys that keyOf returns to be unique across rows.
            val keyOf = ItemKeyLookup(LocationItem::code, items)
            items(
                items.size,
                key = { keyOf(it)!! },
                contentType = ItemContentTypeLookup(DefaultItemContentType, items)
            ) { index ->
                LocationItemRow(items, index, selectedLocation)
            }
        }
        Button(
            onClick = {
                val target = selectedLocation.value
                if (target == null) {
                    Toast.makeText(context, R.string.select_location_first, Toast.LENGTH_SHORT).show()
                } else {
                    // isLoading is set before the coroutine starts, so the button disables at once
                    // and a second tap cannot launch another connection while the first runs. The
                    // coroutine belongs to HomeScreen's scope, which is cancelled when HomeScreen
                    // leaves composition.
                    isLoading.value = true
                    scope.launch { connectToLocation(target, context, currentProxy, currentScreen, isLoading) }
                }
            },
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp).height(56.dp)
        ) {
            // The button's fixed 56 dp height keeps it the same size when the spinner replaces the
            // label.
            if (isLoading.value) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = TextWhite)
            } else {
                Text(stringResource(R.string.connect), fontSize = 18.sp)
            }
        }
    }
}
