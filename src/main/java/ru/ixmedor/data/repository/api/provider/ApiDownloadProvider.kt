/*
 * Declares the Retrofit endpoints that fetch order files as raw bytes: barcodes and PDF blanks for
 * orders and air orders, plus insurance PDFs, each addressed by a numeric id in the path. Every
 * call sends the key-client and key-user headers. Each call yields an Observable of the full
 * Response, so callers can check the HTTP status before reading the body. The companion Factory
 * builds the client, and each create call makes a new OkHttp client and proxy.
 */
package ru.ixmedor.data.repository.api.provider

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

import ru.ixmedor.API_URL

/**
 * Provider for retrofit client
 */
interface ApiDownloadProvider {

    /**
     * Download barcode
     */
    @GET("order/maas_barcode/{id}")
    fun downloadBarcode(
            @Header("key-client") keyClient: String,
            @Header("key-user") keyUser: String,
            @Path("id") id: Long
    ): Observable<Response<ResponseBody>>

    /**
     * Download pdf
     */
    @GET("order/pdf_blank/{id}")
    fun downloadPdf(
            @Header("key-client") keyClient: String,
            @Header("key-user") keyUser: String,
            @Path("id") id: Long
    ): Observable<Response<ResponseBody>>

    /**
     * Same shape as the other downloads, but the path value is an insurance id rather than an
     * order id.
     */
    @GET("order/insurance_pdf_blank/{insuranceId}")
    fun downloadInsurancePDF(@Header("key-client") keyClient: String,
                             @Header("key-user") keyUser: String,
                             @Path("insuranceId") insuranceId: Long): Observable<Response<ResponseBody>>

    /**
     * Download avia barcode
     */
    @GET("order/avia_maas_barcode/{id}")
    fun downloadAviaBarcode(
            @Header("key-client") keyClient: String,
            @Header("key-user") keyUser: String,
            @Path("id") id: Long
    ): Observable<Response<ResponseBody>>

    /**
     * Download avia pdf
     */
    @GET("order/avia_pdf_blank/{id}")
    fun downloadAviaPdf(
            @Header("key-client") keyClient: String,
            @Header("key-user") keyUser: String,
            @Path("id") id: Long
    ): Observable<Response<ResponseBody>>


    companion object Factory {
        fun create(): ApiDownloadProvider {
            // Connecting may take up to five minutes, while a stalled read fails after two minutes
            // and a stalled write after fifteen seconds.
            val client = OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build()

            // Only the RxJava2 adapter is added; no converter is needed because every method
            // returns ResponseBody, which Retrofit handles itself.
            val retrofit = retrofit2.Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .baseUrl(API_URL)
                    .build()

            return retrofit.create(ApiDownloadProvider::class.java)
        }
    }

}
