package app.fenlenex.core

/**
 * Returns null for every item, so no item gets a custom key.
 */
object CloudItemNoKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
