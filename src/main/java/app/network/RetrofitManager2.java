/*
 * Supplies Retrofit instances that share OkHttp clients carrying common request headers and a
 * default country query parameter. getServiceWithTimeout caches one Retrofit per base URL and
 * takes its client from createClient, which caches one client per connect timeout and builds each
 * from a single shared builder. Every request goes through the header interceptor, which computes
 * the device info and user agent strings, and then through the cp interceptor. Both caches are
 * read and filled under the same lock object.
 */
package app.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.cydelor.base.ChannelInfo;
import com.cydelor.base.other.HttpConfig;
import com.cydelor.common.utils.ActivityUtil;
import com.cydelor.common.utils.AppContext;
import com.cydelor.common.utils.DeviceUtil;
import com.cydelor.common.utils.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager2 {

    private static Map<String, Retrofit> serviceCache = new HashMap<>();
    private static SparseArray<OkHttpClient> clientCache = new SparseArray<>();
    /**
     * Created once with the interceptors, then reused for every client; each build takes the
     * builder's settings at that moment, so a later timeout change does not alter clients already
     * built.
     */
    private static volatile OkHttpClient.Builder clientBuilder = null;

    private static final Object lock = new Object();


    private static Interceptor createHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // header replaces any existing value, and User-Agent is removed then added so
                // exactly one remains.
                Request request = originalRequest.newBuilder()
                        .header("AppType", "TPOS")
                        .header("Accept", "application/json")
                        .header("c", getDeviceInfo())
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", buildUserAgent())
                        .method(originalRequest.method(), originalRequest.body())
                        .build();

                return chain.proceed(request);
            }
        };
    }

    private static Interceptor createCpInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url();
                HttpUrl.Builder urlBuilder = url.newBuilder();
                // 如果未设置过cp则设置为系统的cp
                if (!url.queryParameterNames().contains("cp")) {
                    urlBuilder.addQueryParameter("cp", DeviceUtil.getCountryCode());
                }
                // The request is rebuilt even when cp was already present; the URL is then
                // unchanged.
                request = request.newBuilder().url(urlBuilder.build()).build();
                return chain.proceed(request);
            }
        };
    }

    private static OkHttpClient createClient(int connectTimeoutSeconds) {
        // The client cache is read and the client is stored while holding the lock.
        synchronized (lock) {
            OkHttpClient client = clientCache.get(connectTimeoutSeconds);
            if (client == null) {
                // Interceptors are added only when the builder is first made; adding them per
                // client would stack duplicates on the shared builder.
                if (clientBuilder == null) {
                    clientBuilder = new OkHttpClient.Builder();
                    clientBuilder.addInterceptor(createHeaderInterceptor());
                    clientBuilder.addInterceptor(createCpInterceptor());
                    if (ActivityUtil.isDebug()) {
                        clientBuilder.addInterceptor(HttpConfig.interceptors.loggingInterceptor());
                    }
                }
                // Only the connect timeout varies between cached clients; read and write timeouts
                // are fixed at 20 seconds.
                clientBuilder.connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS);
                clientBuilder.readTimeout(  20, TimeUnit.SECONDS);
                clientBuilder.writeTimeout(20, TimeUnit.SECONDS);
                clientBuilder.retryOnConnectionFailure(true);
                client = clientBuilder.build();
                clientCache.put(connectTimeoutSeconds, client);
            }
            return client;
        }
    }

    private static String buildDeviceInfo() {
        // 99 stays when there is no context or the reported type is not one of the four mapped.
        int network = 99;
        if (AppContext.getContext() != null) {
            // map the type reported by NetworkUtil to the header's network code
            int type = NetworkUtil.getNetworkType(AppContext.getContext());
            switch (type) {
                case 4112:
                    network = 1;
                    break;
                case 4113:
                    network = 2;
                    break;
                case 4114:
                    network = 3;
                    break;
                case 4115:
                    network = 4;
                    break;
                default:
                    break;
            }
        }
        int os = 1;
        // network - os - sdk - channel - app version
        String version = DeviceUtil.getAppVersion();
        // Example result: network 1, os 1, SDK 33, channel id 7 and version 1.2 give 1-1-33-7-1.2;
        // an empty version is sent as 0.0.
        version = TextUtils.isEmpty(version) ? "0.0" : version;
        return network + "-" + os + "-" + Build.VERSION.SDK_INT + "-" + ChannelInfo.Companion.getInstance(AppContext.getContext()).getChannelId() + "-" + version;
    }

    static String getDeviceInfo() {
        return buildDeviceInfo();
    }

    static String buildUserAgent() {
        // Produces Android/<sdk> <package>/<versionCode> <model>, with spaces in the model
        // replaced by underscores, so a model A B becomes A_B; versionCode becomes None if the
        // package lookup fails.
        StringBuilder ua = new StringBuilder("Android/");
        ua.append(Build.VERSION.SDK_INT);
        ua.append(" ");
        ua.append(AppContext.getContext().getPackageName());
        ua.append("/");
        PackageManager manager = AppContext.getContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(AppContext.getContext().getPackageName(),
                    0);
            ua.append(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ua.append("None");
        }

        ua.append(" ");
        ua.append(Build.MODEL.replaceAll(" ", "_"));
        Log.d("getUserAgent","getUserAgent: "+ ua.toString());
        return ua.toString();
    }

    public static Retrofit getService(String baseUrl) {

        // Uses a 20-second connect timeout.
        return getServiceWithTimeout(baseUrl, 20);
    }

    public static Retrofit getServiceWithTimeout(String baseUrl, int connectTimeoutSeconds) {
        Retrofit retrofit;
        // The cache key is only the base URL, so the first call's timeout wins: after
        // getServiceWithTimeout(url, 5), getService(url) returns the same 5-second instance.
        // createClient takes the same lock again, which Java allows since the lock is reentrant.
        synchronized (lock) {
            retrofit = serviceCache.get(baseUrl);
            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(createClient(connectTimeoutSeconds))
                        .build();
                serviceCache.put(baseUrl, retrofit);
            }
        }


        return retrofit;
    }
}
