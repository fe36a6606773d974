/*
 * Builds the SDK's OkHttp client. Each request first passes an interceptor that adds the app key
 * and SDK version headers, then passes a Chucker interceptor, which records the traffic.
 */
package droom.daro.mediation.sdk.network

import android.app.Application
import com.chuckerteam.chucker.api.ChuckerInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

internal class DaroHttpClientFactory(
    private val context: Application,
    private val appKey: String,
    private val sdkVersion: String
) {
    private fun intercept(chain: Interceptor.Chain): Response = with(chain) {
        val request = request()
        proceed(
            request.newBuilder()
                .header("Daro-App-Key", appKey)
                .header("Sdk-Version", sdkVersion)
                .method(request.method(), request.body())
                .build()
        )
    }

    fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        builder.addInterceptor { chain -> intercept(chain) }

        builder.addInterceptor(ChuckerInterceptor(context))

        return builder.build()
    }
}
