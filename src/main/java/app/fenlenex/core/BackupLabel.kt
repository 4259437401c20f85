/*
 * Draws the fixed label "Sauvegarder" in the supplied text style; callable only from within a Row
 * scope.
 */
package app.fenlenex.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow

class BackupLabel(
    private val compactTextStyle: TextStyle
) {
    @Composable
    operator fun RowScope.invoke() {
        // Text that does not fit is cut to one line ending in an ellipsis rather than wrapping.
        Text(
            "Sauvegarder",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = compactTextStyle
        )
    }
}
