/*
 * Runs a one-off download check against a URL stored in preferences and reports the outcome as
 * analytics events. testDownload lazily builds a Retrofit client on the configured host, logs a
 * start event and enqueues the request. On a 2xx reply it drains the body on a background thread
 * before logging success, and any failure logs a fail event with an error string. hasTestUrl lets
 * callers check up front whether a run would send anything.
 */
package com.cydelor.base.net;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.tracking2.EventTracker;
import com.cydelor.base.AppPreferences;
import config.ServerConfig;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloadTester {

  private Retrofit retrofit = null;
  private TestDownloadApi testApi = null;

  /**
   * Built once and reused, so later calls keep the first host even if the configured host changes.
   */
  private void initApi() {
    if (retrofit == null) {
      retrofit = new Retrofit.Builder().baseUrl(ServerConfig.getHost()).build();
    }
    if (testApi == null) {
      testApi = retrofit.create(TestDownloadApi.class);
    }
  }

  /**
   * Same empty check testDownload makes, so false means testDownload would return after initApi
   * without sending anything.
   */
  public boolean hasTestUrl() {
    String url = AppPreferences.Companion.getTestDownloadUrl();
    if (url == null || url.isEmpty()) {
      return false;
    }

    return true;
  }

  public void testDownload() {
    try {
      initApi();

      String url = AppPreferences.Companion.getTestDownloadUrl();
      if (url == null || url.isEmpty()) {
        return;
      }

      Map<String, String> params = new HashMap<>();
      params.put("url", url);
      EventTracker.logEventWithParams("test_download_start", params);
      testApi.download(url).enqueue(new Callback<ResponseBody>() {
        @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
          // params is the same map used for the start event, so the error key is added alongside
          // url.
          params.put("error", t.getMessage());
          EventTracker.logEventWithParams("test_download_fail", params);
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          // Integer division groups status codes: 204 / 100 is 2, while 404 / 100 is 4 and goes to
          // the fail branch with "HTTP code: 404".
          if (response.code() / 100 == 2) {
            // The body is read on a new thread so the transfer does not run on the callback
            // thread; success is logged only after read stops returning data.
            new Thread(new Runnable() {
              @Override public void run() {
                try {
                  InputStream is = response.body().byteStream();
                  byte[] buf = new byte[512];
                  // Read the whole body, discarding the data.
                  while (is.read(buf) > 0) {
                  }
                  EventTracker.logEventWithParams("test_download_success", params);
                } catch (Exception e) {
                  params.put("error", e.getMessage());
                  EventTracker.logEventWithParams("test_download_fail", params);
                }
              }
            }).start();
          } else {
            params.put("error", "HTTP code: " + response.code());
            EventTracker.logEventWithParams("test_download_fail", params);
          }
        }
      });
    } catch (Exception e) {
      // Catches only errors thrown while setting up and enqueuing; the request's own outcome is
      // reported through the callbacks.
      e.printStackTrace();
    }
  }
}
