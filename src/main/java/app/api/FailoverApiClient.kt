/*
 * Runs a caller-supplied request against the primary Retrofit service and retries it once on the
 * backup service when the primary throws or answers 500–599. If the backup call also throws, the
 * primary's HTTP response is returned when there is one.
 */
package app.api

import app.log.ApiLog
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FailoverApiClient(okHttpClient: OkHttpClient) {
    val primaryApi: ApiService = Retrofit.Builder()
        .baseUrl("https://api-primary.example/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    /**
     * Null when the backup base URL is empty, so failures then surface straight from the primary.
     */
    val backupApi: ApiService? = "https://api-backup.example/"
        .takeIf { it.isNotEmpty() }
        ?.let { baseUrl ->
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }

    // Falls back to the backup endpoint when the primary call throws or answers with a 5xx status.
    suspend fun executeWithFallback(
        action: String,
        call: suspend (ApiService) -> Response<*>
    ): Response<*> {
        val primaryResult = runCatching { call(primaryApi) }
        val primaryResponse = primaryResult.getOrNull()
        // A 404 or other 4xx response does not trigger fallback.
        val shouldFallback = primaryResult.isFailure ||
            (primaryResponse != null && primaryResponse.raw().code in 500..599)
        if (!shouldFallback || backupApi == null) {
            // Returns a non-5xx response, or rethrows the primary exception.
            return primaryResult.getOrThrow()
        }
        ApiLog.warn("Primary API failed for action=$action, trying backup endpoint")
        // A 5xx response from the backup is returned as is; only a thrown backup error falls back
        // to the primary response.
        return kotlin.runCatching { call(backupApi) }.getOrElse { error ->
            if (primaryResponse != null) {
                ApiLog.warn("Backup API failed for action=$action, keeping primary HTTP response")
                primaryResponse
            } else {
                // Both calls threw, so the backup error propagates and the primary error is
                // dropped.
                throw error
            }
        }
    }
}
