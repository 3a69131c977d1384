package app.telemetry

import app.model.NodeLatencyReport
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

// Coroutine body that reports a node's measured latency through the repository's failover API client.
internal fun latencyUploadBlock(
    repository: NodeLatencyRepository,
    accountId: String,
    authToken: String,
    nodeName: String,
    latencyMs: Long,
    extras: Map<String, Any?>
): suspend CoroutineScope.() -> Response<*> = {
    repository.apiClient.executeWithFallback("uploadnodelatency") { api ->
        api.uploadNodeLatency(accountId, authToken, NodeLatencyReport(nodeName, latencyMs, extras))
    }
}
