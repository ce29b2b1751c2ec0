package service;

import java.util.Map;

import network.NetworkTask;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The user's feedback.
 */
public interface FeedbackService {

    /**
     * Form content (1..1000 characters), image (optional OSS object key), path (the screen it was
     * sent from).
     */
    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @POST("feedback")
    NetworkTask.Callback<Void> submitFeedback(@Header("Authorization") String token, @FieldMap Map<String, String> params);
}
