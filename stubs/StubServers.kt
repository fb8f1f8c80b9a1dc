// Starts the stand-ins of this folder for a test or the start command. One local MockWebServer is
// the HTTPS proxy (CONNECT tunnel) for both FleaMarketSite and AppServer, with a certificate that
// names both hosts. The app reaches it only through the JVM's standard settings: https.proxyHost /
// https.proxyPort and a trust store holding that certificate. install() also registers
// MediaStoreStub for the authority "media".
package stubs

import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object StubServers {
    private const val PORT_PROPERTY = "stubs.proxy.port"

    /**
     * Every request the proxy has served, CONNECTs left out, as "METHOD host/path?query". Kept in the system
     * properties so that every Robolectric sandbox of this JVM sees the one proxy's list.
     */
    @Suppress("UNCHECKED_CAST")
    val requests: MutableList<String>
        get() = System.getProperties().computeIfAbsent("stubs.requests") {
            java.util.Collections.synchronizedList(mutableListOf<String>())
        } as MutableList<String>

    /** Starts the proxy once per JVM and registers the MediaStore stand-in in this Robolectric run. */
    fun install() {
        startProxy()
        MediaStoreStub.install()
    }

    @Synchronized
    private fun startProxy() {
        if (System.getProperty(PORT_PROPERTY) != null) return
        val certificate = HeldCertificate.Builder()
            .commonName("stub")
            .addSubjectAlternativeName(FleaMarketSite.HOST)
            .addSubjectAlternativeName(AppServer.HOST)
            .build()
        val server = MockWebServer()
        // HTTP/1.1 inside the tunnel, so that each request names its site in the Host header.
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method == "CONNECT") return MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                requests.add("${request.method} ${request.getHeader("Host")}${request.path}")
                return when (request.getHeader("Host")?.substringBefore(':')) {
                    FleaMarketSite.HOST -> FleaMarketSite.serve(request)
                    AppServer.HOST -> AppServer.serve(request)
                    else -> FleaMarketSite.notFound()
                }
            }

            // Each connection opens with its CONNECT, after which the tunnel turns to TLS.
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
        }
        server.start(InetAddress.getLoopbackAddress(), 0)

        val trustStore = File(System.getProperty("java.io.tmpdir"), "stub-truststore-${ProcessHandle.current().pid()}.p12")
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("stub", certificate.certificate)
        }
        trustStore.outputStream().use { keyStore.store(it, "stubpass".toCharArray()) }
        trustStore.deleteOnExit()
        System.setProperty("javax.net.ssl.trustStore", trustStore.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
        System.setProperty(PORT_PROPERTY, server.port.toString())
    }
}
