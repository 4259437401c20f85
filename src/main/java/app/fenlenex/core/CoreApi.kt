/*
 * Wraps the server's HTTP API for login, token refresh, the sync file index, file download and
 * upload, and the user profile. All calls share one OkHttp client and one lenient Json instance.
 * Each public call is a suspend function that switches to the IO dispatcher, builds a Request
 * under a path that includes the tenant, and runs it synchronously there. Results come back as
 * Result: a non-2xx status becomes a failure carrying the code and body text, and thrown
 * exceptions go through mapNetworkException. Calls other than login and refresh send the given
 * access token as a Bearer header.
 */
package app.fenlenex.core

import java.io.InputStream
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.buffer
import okio.source

/**
 * Turns low-level failures into messages a user can act on. An unresolvable host, or any
 * IllegalArgumentException (which OkHttp raises for a malformed URL), becomes an
 * IllegalStateException with a French hint; every other exception passes through unchanged.
 */
private fun mapNetworkException(ex: Exception): Exception {
    return when (ex) {
        is UnknownHostException -> IllegalStateException("Impossible de resoudre l'hote API. Verifiez l'URL ou le DNS.")
        is IllegalArgumentException -> IllegalStateException("URL API invalide. Verifiez le format.")
        else -> ex
    }
}

/**
 * baseUrl is joined to each route by plain string concatenation. With baseUrl ending in /api and
 * tenant t1, login posts to .../api/tenant/t1/auth/login.
 */
