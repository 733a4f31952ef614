/*
 * STAND-IN for the Zenverex CMP API server, which cannot be had here. It is not part of the SDK: it
 * is compiled with the tests and the example, and serves only the endpoints that
 * ai.zenverex.sdk.data.remote.api.ZenverexApiService calls.
 *
 * It listens on https://127.0.0.1:443 with a certificate for cmp-api.example that it makes at start
 * and trusts through javax.net.ssl.trustStore, so the SDK's own base URL reaches it once the JVM maps
 * cmp-api.example to 127.0.0.1 (-Djdk.net.hosts.file, see pom.xml). Configuration is read per app id
 * and version from stubs/data/apps/<appId>/<appVersion>.json; posted consents and log batches are
 * kept in memory, and posted consents feed the known-user endpoint.
 */
package stubs

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class CmpApiStandIn(private val dataDir: File = File("stubs/data")) : Dispatcher() {

    private val server = MockWebServer()
    private val json = Moshi.Builder().build()
        .adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    /** Where /api/location places this machine's requests (stubs/data/location.json). */
    @Volatile
    var location: Map<String, Any?> = json.fromJson(File(dataDir, "location.json").readText())!!

    /** Consent submissions received, in order. */
    val consents: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()

    /** Log entries received in batches, in order. */
    val logs: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()

    /** When set, consent and log posts are answered with this HTTP status and not kept. */
    @Volatile
    var postFailureStatus: Int? = null

    /** The consent user id assigned to each external user id. */
    private val consentUserIds = ConcurrentHashMap<String, String>()

    fun start() {
        val certificate = HeldCertificate.Builder()
            .addSubjectAlternativeName(HOST)
            .addSubjectAlternativeName("localhost")
            .build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        trust(certificate)
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 443)
    }

    fun stop() = server.shutdown()

    /** Every request received since start, oldest first. */
    fun takeRequests(): List<RecordedRequest> =
        generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.MILLISECONDS) }.toList()

    private fun trust(certificate: HeldCertificate) {
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry(HOST, certificate.certificate)
        }
        val file = File.createTempFile("cmp-api-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, TRUST_PASSWORD.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return notFound()
        val path = url.pathSegments
        return when {
            request.method == "GET" && url.encodedPath == "/api/location" -> ok(location)
            request.method == "POST" && url.encodedPath == "/api/user-consent/v1/consent/mobile" ->
                receive(request) { consents += it; MockResponse().setResponseCode(201) }
            request.method == "POST" && url.encodedPath == "/api/logging/v1/logs" ->
                receive(request) { batch ->
                    @Suppress("UNCHECKED_CAST")
                    logs += batch["logs"] as List<Map<String, Any?>>
                    ok(mapOf("status" to "accepted", "message" to "${logs.size} logs held"))
                }
            request.method == "GET" && path.take(6) == listOf("api", "user-consent", "v1", "consent", "mobile", "known-user") && path.size == 8 ->
                knownUser(path[6], path[7], url.queryParameter("externalUserId") ?: return notFound())
            request.method == "GET" && path.take(3) == listOf("api", "mobile-config", "v1") && path.size == 6 ->
                config(path[3], path[4], path[5]) { url.queryParameter(it) }
            else -> notFound()
        }
    }

    private fun config(appId: String, appVersion: String, resource: String, query: (String) -> String?): MockResponse {
        val app = app(appId, appVersion) ?: return notFound()
        fun results(value: Any?) = if (value == null) notFound() else ok(mapOf("results" to value))
        return when (resource) {
            "version" -> ok(mapOf("version" to app["version"]))
            "behaviors" -> results(app["behaviors"])
            "banner" -> results(app.child("banners")[query("regionName")]?.let { listOf(it) })
            "processing-activities" -> results(app.child("processingActivities")[query("localeName")])
            "tracking-technologies" -> results(app.child("trackingTechnologies")[query("localeName")])
            "locale" -> {
                // A region held without the requested locale answers no results, naming its
                // default locale in the header.
                val region = app.child("locales")[query("regionName")] as? Map<*, *> ?: return notFound()
                val content = (region["content"] as Map<*, *>)[query("localeName")]
                ok(mapOf("results" to listOfNotNull(content)))
                    .setHeader("x-zenverex-default-locale", region["default"].toString())
            }
            else -> notFound()
        }
    }

    /**
     * The user's consents, newest first: those loaded from the app's data file and those posted
     * for that app since start, with the consent user id assigned to the external user.
     */
    private fun knownUser(appId: String, appVersion: String, externalUserId: String): MockResponse {
        val app = app(appId, appVersion) ?: return notFound()
        val userId = consentUserIds.computeIfAbsent(externalUserId) { UUID.randomUUID().toString() }
        @Suppress("UNCHECKED_CAST")
        val held = (app.child("knownUsers")[externalUserId] as? List<Map<String, Any?>>).orEmpty()
            .map { it + ("userId" to userId) }
        val posted = consents
            .filter { it["externalUserId"] == externalUserId && it["appId"] == appId && it["appVersion"] == appVersion }
            .map { consent ->
                mapOf(
                    "createdAt" to consent["receivedAt"],
                    "updatedAt" to null,
                    "consentRecordedTimestamp" to consent["consentRecordedTimestamp"],
                    "packageName" to consent["packageName"],
                    "deviceId" to consent["deviceId"],
                    "userId" to userId,
                    "processingActivities" to consent["processingActivities"],
                    "agentVersion" to consent["agentVersion"],
                    "acceptedAll" to consent["acceptedAll"],
                    "rejectedAll" to consent["rejectedAll"],
                )
            }
        val results = (held + posted).sortedByDescending { (it["consentRecordedTimestamp"] as Number).toLong() }
        return ok(mapOf("results" to results, "total" to results.size)).setHeader("x-zenverex-consent-user-id", userId)
    }

    private fun receive(request: RecordedRequest, keep: (Map<String, Any?>) -> MockResponse): MockResponse {
        postFailureStatus?.let { return MockResponse().setResponseCode(it) }
        val body = runCatching { json.fromJson(request.body.readUtf8()) }.getOrNull()
            ?: return MockResponse().setResponseCode(400)
        return keep(body + ("receivedAt" to Instant.now().toString()))
    }

    private fun app(appId: String, appVersion: String): Map<String, Any?>? =
        File(dataDir, "apps/$appId/$appVersion.json").takeIf { it.isFile }?.let { json.fromJson(it.readText()) }

    private fun Map<String, Any?>.child(key: String): Map<*, *> = this[key] as? Map<*, *> ?: emptyMap<String, Any?>()

    private fun ok(body: Map<String, Any?>) =
        MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(json.toJson(body))

    private fun notFound() = MockResponse().setResponseCode(404)

    companion object {
        const val HOST = "cmp-api.example"
        private const val TRUST_PASSWORD = "stand-in"
    }
}
