package com.rendatra.video.downloader

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection

/**
 * The outside sites the app calls, served from this machine: the hosts file given to surefire maps
 * their names to 127.0.0.1, and this HTTPS server on port 443 answers with the pages a test wrote.
 */
object LocalSites {
    private val routes = ConcurrentHashMap<String, MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private var started = false

    /** Serves [response] for https://[hostAndPath] (path without query); replaces all earlier pages. */
    fun serve(vararg pages: Pair<String, MockResponse>) {
        start()
        routes.clear()
        requests.clear()
        pages.forEach { routes[it.first] = it.second }
    }

    fun page(body: String) = MockResponse().setBody(body)

    @Synchronized
    private fun start() {
        if (started) return
        val names = listOf("fdown.net", "www.instagram.com", "twitter.com", "video.twimg.com")
        val certificate = HeldCertificate.Builder().apply { names.forEach { addSubjectAlternativeName(it) } }.build()
        val server = MockWebServer()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val key = request.getHeader("Host")!!.substringBefore(':') + request.path!!.substringBefore('?')
                return routes[key] ?: MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 443)
        val client = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory())
        started = true
    }
}
