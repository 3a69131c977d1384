/*
 * Tests the failover client against two mock servers, using an interceptor to route each call by
 * host and a helper that makes chosen services throw; the last test checks the exact request the
 * repository sends.
 */
package app.api

import app.model.NodeLatencyReport
import app.telemetry.NodeLatencyRepository
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test

class FailoverApiClientTest {
    @get:Rule val primary = MockWebServer()
    @get:Rule val backup = MockWebServer()

    /**
     * Requests to host api-primary.example go to the primary mock and every other host goes to the
     * backup, rewritten to plain http on that mock's host and port.
     */
    private val client = FailoverApiClient(OkHttpClient.Builder().addInterceptor { chain ->
        val server = if (chain.request().url.host == "api-primary.example") primary else backup
        val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.build())

    /**
     * Returns the HTTP code. Any service listed in throwing, matched by identity, raises an
     * IllegalStateException named primary or backup before sending.
     */
    private fun status(vararg throwing: ApiService?) = runBlocking {
        client.executeWithFallback("test") { api ->
            if (throwing.any { it === api }) error(if (api === client.primaryApi) "primary" else "backup")
            api.uploadNodeLatency("a", "t", NodeLatencyReport("n", 1, emptyMap()))
        }.code()
    }

    @Test fun fallsBackOnlyOnErrorOr5xx() {
        primary.enqueue(MockResponse().setResponseCode(503))
        backup.enqueue(MockResponse())
        assertEquals(200, status())
        backup.enqueue(MockResponse())
        assertEquals(200, status(client.primaryApi))
        primary.enqueue(MockResponse().setResponseCode(404))
        // A 404 is returned without trying the backup, so the backup has still served only the two
        // earlier requests.
        assertEquals(404, status())
        assertEquals(2, backup.requestCount)
        primary.enqueue(MockResponse().setResponseCode(500))
        // The primary's 500 is kept when the backup throws. When both throw, the backup's
        // exception surfaces.
        assertEquals(500, status(client.backupApi))
        assertEquals("backup", assertThrows(IllegalStateException::class.java) { status(client.primaryApi, client.backupApi) }.message)
    }

    @Test fun uploadsNodeLatency() = runBlocking {
        primary.enqueue(MockResponse().setResponseCode(202))
        assertEquals(202, NodeLatencyRepository(client).uploadNodeLatency("acc", "tok", "node-1", 42, mapOf("region" to "eu", "hops" to 3)).code())
        val request = primary.takeRequest()
        assertEquals("/uploadnodelatency?accountId=acc", request.path)
        assertEquals("tok", request.getHeader("Authorization"))
        assertEquals("""{"nodeName":"node-1","latencyMs":42,"extras":{"region":"eu","hops":3}}""", request.body.readUtf8())
    }
}
