// Stand-in for the outside hosts that the app calls by fixed https URLs: api.eu.mailgun.net (message
// POST), themes.example, portal.example, docs-host.example, privacy-host.example, jobs-server.example,
// layouts.example and clients3.google.com (/generate_204). One HTTPS server on this machine, at the
// address of the system property stub.address (default 127.0.0.1), port 443. Runs point the host
// names at it with the hosts file and trust store that build/stub_hosts.py writes to target/stub/.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody

object StubServer {

    /** Served files, as <host>/<path>: the theme, block list, pages, job list and test layout. */
    @JvmField val DATA = File("stubs/server/data")
    /** Files that a test adds or replaces; looked up before [DATA]. */
    @JvmField val TEST_DATA = File("target/stub-data")
    /** Each message taken for Mailgun: <id>/message.txt (From, To, Subject, blank line, text) and its attachments. */
    @JvmField val OUTBOX = File("target/stub-outbox")

    private const val KEY_STORE = "target/stub/server.p12"
    private const val PASSWORD = "changeit"
    // The running server is kept in the system properties, so it is one per JVM even when
    // Robolectric loads this class once for each of its sandboxes.
    private const val RUNNING = "stub.server"
    private val messageCount = AtomicInteger()

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("Stand-in server on ${address()}:443, outbox ${OUTBOX.absolutePath}")
    }

    /** Starts the server unless one already runs at the address (in this JVM or another). */
    @JvmStatic
    fun ensureStarted() = synchronized(System::class.java) {
        if (System.getProperties()[RUNNING] == null) {
            try {
                System.getProperties()[RUNNING] = start()
            } catch (e: BindException) {
                println("Stand-in server: ${address()}:443 is taken, a running one is used (${e.message})")
            }
        }
    }

    /** Stops the server that [ensureStarted] started, so that no host answers. */
    @JvmStatic
    fun stop() = synchronized(System::class.java) {
        (System.getProperties().remove(RUNNING) as HttpServer?)?.stop(0)
    }

    private fun address() = System.getProperty("stub.address", "127.0.0.1")

    private fun start(): HttpServer {
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(KEY_STORE).use { keys.load(it, PASSWORD.toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance("SunX509")
        keyManagers.init(keys, PASSWORD.toCharArray())
        // Under Robolectric this is Conscrypt's: it is the first provider there, and the JDK's own
        // TLS then fails to set up its EC groups.
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keyManagers.keyManagers, null, null)
        val server = HttpsServer.create(InetSocketAddress(address(), 443), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } catch (e: Exception) {
                send(exchange, 500, e.toString())
            } finally {
                exchange.close()
            }
        }
        server.start()
        return server
    }

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.path
        val messages = Regex("/v3/([^/]+)/messages").matchEntire(path)
        if (path == "/generate_204") {
            exchange.sendResponseHeaders(204, -1)
        } else if (messages != null && exchange.requestMethod == "POST") {
            takeMessage(exchange, messages.groupValues[1])
        } else {
            val file = listOf(TEST_DATA, DATA).map { File(it, host + path) }.firstOrNull { it.isFile }
            if (file == null) {
                send(exchange, 404, "Not found")
            } else {
                val type = when (file.extension) {
                    "json" -> "application/json; charset=utf-8"
                    "html" -> "text/html; charset=utf-8"
                    else -> "application/octet-stream"
                }
                send(exchange, 200, file.readBytes(), type)
            }
        }
    }

    /** Mailgun's POST /v3/<domain>/messages: Basic auth with user "api", multipart form fields. */
    private fun takeMessage(exchange: HttpExchange, domain: String) {
        val credentials = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Basic ")
            ?.let { runCatching { String(Base64.getDecoder().decode(it)) }.getOrNull() }
        // Any non-empty key after "api:" is taken, where Mailgun answers 401 to a wrong key.
        if (credentials == null || !credentials.startsWith("api:") || credentials.length == 4) {
            return send(exchange, 401, "Forbidden")
        }
        val fields = mutableMapOf<String, String>()
        val attachments = mutableListOf<Pair<String, ByteArray>>()
        val type = exchange.requestHeaders.getFirst("Content-Type")?.toMediaTypeOrNull()
        // Only multipart bodies are read: a form-urlencoded POST, which Mailgun accepts, finds
        // every field missing and gets a 400.
        if (type?.parameter("boundary") != null) {
            MultipartReader(exchange.requestBody.readBytes().toResponseBody(type)).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val fileName = Regex("\\bfilename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    if (name == "attachment" && fileName != null) {
                        attachments += fileName to part.body.readByteArray()
                    } else if (name != null) {
                        // A repeated field keeps only its last value, where Mailgun sends to every
                        // repeated to.
                        fields[name] = part.body.readUtf8()
                    }
                }
            }
        }
        // Mailgun needs text or html and no attachment, while here text and at least one
        // attachment are both required.
        val missing = listOf("from", "to", "subject", "text").firstOrNull { fields[it].isNullOrEmpty() }
            ?: "attachment".takeIf { attachments.isEmpty() }
        if (missing != null) {
            return send(exchange, 400, """{"message":"$missing parameter is missing"}""", "application/json")
        }
        val id = "${System.currentTimeMillis()}.${messageCount.incrementAndGet()}"
        val dir = File(OUTBOX, id)
        dir.mkdirs()
        File(dir, "message.txt").writeText(
            "From: ${fields["from"]}\nTo: ${fields["to"]}\nSubject: ${fields["subject"]}\n\n${fields["text"]}"
        )
        attachments.forEach { (fileName, bytes) -> File(dir, File(fileName).name).writeBytes(bytes) }
        send(exchange, 200, """{"id":"<$id@$domain>","message":"Queued. Thank you."}""", "application/json")
    }

    private fun send(exchange: HttpExchange, code: Int, text: String, type: String = "text/plain; charset=utf-8") =
        send(exchange, code, text.toByteArray(), type)

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders["Content-Type"] = type
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
