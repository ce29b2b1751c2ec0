/*
 * Fetches update information from the server as JSON for the update library. Because useAsync
 * returns false, check() is used; it requests synchronously and serializes the whole response. The
 * asyncCheck path instead posts results to the handler, whose message codes route to onResponse or
 * onError.
 */
package app.update;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.model.AppUpdate;

import api.response.PaymentResponse;

import java.io.IOException;

import http.ApiResponse;
import stack.ActivityStack;
import com.google.gson.Gson;
import callback.ResponseCallback;
import api.Constants;

import org.lzh.framework.updatepluginlib.business.UpdateWorker;
import org.lzh.framework.updatepluginlib.model.CheckEntity;

public class UpdateCheckWorker extends UpdateWorker {
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 carries the JSON string, and code 2 carries the error object, which is
                // cast to Throwable.
                case 1:
                    onResponse(msg.obj.toString());
                    break;
                case 2:
                    onError((Throwable) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean useAsync() {
        // False makes the library call check() rather than asyncCheck().
        return false;
    }

    @Override
    public void asyncCheck(CheckEntity entity) {
        Constants.request(ActivityStack.getInstance().getTopActivity(), new ResponseCallback<PaymentResponse>(ActivityStack.getInstance().getTopActivity()) {
            @Override
            public void onSuccess(int code, ApiResponse<PaymentResponse> response) {
                super.onSuccess(code, response);
                AppUpdate data = response.getBody().getData();
                Message msg = Message.obtain();
                msg.what = 1;
                // Only the data part is serialized here, while check() serializes the whole
                // PaymentResponse.
                msg.obj = new Gson().toJson(data);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(int errorCode, Object error) {
                super.onError(errorCode, error);
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public String check(CheckEntity entity) throws Exception {
        try {
            PaymentResponse response = Constants.request(ActivityStack.getInstance().getTopActivity());
            return new Gson().toJson(response);
        } catch (IOException e) {
        }
        // Reached when the request throws IOException, so the result is null.
        return null;
    }
}
