/*
 * Hides the access dialog and then calls the all-files access request, so the flag is already
 * false when the callback runs.
 */
package app.fenlenex.core

import androidx.compose.runtime.MutableState

internal class BackupRequestAccessAction(
    private val onRequestAllFilesAccess: () -> Unit,
    private val showAccessDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAccessDialog.value = false
        onRequestAllFilesAccess()
    }
}