class CoreApi(private val baseUrl: String) {
    /**
     * One client per CoreApi instance, so every call shares its connection pool and default
     * timeouts.
     */
    private val client = OkHttpClient.Builder().build()
    /**
     * ignoreUnknownKeys lets responses carry fields that the response classes do not declare
     * without decoding failing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Runs on the IO dispatcher because execute() blocks the thread until the response arrives.
     */
    suspend fun login(
        tenant: String,
        email: String,
        password: String,
        deviceId: String,
        deviceName: String,
        twoFactorCode: String
    ): Result<AuthResponse> = withContext(Dispatchers.IO) {
        val payload = LoginRequest(
            email,
            password,
            deviceId,
            deviceName,
            twoFactorCode
        )
        val body = json.encodeToString(LoginRequest.serializer(), payload)
        // A blank tenant selects the bare /auth/login route; otherwise the tenant id is inserted
        // as a path segment, e.g. t1 gives /tenant/t1/auth/login.
        val url = if (tenant.isBlank()) {
            "$baseUrl/auth/login"
        } else {
            "$baseUrl/tenant/$tenant/auth/login"
        }
        try {
            // Built inside the try, so a malformed server URL comes back as a failed Result.
            val request = Request.Builder()
                .url(url)
                .post(body.toRequestBody("application/json".toMediaType()))
                .build()
            // use closes the response on every path, including the early returns. The body is read
            // as text once, up front, so a failed status can quote it; an absent body becomes an
            // empty string.
            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // return@withContext leaves the whole withContext block from inside the inline
                    // use lambda; a 401 yields a failure reading "HTTP 401: " followed by the
                    // server text.
                    return@withContext Result.failure(IllegalStateException("HTTP ${response.code}: $responseBody"))
                }
                return@withContext Result.success(json.decodeFromString(AuthResponse.serializer(), responseBody))
            }
        } catch (e: Exception) {
            return@withContext Result.failure(mapNetworkException(e))
        }
    }

    /**
     * Same response handling as login, but always under the tenant path, and only the refresh
     * token is sent.
     */
    suspend fun refresh(tenant: String, refreshToken: String): Result<AuthResponse> = withContext(Dispatchers.IO) {
        val payload = RefreshRequest(refreshToken)
        val body = json.encodeToString(RefreshRequest.serializer(), payload)
        val request = Request.Builder()
            .url("$baseUrl/tenant/$tenant/auth/refresh")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        try {
            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    return@withContext Result.failure(IllegalStateException("HTTP ${response.code}: $responseBody"))
                }
                return@withContext Result.success(json.decodeFromString(AuthResponse.serializer(), responseBody))
            }
        } catch (e: Exception) {
            return@withContext Result.failure(mapNetworkException(e))
        }
    }

    /**
     * Decodes the body as a JSON array of RemoteFile; an empty array gives an empty list.
     */
    suspend fun listFiles(tenant: String, accessToken: String): Result<List<RemoteFile>> = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("$baseUrl/tenant/$tenant/sync/index")
            .addHeader("Authorization", "Bearer $accessToken")
            .get()
            .build()
        try {
            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    return@withContext Result.failure(IllegalStateException("HTTP ${response.code}: $responseBody"))
                }
                return@withContext Result.success(
                    json.decodeFromString(ListSerializer(RemoteFile.serializer()), responseBody)
                )
            }
        } catch (e: Exception) {
            return@withContext Result.failure(mapNetworkException(e))
        }
    }

    /**
     * Reads the current profile with the same status and error handling as listFiles.
     */
    suspend fun getProfile(tenant: String, accessToken: String): Result<ProfileResponse> = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("$baseUrl/tenant/$tenant/profile")
            .addHeader("Authorization", "Bearer $accessToken")
            .get()
            .build()
        try {
            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    return@withContext Result.failure(IllegalStateException("HTTP ${response.code}: $responseBody"))
                }
                return@withContext Result.success(json.decodeFromString(ProfileResponse.serializer(), responseBody))
            }
        } catch (e: Exception) {
            return@withContext Result.failure(mapNetworkException(e))
        }
    }

    /**
     * Only the parts that are present are sent: a non-blank display name, avatar bytes, or both;
     * omitted fields are absent from the form.
     */
    suspend fun updateProfile(
        tenant: String,
        accessToken: String,
        displayName: String?,
        avatarBytes: ByteArray?,
        avatarFileName: String?
    ): Result<ProfileResponse> = withContext(Dispatchers.IO) {
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        if (!displayName.isNullOrBlank()) {
            multipartBody.addFormDataPart("display_name", displayName)
        }
        if (avatarBytes != null) {
            // The avatar is always labelled image/jpeg, and a null or blank file name falls back
            // to avatar.jpg.
            val fileName = if (avatarFileName.isNullOrBlank()) "avatar.jpg" else avatarFileName
            multipartBody.addFormDataPart(
                "avatar",
                fileName,
                avatarBytes.toRequestBody("image/jpeg".toMediaType())
            )
        }
        // execute is not a suspend function, so it blocks on the IO context set up by withContext
        // above.
        execute(
            Request.Builder()
                .url("$baseUrl/tenant/$tenant/profile")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(multipartBody.build())
                .build()
        ) { body -> json.decodeFromString(ProfileResponse.serializer(), body) }
    }

    /**
     * Goes through executeBytes so the image arrives as raw bytes rather than decoded text.
     */
    suspend fun downloadProfileAvatar(tenant: String, accessToken: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        executeBytes(
            Request.Builder()
                .url("$baseUrl/tenant/$tenant/profile/avatar")
                .addHeader("Authorization", "Bearer $accessToken")
                .get()
                .build()
        )
    }

    /**
     * Fetches a synced file's contents by its server path; downloadPreview below differs only in
     * using the sync/preview endpoint.
     */
    suspend fun downloadFile(tenant: String, accessToken: String, path: String): Result<ByteArray> =
        withContext(Dispatchers.IO) {
            executeBytes(
                Request.Builder()
                    .url("$baseUrl/tenant/$tenant/sync/file?path=$path")
                    .addHeader("Authorization", "Bearer $accessToken")
                    .get()
                    .build()
            )
        }

    suspend fun downloadPreview(tenant: String, accessToken: String, path: String): Result<ByteArray> =
        withContext(Dispatchers.IO) {
            executeBytes(
                Request.Builder()
                    .url("$baseUrl/tenant/$tenant/sync/preview?path=$path")
                    .addHeader("Authorization", "Bearer $accessToken")
                    .get()
                    .build()
            )
        }

    /**
     * Sends the file as multipart form data together with its path, display name, modification
     * timestamp and blake3 hash fields; the hash and timestamp strings are sent exactly as
     * supplied, not computed here.
     */
    suspend fun uploadFile(
        tenant: String,
        accessToken: String,
        path: String,
        fileName: String,
        modifiedUtc: String,
        hash: String,
        length: Long,
        inputStreamProvider: () -> InputStream
    ): Result<Unit> = withContext(Dispatchers.IO) {
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("path", path)
            .addFormDataPart("display_name", fileName)
            .addFormDataPart("local_updated_at", modifiedUtc)
            .addFormDataPart("blake3", hash)
            .addFormDataPart(
                "file",
                fileName,
                object : RequestBody() {
                    override fun contentType() = "application/octet-stream".toMediaType()
                    // The declared length is the caller's value and must equal the number of bytes
                    // the stream yields, or the written body will not match the declared size.
                    override fun contentLength(): Long = length
                    // The provider is called inside writeTo, so a fresh stream is opened each time
                    // OkHttp writes the body, which it may do more than once. writeAll copies it
                    // to the sink without holding the whole file in memory, and use closes the
                    // stream afterwards.
                    override fun writeTo(sink: okio.BufferedSink) {
                        inputStreamProvider().source().buffer().use { src ->
                            sink.writeAll(src)
                        }
                    }
                }
            )
            .build()
        // The empty parser ignores the response body, so success carries only Unit.
        execute(
            Request.Builder()
                .url("$baseUrl/tenant/$tenant/sync/upload")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(multipartBody)
                .build()
        ) {}
    }

    /**
     * Shared runner for updateProfile and uploadFile. Because it is inline, the plain return
     * inside use exits execute itself. A non-2xx status becomes an HTTP failure, and otherwise
     * parser turns the text into T; an exception thrown by parser is caught and mapped like a
     * network error.
     */
    private inline fun <T> execute(request: Request, parser: (String) -> T): Result<T> {
        try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    return Result.failure(IllegalStateException("HTTP ${response.code}: $body"))
                }
                return Result.success(parser(body))
            }
        } catch (e: Exception) {
            return Result.failure(mapNetworkException(e))
        }
    }

    /**
     * Byte variant used by the download calls. On failure the body is read as text for the
     * message; on success it is read as bytes, and a missing body yields an empty array rather
     * than null.
     */
    private fun executeBytes(request: Request): Result<ByteArray> {
        try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    val errText = response.body?.string().orEmpty()
                    return Result.failure(IllegalStateException("HTTP ${response.code}: $errText"))
                }
                val body = response.body?.bytes() ?: ByteArray(0)
                return Result.success(body)
            }
        } catch (e: Exception) {
            return Result.failure(mapNetworkException(e))
        }
    }
}
