/*
 * Sends a user feedback report as a multipart upload without waiting for the result. send gathers
 * image paths from the feedback data and from two paths in FeedbackCache, adds text fields for the
 * device, app and user input, and hands the parts to the Retrofit API from FeedbackService. The
 * outcome is only logged in the callbacks.
 */
package app.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.network.MultipartBuilder;

import com.cydelor.common.utils.FileUtils;
import com.cydelor.other.setting.feedback.FeedbackCache;
import com.cydelor.other.setting.feedback.FeedbackInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackSender {

    public static void send(Context context, FeedbackInfo feedbackData) {
        // Copying into a new list means adding the cached paths below leaves the list held by
        // feedbackData unchanged.
        List<String> feedbackImages =
                new ArrayList<>();
        if (feedbackData.getImages() != null) {

            feedbackImages.addAll(feedbackData.getImages());
        }
        String firstPath = FeedbackCache.getInstance(context).getFirstPath();
        // A cached path is added only when non-empty and the file exists, so a stale path is
        // skipped with a log line instead of being uploaded.
        if(!TextUtils.isEmpty(firstPath)){
            Log.v("FeedbackServer","path:"+firstPath);
            if(FileUtils.fileExists(firstPath)) {
                feedbackImages.add(firstPath);
            }else{
                Log.v("FeedbackServer","isFileExist false");
            }
        }

        // The same variable is reused for the second cached path, with an identical check.
        firstPath = FeedbackCache.getInstance(context).getSecondPath();
        if(!TextUtils.isEmpty(firstPath)){
            Log.v("FeedbackServer","path:"+firstPath);
            if(FileUtils.fileExists(firstPath)) {
                feedbackImages.add(firstPath);
            }else{
                Log.v("FeedbackServer","isFileExist false");
            }
        }

        // Country falls back to US when null or empty; the other fields are passed as they are.
        MultipartBuilder builder =
                MultipartBuilder.create()
                        .field("packageName", feedbackData.packageName)
                        .field("email", feedbackData.getEmail())
                        .field("description", feedbackData.getDescription())
                        .field("mobileBrand", feedbackData.mobileBrand)
                        .field("mobileType", feedbackData.mobileType)
                        .field("osVersion", feedbackData.osVersion)
                        .field("osInformation", feedbackData.getOsInformation())
                        .field("preAppVersion", feedbackData.getPreAppVersion(context))
                        .field("currentAppVersion", FeedbackInfo.getAppVersion(context))
                        .field("country", TextUtils.isEmpty(feedbackData.country) ? "US" : feedbackData.country)
                        .field("lang", feedbackData.lang)
                        .files("feedbackImage", feedbackImages);
        List<MultipartBody.Part> parts = builder.build();

        // enqueue runs the call asynchronously, so send returns before the upload finishes and no
        // result or error reaches the caller.
        FeedbackService.getInstance()
                .uploadFeedback(parts)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // The try blocks keep an exception thrown while logging from escaping the
                        // callback.
                        try {
                            Log.v("FeedbackServer", "onFailure" + t.getMessage());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        try {
                            Log.v("FeedbackServer", "onResponse" + response.code());
                            Log.v("FeedbackServer", "onResponse" + response.message());
                            Log.v("FeedbackServer", "onResponse" + response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
