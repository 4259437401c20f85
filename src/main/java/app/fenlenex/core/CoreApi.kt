package app.fenlenex.core

import java.net.UnknownHostException
import kotlinx.serialization.KSerializer

private fun <T> ListSerializer(serializer: KSerializer<T>): KSerializer<List<T>> = kotlinx.serialization.builtins.ListSerializer(serializer)

/**
 * Turns unresolved-host and malformed-URL failures into French user messages; any other exception
 * is returned unchanged.
 */
private fun mapNetworkException(ex: Exception): Exception {
    return when (ex) {
        is UnknownHostException -> IllegalStateException("Impossible de resoudre l'hote API. Verifiez l'URL ou le DNS.")
        is IllegalArgumentException -> IllegalStateException("URL API invalide. Verifiez le format.")
        else -> ex
    }
}
