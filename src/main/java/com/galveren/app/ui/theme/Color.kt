/*
 * Fixed ARGB palette that Theme maps into the Material dark scheme; the primary gradient reuses
 * the blue and purple.
 */
package com.galveren.app.ui.theme

import androidx.compose.ui.graphics.Color

val Navy900 = Color(0xFF050510)
val Navy800 = Color(0xFF1E293B)
val Blue500 = Color(0xFF4F46E5)
val Purple500 = Color(0xFFA855F7)
val Cyan500 = Color(0xFF06B6D4)
val TextWhite = Color(0xFFF8FAFC)
val TextMuted = Color(0xFF94A3B8)
val Green500 = Color(0xFF10B981)
val Red500 = Color(0xFFEF4444)
val Gold = Color(0xFFFFD700)

val GradientPrimaryStart = Blue500
val GradientPrimaryEnd = Purple500
