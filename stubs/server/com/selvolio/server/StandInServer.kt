/*
 * Stand-in for the servers that the code calls and that can't be had here: the app's backend
 * (install report, statistics, certificate report, flags, log upload, regions) and the support
 * SDK's backend (beacon config and agents, contact-form fields, customers, conversations, threads,
 * replies, attachments, push devices, docs search, articles and suggestions). One MockWebServer
 * answers every host over HTTPS on port 443 of a loopback address of its own. The tests' JVM
 * settings (surefire argLine in pom.xml) read the hosts file that start() writes, which maps the
 * code's host names to that address, and trust the certificate that the build makes with keytool
 * (target/stand-in.p12); the host names are the certificate's, and the VPN gateways of app.json
 * (the app's default one). The regions it serves have loopback addresses of their own as
 * hostnames, which the VPN engine stand-in and the system ping both reach. It keeps what it is
 * sent in memory and answers from that and from app.json and support.json beside this file.
 */
package com.selvolio.server

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.rules.ExternalResource
import java.io.File
import java.io.FileInputStream
import java.lang.management.ManagementFactory
import java.net.BindException
import java.net.InetAddress
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.time.Instant
import java.util.zip.GZIPInputStream
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StandInServer private constructor() : Dispatcher() {

    class Attachment(val id: String, val email: String, val filename: String, val mimeType: String,
                     val bytes: ByteArray, val createdAt: String = Instant.now().toString())

    class ConversationThread(val id: String, val body: String, val name: String, val attachments: List<Attachment>,
                 val createdAt: String = Instant.now().toString())

    class Conversation(val id: String, val beaconId: String, val email: String, val subject: String,
                       val fields: JSONArray, val activity: JSONArray, val threads: MutableList<ConversationThread>)

    /** What the app's backend was sent: query parameters, plus "User-Agent", "body" or the log's form fields. */
    val installs = mutableListOf<Map<String, String>>()
    val certificateReports = mutableListOf<Map<String, String>>()
    val logUploads = mutableListOf<Map<String, String>>()

    /** What the support backend was sent, keyed by the customer's email where it has one. */
    val customers = mutableMapOf<String, JSONObject>()
    val conversations = mutableListOf<Conversation>()
    val attachments = mutableMapOf<String, Attachment>()
    val subscriptions = mutableMapOf<String, MutableSet<String>>()
    val pushTokens = mutableMapOf<String, JSONObject>()
    private val docsSessions = mutableSetOf<String>()
    private var nextId = 1

    private val app = JSONObject(resource("app.json"))
    private val support = JSONObject(resource("support.json"))

    /** Forgets everything it was sent. */
    @Synchronized
    fun reset() {
        listOf(installs, certificateReports, logUploads, conversations).forEach { it.clear() }
        listOf(customers, attachments, subscriptions, pushTokens).forEach { it.clear() }
        docsSessions.clear()
        nextId = 1
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val host = request.getHeader("Host").substringBefore(':')
        val url = HttpUrl.parse("https://$host${request.path}")!!
        val call = Call(request.method, url, request.headers.toMultimap().mapValues { it.value.joinToString(",") },
                request.body.readByteArray())
        return try {
            when (host) {
                "beacon-cdn.example", "docs-cdn.example", "docs.example" -> cdn(call)
                "api.example" -> supportApi(call)
                else -> appApi(call)
            }
        } catch (e: Exception) {
            error(400, e.toString())
        }
    }

    private class Call(val method: String, val url: HttpUrl, val headers: Map<String, String>, val body: ByteArray) {
        val path: List<String> = url.pathSegments().filter { it.isNotEmpty() }
        fun query(name: String): String? = url.queryParameter(name)
        fun queryMap(): MutableMap<String, String> =
                url.queryParameterNames().associateWith { url.queryParameter(it) ?: "" }.toMutableMap()
        fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value
        fun json() = JSONObject(String(body, Charsets.UTF_8))
    }

    // The app's backend: on vpnInformation.host, api-host.example, the log upload hosts and the regions hosts.

    private fun appApi(call: Call): MockResponse {
        val route = call.method + " " + call.path.joinToString("/")
        if (route == "GET regions-android") return regions(call)
        if (route == "POST gen2/upload-logs") return logUpload(call)
        val udid = call.query("udid") ?: return error(400, "udid is required")
        return when (route) {
            "GET android-install" -> {
                val isNew = installs.none { it["udid"] == udid }
                installs += call.queryMap().apply { put("User-Agent", call.header("User-Agent") ?: "") }
                json(if (isNew) 201 else 200, JSONObject().put("udid", udid).put("new_install", isNew))
            }
            "GET status" -> json(200, statistics(call, udid))
            "POST gen2/ca-install" -> {
                certificateReports += call.queryMap().apply { put("body", String(call.body, Charsets.UTF_8)) }
                json(200, JSONObject().put("udid", udid).put("reports", certificateReports.count { it["udid"] == udid }))
            }
            "GET gen2/flags-android" -> json(200, app.getJSONObject("flags"))
            else -> error(404, "no route $route")
        }
    }

    private fun regions(call: Call): MockResponse {
        val debug = call.query("debug") == "YES"
        val regions = JSONArray()
        app.getJSONArray("regions").objects().filter { debug || !it.optBoolean("debug") }.forEach {
            regions.put(JSONObject(it.toString()).apply { remove("debug") })
        }
        return json(200, regions)
    }

    /**
     * The device's record from app.json, or its "default" one, with the tiers. A session start
     * that is sent makes the current streak the time since it, in seconds.
     */
    private fun statistics(call: Call, udid: String): JSONObject {
        val data = app.getJSONObject("statistics")
        val devices = data.getJSONObject("devices")
        val device = JSONObject(devices.optJSONObject(udid)?.toString() ?: devices.getJSONObject("default").toString())
        val gamification = device.getJSONObject("gamification").put("tiers", data.getJSONArray("tiers"))
        call.query("last_session_started_at")?.toLong()?.let { started ->
            val streak = maxOf(0L, Instant.now().epochSecond - started)
            gamification.put("current_streak", streak)
            gamification.put("longest_streak", maxOf(streak, gamification.getLong("longest_streak")))
        }
        return device.put("udid", udid)
    }

    /** The log upload's udid is a form field, beside the gzipped log, which it keeps unpacked. */
    private fun logUpload(call: Call): MockResponse {
        val fields = mutableMapOf<String, String>()
        for (part in multipart(call)) {
            fields[part.name] = if (part.filename == null) String(part.bytes, Charsets.UTF_8)
                else String(GZIPInputStream(part.bytes.inputStream()).readBytes(), Charsets.UTF_8)
        }
        if (fields["udid"].isNullOrEmpty() || "log_file" !in fields) return error(400, "udid and log_file are required")
        fields["host"] = call.url.host()
        logUploads += fields
        return json(200, JSONObject().put("received", fields["log_file"]!!.length))
    }

    // The support SDK's CDN and docs service on .../v1/{beaconId}/...: beacon config, agents,
    // docs suggestions, search and articles, and push tokens.

    private fun cdn(call: Call): MockResponse {
        val beacon = beacon(call.path.getOrNull(1)) ?: return error(404, "no beacon")
        val route = call.path.drop(2)
        return when (route.mapIndexed { i, s -> if (i == 2 && route[0] == "docs" || i % 2 == 1 && route[0] == "apps") "{id}" else s }
                .joinToString("/")) {
            "" -> json(200, beacon.getJSONObject("config"))
            "agents" -> json(200, JSONObject().put("items", beacon.getJSONArray("agents")))
            "docs/suggestions" -> json(200, JSONObject().put("items", suggestions()))
            "docs/search" -> docsSession(call, search(call.query("query") ?: "", call.query("page")?.toInt() ?: 1))
            "docs/articles/{id}" -> docsSession(call, article(route[2]))
            "apps/{id}/devices/{id}/push-token" -> {
                val email = customer(call) ?: return error(401, "Authorization is required")
                pushTokens[route[3]] = call.json().put("appId", route[1]).put("email", email)
                json(200, JSONObject().put("deviceId", route[3]))
            }
            else -> error(404, "no route")
        }
    }

    private fun beacon(id: String?) = id?.let { support.getJSONObject("beacons").optJSONObject(it) }

    private fun suggestions(): JSONArray {
        val items = JSONArray()
        articles().filter { it.optBoolean("suggested") }.forEach {
            items.put(JSONObject().put("type", "article").put("suggestion", JSONObject()
                    .put("id", it.getString("id")).put("name", it.getString("name"))
                    .put("url", it.getString("url")).put("text", plain(it.getString("text")))))
        }
        support.getJSONArray("links").objects().forEach { items.put(JSONObject().put("type", "link").put("suggestion", it)) }
        return items
    }

    private fun articles() = support.getJSONArray("articles").objects()

    /** Sets the docs session cookies on a search or article answer, keeping a session that the call sends back. */
    private fun docsSession(call: Call, response: MockResponse): MockResponse {
        val cookies = call.header("Cookie")?.split(';')?.map { it.trim().substringBefore('=') to it.substringAfter('=') }?.toMap()
        val session = cookies?.get("beacon_docs_session_id")?.takeIf { it in docsSessions } ?: "session-${nextId++}"
        docsSessions += session
        return response.addHeader("Set-Cookie", "beacon_docs_session_id=$session; Path=/")
                .addHeader("Set-Cookie", "beacon_docs_visit=${Instant.now().epochSecond}; Path=/")
    }

    /** Articles holding every word of the query in their name or text, five to a page. */
    private fun search(query: String, page: Int): MockResponse {
        val words = query.toLowerCase().split(' ').filter { it.isNotBlank() }
        val found = articles().filter { article ->
            val text = (article.getString("name") + " " + plain(article.getString("text"))).toLowerCase()
            words.isNotEmpty() && words.all { it in text }
        }
        val items = JSONArray()
        found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { items.put(articleSummary(it)) }
        return json(200, JSONObject().put("items", items).put("paging", paging(page, found.size)))
    }

    private fun article(id: String): MockResponse {
        val article = articles().firstOrNull { it.getString("id") == id } ?: return error(404, "no article $id")
        val related = JSONArray()
        article.optJSONArray("related")?.let { ids ->
            articles().filter { other -> (0 until ids.length()).any { ids.getString(it) == other.getString("id") } }
                    .forEach { related.put(articleSummary(it)) }
        }
        val linked = JSONObject()
        articles().filter { it !== article && it.getString("url") in article.getString("text") }
                .forEach { linked.put(it.getString("url"), it.getString("id")) }
        return json(200, JSONObject().put("id", id).put("name", article.getString("name"))
                .put("text", article.getString("text")).put("related", related)
                .put("url", article.getString("url")).put("linkedArticleIds", linked))
    }

    private fun articleSummary(article: JSONObject) = JSONObject()
            .put("id", article.getString("id")).put("name", article.getString("name"))
            .put("url", article.getString("url")).put("preview", plain(article.getString("text")).take(PREVIEW_LENGTH))

    // The support API on api.example/v1/{beaconId}/...

    private fun supportApi(call: Call): MockResponse {
        if (call.path.firstOrNull() != "v1") return error(404, "no route")
        val beaconId = call.path.getOrNull(1)
        val beacon = beacon(beaconId) ?: return error(404, "no beacon")
        val segments = call.path.drop(2)
        val route = call.method + " " + segments.joinToString("/")
        if (route == "GET fields/contact-form") return json(200, JSONObject().put("items", beacon.getJSONArray("fields")))
        val email = customer(call) ?: return error(401, "Authorization is required")
        val own = conversations.filter { it.beaconId == beaconId && it.email == email }
        val conversation = if (segments.firstOrNull() == "conversations") own.firstOrNull { it.id == segments.getOrNull(1) } else null
        // The ids in a path read as {id}: conversations/{id}/reply, attachments/{id}.
        val shape = segments.mapIndexed { i, s -> if (i == 3 || i == 1 && s != "count") "{id}" else s }.joinToString("/")
        return when (call.method + " " + shape) {
            "PUT customers" -> {
                val body = call.json()
                customers[email] = body
                json(200, JSONObject().put("status", if (own.isEmpty()) "NOT_CREATED" else "CREATED"))
            }
            "GET conversations" -> {
                val page = call.query("page")?.toInt() ?: 1
                val items = JSONArray()
                own.reversed().drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { items.put(preview(it)) }
                json(200, JSONObject().put("items", items).put("paging", paging(page, own.size)))
            }
            "GET conversations/count" -> if (own.isEmpty()) error(404, "no conversations")
                else json(200, JSONObject().put("count", own.size))
            "POST conversations" -> {
                val body = call.json()
                val thread = thread(body, email) ?: return error(400, "unknown attachment")
                val created = Conversation((nextId++).toString(), beaconId!!, email, body.getString("subject"),
                        body.optJSONArray("fields") ?: JSONArray(), body.optJSONArray("activity") ?: JSONArray(), mutableListOf(thread))
                conversations += created
                MockResponse().setResponseCode(201).setHeader("Resource-ID", created.id)
            }
            "GET conversations/{id}" -> conversation?.let { json(200, preview(it).put("threads", threads(it, it.threads.reversed()))) }
            "GET conversations/{id}/threads" -> conversation?.let {
                val page = call.query("page")?.toInt() ?: 1
                json(200, JSONObject().put("items", threads(it, it.threads.reversed().drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)))
                        .put("paging", paging(page, it.threads.size)))
            }
            "POST conversations/{id}/reply" -> conversation?.let {
                it.threads += thread(call.json(), email) ?: return error(400, "unknown attachment")
                MockResponse().setResponseCode(201)
            }
            "PUT conversations/{id}/mobile-subscriber" -> conversation?.let {
                subscriptions.getOrPut(it.id) { mutableSetOf() } += call.json().getString("deviceId")
                json(200, JSONObject().put("subscribed", true))
            }
            "GET conversations/{id}/attachments/{id}" -> conversation?.threads?.flatMap { it.attachments }
                    ?.firstOrNull { it.id == segments[3] }?.let { file(it) }
            "POST attachments" -> {
                val part = multipart(call).firstOrNull { it.name == "file" && it.filename != null }
                        ?: return error(400, "a file part is required")
                val attachment = Attachment((nextId++).toString(), email, part.filename!!, part.type ?: "application/octet-stream", part.bytes)
                attachments[attachment.id] = attachment
                json(201, JSONObject().put("id", attachment.id)).setHeader("Resource-Id", attachment.id)
            }
            "GET attachments/{id}" -> attachments[segments[1]]?.takeIf { it.email == email }?.let { file(it) }
            "DELETE attachments/{id}" -> attachments[segments[1]]?.takeIf { it.email == email }?.let {
                attachments.remove(it.id)
                MockResponse().setResponseCode(204)
            }
            else -> error(404, "no route $route")
        } ?: error(404, "not found")
    }

    /** The customer's email from "Authorization: Beacon Email=<email>,DeviceId=<id>" (or ",Signature=<sig>"). */
    private fun customer(call: Call): String? {
        val auth = call.header("Authorization")?.removePrefix("Beacon ")?.split(',')
                ?.associate { it.substringBefore('=') to it.substringAfter('=') } ?: return null
        return auth["Email"]?.takeIf { it.isNotEmpty() && (auth["DeviceId"] ?: auth["Signature"]).orEmpty().isNotEmpty() }
    }

    /** A customer's thread from a new conversation's or a reply's body; null when an attachment id is unknown. */
    private fun thread(body: JSONObject, email: String): ConversationThread? {
        val ids = body.optJSONArray("attachmentIds") ?: JSONArray()
        val files = (0 until ids.length()).map { attachments[ids.getString(it)]?.takeIf { a -> a.email == email } ?: return null }
        val name = body.optString("name").ifEmpty { customers[email]?.optString("name").orEmpty() }.ifEmpty { email }
        return ConversationThread((nextId++).toString(), body.getString("text"), name, files)
    }

    private fun preview(conversation: Conversation): JSONObject {
        fun threadPreview(thread: ConversationThread) = JSONObject().put("createdBy", author(thread))
                .put("preview", plain(thread.body).take(PREVIEW_LENGTH)).put("createdAt", thread.createdAt)
        val threads = conversation.threads
        return JSONObject().put("id", conversation.id).put("threadCount", threads.size).put("subject", conversation.subject)
                .put("firstThread", threadPreview(threads.first()))
                .put("lastThread", if (threads.size > 1) threadPreview(threads.last()) else JSONObject.NULL)
                .put("agents", JSONArray())
    }

    private fun threads(conversation: Conversation, threads: List<ConversationThread>): JSONArray {
        val items = JSONArray()
        threads.forEach { thread ->
            val files = JSONArray()
            thread.attachments.forEach {
                files.put(JSONObject().put("id", it.id).put("createdAt", it.createdAt).put("mimeType", it.mimeType).put("filename", it.filename))
            }
            items.put(JSONObject().put("id", thread.id).put("createdAt", thread.createdAt).put("customerViewed", true)
                    .put("body", thread.body).put("createdBy", author(thread)).put("attachments", files)
                    .put("type", "customer").put("transcript", JSONObject.NULL))
        }
        return items
    }

    private fun author(thread: ConversationThread) = JSONObject().put("type", "self").put("name", thread.name)
            .put("initials", thread.name.split(' ', '@', '.').filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1).toUpperCase() })
            .put("image", JSONObject.NULL)

    private fun file(attachment: Attachment) = MockResponse().setHeader("Content-Type", attachment.mimeType)
            .setBody(Buffer().write(attachment.bytes))

    private fun paging(page: Int, count: Int) = JSONObject().put("page", page)
            .put("pages", maxOf(1, (count + PAGE_SIZE - 1) / PAGE_SIZE)).put("pageSize", PAGE_SIZE).put("count", count)

    private class Part(val name: String, val filename: String?, val type: String?, val bytes: ByteArray)

    /** The parts of a multipart/form-data body. */
    private fun multipart(call: Call): List<Part> {
        val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return emptyList()
        val text = "\r\n" + String(call.body, Charsets.ISO_8859_1)
        return text.split("\r\n--$boundary").drop(1).filter { !it.startsWith("--") }.map { section ->
            val head = section.substringBefore("\r\n\r\n")
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            fun attribute(name: String) = Regex("$name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            Part(attribute("name") ?: "", attribute("filename"),
                    head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim(),
                    section.substringAfter("\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }

    /**
     * For tests: `@get:Rule val standIn = StandInServer.Rule()` starts the server if it isn't
     * running, and empties it before and after each test; `standIn.server` is what it was sent.
     */
    class Rule : ExternalResource() {
        val server: StandInServer get() = start()

        override fun before() = start().reset()

        override fun after() = start().reset()
    }

    companion object {
        private const val PAGE_SIZE = 5
        private const val PREVIEW_LENGTH = 120
        private const val PASSWORD = "stand-in"

        private var running: StandInServer? = null

        /**
         * Starts the server once per JVM and returns it: it takes port 443 on a loopback address
         * of its own (so builds in other folders can run theirs at once) and writes the hosts file
         * that jdk.net.hosts.file names, mapping every host of the certificate and every gateway
         * of app.json to that address.
         */
        @JvmStatic
        @Synchronized
        fun start(): StandInServer {
            running?.let { return it }
            val keyStore = KeyStore.getInstance("PKCS12")
            FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keyStore.load(it, PASSWORD.toCharArray()) }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keys.init(keyStore, PASSWORD.toCharArray())
            val tls = SSLContext.getInstance("TLS")
            tls.init(keys.keyManagers, null, null)

            val server = StandInServer()
            val gateways = server.app.getJSONArray("gateways")
            val hosts = (keyStore.getCertificate("stand-in") as X509Certificate).subjectAlternativeNames.map { it[1] as String } +
                    (0 until gateways.length()).map { gateways.getString(it) }
            val pid = ManagementFactory.getRuntimeMXBean().name.substringBefore('@').toInt()
            var attempt = 0
            while (true) {
                val address = "127.${pid / 250 % 250 + 1}.${pid % 250 + 1}.${attempt + 2}"
                File(System.getProperty("jdk.net.hosts.file")).writeText(
                        "127.0.0.1 localhost\n" + hosts.joinToString("") { "$address $it\n" })
                val web = MockWebServer() // one that failed to start can't start again
                web.setDispatcher(server)
                web.useHttps(tls.socketFactory, false)
                web.setProtocolNegotiationEnabled(false) // HTTP/1.1, which sends the Host header that routes a call
                try {
                    web.start(InetAddress.getByName(address), 443)
                    break
                } catch (e: BindException) {
                    if (++attempt == 10) throw e
                }
            }
            running = server
            return server
        }

        private fun resource(name: String) =
                StandInServer::class.java.getResourceAsStream(name)!!.bufferedReader().use { it.readText() }

        private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

        private fun plain(html: String) = html.replace(Regex("<[^>]*>"), "").trim()

        private fun json(code: Int, body: Any) = MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

        private fun error(code: Int, message: String) = json(code, JSONObject().put("error", message))
    }
}
