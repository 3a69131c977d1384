/*
 * Upload body holding a node's name, its latency in milliseconds and free-form extras.
 */
package app.model

data class NodeLatencyReport(val nodeName: String, val latencyMs: Long, val extras: Map<String, Any?>)
