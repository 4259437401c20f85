/*
 * Lists the three theme choices, each with a French display label.
 */
package app.fenlenex.core

enum class ThemeMode(val label: String) { System("Systeme"), Light("Clair"), Dark("Sombre") }
