/*
 * Retrofit endpoint that posts a node latency report as the body, with the account id as a query
 * parameter and the token in Authorization.
 */
package app.api

import app.model.NodeLatencyReport
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @POST("uploadnodelatency")
    suspend fun uploadNodeLatency(
        @Query("accountId") accountId: String,
        @Header("Authorization") authToken: String,
        @Body report: NodeLatencyReport
    ): Response<Unit>
}
