/*
 * Lazily builds one Retrofit proxy for the feedback upload endpoint and shares it through
 * getInstance. The base URL comes from a system property, and requests pass through the logging
 * interceptor from HttpConfig.
 */
package app.feedback;

import com.cydelor.base.other.HttpConfig;


import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class FeedbackService {

    /** The setting that names the feedback server's host (the stand-in on this machine). */
    public static final String HOST_PROPERTY = "feedback.server.host";

    private static FeedbackService.FeedbackApi instance;

    private static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(HttpConfig.interceptors.loggingInterceptor());
        return builder.build();
    }

    public static FeedbackService.FeedbackApi getInstance() {
        // The whole check and creation run under the class lock, so concurrent first calls build
        // only one proxy; the inner block re-enters the same monitor.
        synchronized (FeedbackService.class) {
            if (instance == null) {
                synchronized (FeedbackService.class) {
                    // One slash is appended to the property value so the relative path in
                    // FeedbackApi resolves beneath it; an unset property leaves only that slash.
                    instance =
                            new Retrofit.Builder()
                                    .baseUrl(System.getProperty(HOST_PROPERTY, "") + "/")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(createClient())
                                    .build()
                                    .create(FeedbackService.FeedbackApi.class);
                }
            }
        }
        return instance;
    }

    public interface FeedbackApi {
        @Multipart
        @POST("sweet/ncrnau/feedback")
        Call<Object> uploadFeedback(@Part List<MultipartBody.Part> parts);

    }
}
