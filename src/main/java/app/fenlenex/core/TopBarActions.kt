/*
 * Adds refresh and logout icon buttons to the caller's RowScope. Refresh is disabled while loading
 * is true, so it cannot be tapped then. Logout stays enabled in every state.
 */
package app.fenlenex.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class TopBarActions(
    private val onRefresh: () -> Unit,
    private val loading: Boolean,
    private val onLogout: () -> Unit
) {
    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {
        IconButton(
            onClick = onRefresh,
            enabled = !loading,
            content = MainScreenIcons.refreshIcon
        )
        IconButton(
            onClick = onLogout,
            content = MainScreenIcons.logoutIcon
        )
    }
}
