/*
 * Builds one shared Retrofit instance for the app's HTTP APIs. The first getRetrofit call
 * registers named base URLs with RetrofitUrlManager, sets up lenient Gson parsing, installs
 * SafeConverterFactory ahead of the Gson converter, and takes its OkHttp client from
 * NetworkClient.createClient. Later calls, including getInstance, return the same object and
 * ignore their Context.
 */
package app.common.ui;

import android.content.Context;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.config6.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import network.NetworkTask;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

public class ApiClient {

    /**
     * Null until the first getRetrofit call; after that it holds the single instance every caller
     * shares.
     */
    public static Retrofit retrofit;

    public static class SafeConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // This factory is registered before the Gson factory, so Retrofit asks it first. The
            // delegate found after it is the Gson converter for the same type, and any failure it
            // throws becomes a null body here.
            final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
            // 转换失败时返回null，不抛出异常
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody responseBody) throws IOException {
                    try {
                        return delegate.convert(responseBody);
                    } catch (Exception e) {
                        return null;
                    }
                }
            };
        }
    }

    public static Retrofit getRetrofit(Context appContext) {
        if (retrofit == null) {
            synchronized (SessionManager.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                if (retrofit == null) {
                    // Named domains let individual requests pick one of these base URLs in place
                    // of rootApiUrl through RetrofitUrlManager.
                    RetrofitUrlManager.getInstance().putDomain("user", ApiConstants.userApiUrl);
                    RetrofitUrlManager.getInstance().putDomain("teacher", ApiConstants.teacherApiUrl);
                    RetrofitUrlManager.getInstance().putDomain("shop", ApiConstants.shopApiUrl);
                    RetrofitUrlManager.getInstance().putDomain("status", ApiConstants.statusApiUrl);
                    RetrofitUrlManager.getInstance().putDomain("course", ApiConstants.courseApiUrl);

                    GsonBuilder jsonBuilder = new GsonBuilder();
                    // Lenient parsing accepts slightly malformed JSON instead of failing the
                    // conversion.
                    jsonBuilder.setLenient();
                    Gson json = jsonBuilder.create();
                    Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                            .baseUrl(ApiConstants.rootApiUrl)
                            .addCallAdapterFactory(new NetworkTask.Factory())
                            .addConverterFactory(new SafeConverterFactory())
                            .addConverterFactory(GsonConverterFactory.create(json))
                            .client(NetworkClient.createClient(appContext));
                    retrofit = retrofitBuilder.build();

                }
            }
        }
        return retrofit;
    }

    public static Retrofit getInstance(Context appContext) {
        return getRetrofit(appContext);
    }


}
