/*
 * Key function that returns null for every item, so items get no key.
 */
package app.fenlenex.core

object CloudItemNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
