/*
 * Draws a settings page with a back button, a connection section holding one DNS text field, and
 * an about section. A SettingsManager is built from the current context and kept across
 * recompositions. Its dnsPrimary flow feeds the field, and each edit is written back through
 * saveDns on a coroutine scope tied to this screen. Both sections sit inside GlassCard, which
 * wraps content in a translucent rounded panel with a thin border.
 */
package com.galveren.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galveren.app.R
import com.galveren.app.data.SettingsManager
import com.galveren.app.ui.theme.Blue500
import com.galveren.app.ui.theme.Navy800
import com.galveren.app.ui.theme.Navy900
import com.galveren.app.ui.theme.TextMuted
import com.galveren.app.ui.theme.TextWhite
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Saves launched here belong to the screen's lifetime, because this scope is cancelled when
    // SettingsScreen leaves composition.
    val scope = rememberCoroutineScope()
    // Without remember, every recomposition would build a new manager. With no keys, a later
    // change of context does not replace it.
    val manager = remember { SettingsManager(context) }
    
    val dnsPrimary by manager.dnsPrimary.collectAsState(initial = "8.8.8.8")

    // Modifier order matters here: the background is applied before the insets, so Navy900 also
    // fills behind the status and navigation bars, while the content is pushed inside them and
    // then inset a further 24dp.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Navy900)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(24.dp)
    ) {
        Row(
            modifier = Modifier.padding(bottom = 32.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The screen does no navigation itself. Tapping the arrow only calls onBack.
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = null,
                    tint = TextWhite
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.settings_title),
                color = TextWhite,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // spacedBy puts 16dp between the two items. Inside each item, the header and its card are
        // separated only by the header's 8dp bottom padding.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            item {
                Text(
                    text = stringResource(R.string.connection_header),
                    color = Blue500,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                
                GlassCard {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            text = stringResource(R.string.custom_dns),
                            color = TextWhite,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The field shows the stored value until the first edit, then its own text,
                        // so keystrokes made before a save is read back are kept. Each keystroke
                        // launches a save.
                        var dnsText by remember { mutableStateOf<String?>(null) }
                        // dnsText is remembered inside a lazy item, so if this item is disposed
                        // and composed again, dnsText returns to null and the stored value shows
                        // again. No trimming or validation happens here: every intermediate
                        // string, including an empty one, goes to saveDns.
                        OutlinedTextField(
                            value = dnsText ?: dnsPrimary,
                            onValueChange = { 
                                dnsText = it
                                scope.launch { manager.saveDns(it) }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("8.8.8.8") },
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = TextWhite,
                                unfocusedTextColor = TextWhite,
                                focusedBorderColor = Blue500,
                                unfocusedBorderColor = Navy800
                            )
                        )
                    }
                }
            }

            item {
                Text(
                    text = stringResource(R.string.about_header),
                    style = MaterialTheme.typography.labelLarge,
                    color = Blue500,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                GlassCard {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // The version and platform lines are hard-coded strings, not read from
                        // resources or build settings.
                        Text(text = "GalveRen v1.0.0", color = TextWhite)
                        Text(text = "Optimized for Android 15/16", color = TextMuted, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

/**
 * Adds no padding of its own, so each caller pads its content, as both cards here do with 16dp.
 */
@Composable
fun GlassCard(content: @Composable () -> Unit) {
    // Clip and border use the same 24dp shape, so the border follows the rounded edge. The
    // background comes after the clip, so the 0.6-alpha fill is rounded too and lets Navy900 show
    // through.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(24.dp))
            .background(Navy800.copy(alpha = 0.6f))
            .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(24.dp))
    ) {
        content()
    }
}
