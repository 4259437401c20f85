/*
 * Draws the rail's header inside the caller's ColumnScope: a fixed title above a row holding a 40
 * dp avatar and the display name. The avatar uses the supplied bitmap when there is one and the
 * launcher mipmap otherwise. Both avatar branches use the same size and description, so the row
 * keeps its layout in either case.
 */
package app.fenlenex.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * textColor is applied to both the title and the name, so the caller decides the contrast against
 * whatever background the rail has.
 */
internal class RailHeader(
    private val textColor: Color,
    private val profileAvatar: ImageBitmap?,
    private val displayName: String
) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = "Core Mobile", color = textColor, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Spacer(modifier = Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Fall back to the launcher icon when no profile picture is available
                if (profileAvatar != null) {
                    Image(
                        bitmap = profileAvatar,
                        contentDescription = "Profil",
                        modifier = Modifier.width(40.dp).height(40.dp)
                    )
                } else {
                    // painterResource loads the mipmap as a painter, because this branch has no
                    // bitmap to draw and uses the painter overload of Image.
                    Image(
                        painter = painterResource(id = R.mipmap.ic_launcher),
                        contentDescription = "Profil",
                        modifier = Modifier.width(40.dp).height(40.dp)
                    )
                }
                // The name is held to one line and ellipsized, so a long name is cut at the row's
                // width instead of wrapping below the avatar.
                Text(
                    text = displayName,
                    color = textColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
