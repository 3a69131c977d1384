/*
 * Runs a node latency upload inside a new coroutine scope, passing the repository and every
 * argument to latencyUploadBlock and returning its result.
 */
package app.telemetry

import app.api.FailoverApiClient
import kotlinx.coroutines.coroutineScope

class NodeLatencyRepository(val apiClient: FailoverApiClient) {
    suspend fun uploadNodeLatency(accountId: String, authToken: String, nodeName: String, latencyMs: Long, extras: Map<String, Any?>) =
        coroutineScope(latencyUploadBlock(this, accountId, authToken, nodeName, latencyMs, extras))
}
