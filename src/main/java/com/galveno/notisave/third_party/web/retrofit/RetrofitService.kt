/*
 * Declares one Retrofit GET whose full target URL is supplied per call through @Url.
 */
package com.galveno.notisave.third_party.web.retrofit

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface RetrofitService {

    @GET()
    fun getJsonFromRss(@Url url: String): Call<String>
}
