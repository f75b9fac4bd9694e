package com.cydelor.base.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** DownloadTester's one request: the whole body of an address, streamed. */
public interface TestDownloadApi {
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
