/*
 * Two cloud scopes, each carrying a short fixed label string.
 */
package app.fenlenex.core

enum class CloudScope(val label: String) {
    PcSync("PC"),
    MobileBackup("Mobile")
}
