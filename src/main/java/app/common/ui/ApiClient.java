package app.common.ui;

import android.content.Context;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.config6.ApiConstants;
import app.task.NetworkTask;
import jc.f0_2;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

public class ApiClient {

    public static jd.r_2 retrofit;

    /**
     * Converters it creates return null on any conversion failure, including IOException, so
     * callers must expect null bodies.
     */
    public static class SafeConverterFactory extends jd.f_2.a_2 {

        @Override
        public jd.f_2<f0_2, ?> a(Type type, Annotation[] annotations, jd.r_2 retrofit) {
            final jd.f_2 delegate = retrofit.a(this, type, annotations);
            // 转换失败时返回null，不抛出异常
            return new jd.f_2<f0_2, Object>() {
                @Override
                public Object a(f0_2 responseBody) throws IOException {
                    try {
                        return delegate.a(responseBody);
                    } catch (Exception e) {
                        return null;
                    }
                }
            };
        }
    }

    /**
     * appContext is used only on the first call. Domains are registered before the client is
     * built, so the URL manager knows them from the first request.
     */
    public static jd.r_2 getRetrofit(Context appContext) {
        if (retrofit == null) {
            synchronized (SessionManager.class) {
                if (retrofit == null) {
                    RetrofitUrlManager.getInstance().putDomain("user", ApiConstants.userApiUrl);
                    RetrofitUrlManager.getInstance().putDomain("teacher", ApiConstants.teacherApiUrl);
                    RetrofitUrlManager.getInstance().putDomain("shop", ApiConstants.shopApiUrl);
                    RetrofitUrlManager.getInstance().putDomain("status", ApiConstants.statusApiUrl);
                    RetrofitUrlManager.getInstance().putDomain("course", ApiConstants.courseApiUrl);

                    w2.g_2 jsonBuilder = new w2.g_2();
                    jsonBuilder.g();
                    w2.f_2 json = jsonBuilder.a();
                    jd.r_2.b_2 retrofitBuilder = new jd.r_2.b_2()
                            .a(ApiConstants.rootApiUrl)
                            .a(new NetworkTask.Factory())
                            .a(new SafeConverterFactory())
                            .a(kd.a_2.a(json))
                            .a(NetworkClient.createClient(appContext));
                    retrofit = retrofitBuilder.a();

                }
            }
        }
        return retrofit;
    }


}
