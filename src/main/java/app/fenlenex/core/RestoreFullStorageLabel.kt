/*
 * Draws the fixed label "Restaurer stockage" in the supplied text style; callable only from within
 * a Row scope.
 */
package app.fenlenex.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow

class RestoreFullStorageLabel(
    private val compactTextStyle: TextStyle
) {
    @Composable
    operator fun RowScope.invoke() {
        // A narrow Row cuts this text to one line ending in an ellipsis rather than wrapping it.
        Text(
            "Restaurer stockage",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = compactTextStyle
        )
    }
}
