// Stand-in for the Core API server, which can't be had here: a small working replacement that
// serves the routes CoreApi calls on 127.0.0.1, keeping accounts, tokens, files and profiles in
// memory and answering from what it was sent.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MultipartReader
import okio.buffer
import okio.source

class CoreApiStub(accounts: List<String>, port: Int = 0, var tokenSeconds: Long = 3600) {
    /** An account given as tenant:email:password or tenant:email:password:2fa-code. */
    class Account(spec: String) {
        private val parts = spec.split(':')
        val tenant = parts[0]
        val email = parts[1]
        val password = parts[2]
        val code = parts.getOrNull(3)
    }

    class Stored(val bytes: ByteArray, val hash: String, val modifiedUtc: String, val thumbnail: ByteArray?)
    class Token(val account: Account, val expires: Instant)

    val accounts = accounts.map(::Account)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val tokens = ConcurrentHashMap<String, Token>()
    private val refreshTokens = ConcurrentHashMap<String, Account>()
    /** Files by tenant, then by path. */
    val files = ConcurrentHashMap<String, MutableMap<String, Stored>>()
    /** Display names and avatars by tenant and email. */
    val names = ConcurrentHashMap<String, String>()
    val avatars = ConcurrentHashMap<String, ByteArray>()
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex -> ex.use { route(it) } }
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    /** Stores a file, with its thumbnail when it is an image; the upload route stores through it. */
    fun put(tenant: String, path: String, bytes: ByteArray, modifiedUtc: String = Instant.now().toString(), hash: String = "") {
        files.getOrPut(tenant) { ConcurrentHashMap() }[path] = Stored(bytes, hash, modifiedUtc, thumbnail(bytes))
    }

    private fun route(ex: HttpExchange) {
        val segments = ex.requestURI.path.trim('/').split('/')
        val post = ex.requestMethod == "POST"
        if (post && segments == listOf("auth", "login")) return login(ex, null)
        if (segments.size < 3 || segments[0] != "tenant") return send(ex, 404, "not found")
        val tenant = segments[1]
        val route = segments.drop(2).joinToString("/")
        if (post && route == "auth/login") return login(ex, tenant)
        if (post && route == "auth/refresh") {
            val account = refreshTokens.remove(field(ex.requestBody.readBytes(), "refreshToken"))
            return if (account?.tenant == tenant) sendJson(ex, issue(account)) else send(ex, 401, "invalid refresh token")
        }
        val token = tokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
        if (token == null || token.expires < Instant.now() || token.account.tenant != tenant) return send(ex, 401, "invalid or expired token")
        val account = token.account
        val stored = files.getOrPut(tenant) { ConcurrentHashMap() }
        val path = ex.requestURI.rawQuery?.split('&')?.firstOrNull { it.startsWith("path=") }
            ?.let { URLDecoder.decode(it.removePrefix("path=").replace("+", "%2B"), "UTF-8") }
        val key = "$tenant/${account.email}"
        when {
            route == "sync/index" -> sendJson(ex, buildJsonArray {
                stored.toSortedMap().forEach { (p, f) ->
                    add(buildJsonObject {
                        put("path", p); put("hash", f.hash); put("size", f.bytes.size); put("modifiedUtc", f.modifiedUtc)
                        put("previewAvailable", f.thumbnail != null); put("previewUpdatedUtc", f.modifiedUtc)
                    })
                }
            }.toString())
            route == "sync/file" -> stored[path]?.let { send(ex, 200, it.bytes) } ?: send(ex, 404, "no file $path")
            route == "sync/preview" -> stored[path]?.thumbnail?.let { send(ex, 200, it) } ?: send(ex, 404, "no preview $path")
            post && route == "sync/upload" -> {
                val form = multipart(ex)
                val bytes = form["file"] ?: return send(ex, 400, "no file part")
                val target = form["path"]?.decodeToString() ?: return send(ex, 400, "no path")
                put(tenant, target, bytes, form["local_updated_at"]?.decodeToString().orEmpty(), form["blake3"]?.decodeToString().orEmpty())
                sendJson(ex, """{"path":${JsonPrimitive(target)}}""")
            }
            route == "profile" -> {
                if (post) {
                    val form = multipart(ex)
                    form["display_name"]?.let { names[key] = it.decodeToString() }
                    form["avatar"]?.let { avatars[key] = it }
                }
                sendJson(ex, buildJsonObject { put("displayName", names[key].orEmpty()); put("hasAvatar", avatars.containsKey(key)) }.toString())
            }
            route == "profile/avatar" -> avatars[key]?.let { send(ex, 200, it) } ?: send(ex, 404, "no avatar")
            else -> send(ex, 404, "not found")
        }
    }

    private fun login(ex: HttpExchange, tenant: String?) {
        val body = ex.requestBody.readBytes()
        val account = accounts.firstOrNull {
            (tenant == null || it.tenant == tenant) && it.email == field(body, "email") && it.password == field(body, "password")
        }
        when {
            account == null -> send(ex, 401, "invalid credentials")
            account.code != null && account.code != field(body, "twoFactorCode") -> send(ex, 401, "invalid two-factor code")
            else -> sendJson(ex, issue(account))
        }
    }

    private fun issue(account: Account): String {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        val expires = Instant.now().plusSeconds(tokenSeconds)
        tokens[access] = Token(account, expires)
        refreshTokens[refresh] = account
        return buildJsonObject {
            put("accessToken", access); put("refreshToken", refresh); put("expiresAt", expires.toString())
            put("userName", account.email); put("tenantSlug", account.tenant); put("isAdmin", false)
        }.toString()
    }

    private fun field(body: ByteArray, name: String): String? =
        Json.parseToJsonElement(body.decodeToString()).jsonObject[name]?.jsonPrimitive?.takeIf { it.isString }?.content

    private fun multipart(ex: HttpExchange): Map<String, ByteArray> {
        val boundary = ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
        val parts = mutableMapOf<String, ByteArray>()
        MultipartReader(ex.requestBody.source().buffer(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = part.headers["Content-Disposition"]!!.substringAfter("name=\"").substringBefore('"')
                parts[name] = part.body.readByteArray()
            }
        }
        return parts
    }

    /** A PNG at most 128 pixels wide or high of an image file, or null for any other file. */
    private fun thumbnail(bytes: ByteArray): ByteArray? {
        val image = runCatching { ImageIO.read(bytes.inputStream()) }.getOrNull() ?: return null
        val scale = minOf(1.0, 128.0 / maxOf(image.width, image.height))
        val small = BufferedImage(maxOf(1, (image.width * scale).toInt()), maxOf(1, (image.height * scale).toInt()), BufferedImage.TYPE_INT_RGB)
        small.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            drawImage(image, 0, 0, small.width, small.height, null)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(small, "png", it) }.toByteArray()
    }

    private fun sendJson(ex: HttpExchange, json: String) {
        ex.responseHeaders.add("Content-Type", "application/json")
        send(ex, 200, json.toByteArray())
    }

    private fun send(ex: HttpExchange, code: Int, text: String) = send(ex, code, text.toByteArray())

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray) {
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}

/**
 * Runs the stand-in alone: [--port N] [--token-seconds N] [--seed TENANT=DIR] ACCOUNT..., each
 * account as tenant:email:password[:2fa-code]; --seed stores the files below DIR for TENANT.
 */
fun main(args: Array<String>) {
    val options = args.toList().chunked(2).takeWhile { it[0].startsWith("--") }.associate { it[0] to it[1] }
    val stub = CoreApiStub(args.drop(options.size * 2), options["--port"]?.toInt() ?: 8080, options["--token-seconds"]?.toLong() ?: 3600)
    options["--seed"]?.split('=', limit = 2)?.let { (tenant, dir) ->
        val root = File(dir)
        root.walkTopDown().filter { it.isFile }.forEach { stub.put(tenant, it.relativeTo(root).invariantSeparatorsPath, it.readBytes()) }
    }
    stub.start()
    println("Core API stand-in on ${stub.url}")
}
