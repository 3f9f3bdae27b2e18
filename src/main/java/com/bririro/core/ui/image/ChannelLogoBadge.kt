package com.bririro.core.ui.image

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.bririro.core.ui.design.AppColors
import java.util.Locale

/**
 * A channel's logo, or its initials while the logo is missing, loading or failed to load.
 */
@Composable
fun ChannelLogoBadge(
    channelName: String,
    logoUrl: String?,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
    backgroundColor: Color = AppColors.surfaceElevated,
    contentPadding: PaddingValues = PaddingValues(4.dp),
    fallbackTextStyle: TextStyle = MaterialTheme.typography.labelMedium,
    fallbackTextColor: Color = AppColors.textSecondary
) {
    // Keyed on logoUrl, so a reused badge does not carry the previous logo's load result.
    var logoLoaded by remember(logoUrl) { mutableStateOf(false) }
    var logoFailed by remember(logoUrl) { mutableStateOf(false) }

    Box(
        modifier = modifier
            .clip(shape)
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        if (logoUrl.isNullOrBlank() || !logoLoaded || logoFailed) {
            Text(
                text = channelInitials(channelName),
                style = fallbackTextStyle,
                color = fallbackTextColor,
                maxLines = 1,
                overflow = TextOverflow.Clip
            )
        }
        // The image is composed before it loads so its callbacks can clear the initials.
        if (!logoUrl.isNullOrBlank()) {
            AsyncImage(
                model = rememberCrossfadeImageModel(logoUrl),
                contentDescription = channelName,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
                onSuccess = { logoLoaded = true },
                onError = { logoFailed = true },
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * The first letters of the first two words, "BBC One" giving "BO"; a name without letters or
 * digits gives "?".
 */
private fun channelInitials(channelName: String): String {
    val initials = channelName
        .split(' ', '-', '_', '.')
        .mapNotNull { word -> word.firstOrNull(Char::isLetterOrDigit) }
        .take(2)
        .joinToString("")
        .uppercase(Locale.ROOT)
    return initials.ifEmpty { "?" }
}
