/*
 * Enumerates the main screen's sections, each with a display label.
 */
package app.fenlenex.core

enum class MainSection(val label: String) {
    Cloud("Cloud"),
    Backup("Sauvegarde"),
    Settings("Parametres"),
}
