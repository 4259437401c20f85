/*
 * Closes the access dialog by clearing its shared visibility flag when invoked.
 */
package app.fenlenex.core

import androidx.compose.runtime.MutableState

internal class BackupDismissAccessDialogAction(
    private val showAccessDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAccessDialog.value = false
    }
}
