/*
 * Wraps content in MaterialTheme with the dark navy palette and the app typography. It also colors
 * the status bar to match the scheme background.
 */
package com.galveren.app.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val DarkColorScheme = darkColorScheme(
    primary = Blue500,
    onPrimary = TextWhite,
    secondary = Purple500,
    onSecondary = TextWhite,
    tertiary = Cyan500,
    onTertiary = TextWhite,
    background = Navy900,
    onBackground = TextWhite,
    surface = Navy800,
    onSurface = TextWhite
)

private val LightColorScheme = darkColorScheme(
    primary = Blue500,
    onPrimary = TextWhite,
    secondary = Purple500,
    onSecondary = TextWhite,
    tertiary = Cyan500,
    onTertiary = TextWhite,
    background = Navy900,
    onBackground = TextWhite,
    surface = Navy800,
    onSurface = TextWhite
)

@Composable
fun GalveRenTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // With only an else branch, this picks DarkColorScheme whatever darkTheme or dynamicColor say.
    val colorScheme = when {
        // Enforce our dark theme
        else -> DarkColorScheme
    }
    val view = LocalView.current
    // Skipped in layout previews, where no Activity window exists to change.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar tracks the current
        // scheme. The cast requires the view to be hosted by an Activity.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            // False keeps status-bar icons light, so they stay readable on Navy900.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
