// Stand-in for Chucker's HTTP inspector (served only as an Android archive that needs Google's
// androidx): it logs each call and its answer instead of keeping them for an inspection screen.
package com.chuckerteam.chucker.api

import android.content.Context
import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

class ChuckerInterceptor(context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(request).also { Log.d("Chucker", "${request.method()} ${request.url()} -> ${it.code()}") }
    }
}
