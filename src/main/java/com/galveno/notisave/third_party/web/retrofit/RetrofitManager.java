/*
 * Lazily builds one shared Retrofit client and its RetrofitService proxy on the first getInstance
 * call, then returns that same proxy on every later call. The OkHttp client has five-second
 * connect, read and write timeouts and logs full request and response bodies. getRetrofit returns
 * null until getInstance has run once.
 */
package com.galveno.notisave.third_party.web.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitManager {
    private static RetrofitService mInstance;
    private static Retrofit retrofit;

    public static RetrofitService getInstance() {
        // The lock makes concurrent first calls build the client only once, instead of racing to
        // overwrite both static fields.
        synchronized (RetrofitManager.class) {
            if (mInstance == null) {
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.connectTimeout(5, TimeUnit.SECONDS);
                httpClient.readTimeout(5, TimeUnit.SECONDS);
                httpClient.writeTimeout(5, TimeUnit.SECONDS);

                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                httpClient.addInterceptor(logging);

                // Lenient parsing lets Gson accept slightly malformed JSON.
                Gson gson = new GsonBuilder()
                        .setLenient()
                        .create();
                retrofit = new Retrofit.Builder()
                        .baseUrl("https://media.api-host.example/")
                        .client(httpClient.build())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
                mInstance = retrofit.create(RetrofitService.class);
            }
        }

        return mInstance;
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }
}
