/*
 * Draws the single-line label "Retirer" in the compact text style that is passed in, inside a row
 * scope.
 */
package app.fenlenex.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow

internal class BackupRemoveLabel(
    private val compactTextStyle: TextStyle
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The row scope is only entered here, and the text sets no row-specific modifier; long
        // text is cut with an ellipsis.
        with(scope) {
            Text(
                text = "Retirer",
                style = compactTextStyle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
