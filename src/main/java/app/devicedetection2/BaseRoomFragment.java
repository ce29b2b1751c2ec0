/*
 * Gives room pages a common base: it inflates the layout a subclass names, hands the view to
 * initView, and turns NotificationCenter events into calls to the abstract room callbacks.
 * Observers for ids 103, 108, 109 and 110 are added in onAttach and removed in onDetach, so
 * callbacks arrive only while the fragment is attached. As a WebBridge it writes strings into the
 * private "dataphone" preferences, and it parses JSON text for delMsg and pubMsg before passing
 * the fields to the YSRoomInterface singleton. The preference editor exists only after onAttach,
 * so saveValueByKey stores nothing before that.
 */
package app.devicedetection2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeno.utils.NotificationCenter;
import com.quavero.room.YSRoomInterface;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.WebBridge;

/**
 * 基类fragment
 */
public abstract class BaseRoomFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate, WebBridge {
    /**
     * Subclasses return the layout resource that onCreateView inflates without attaching it to the
     * container.
     */
    public abstract int getLayoutId();//设置布局资源

    public abstract void initView(View view);//初始化布局

    /**
     * Receives each id 103 notification after didReceivedNotification has unpacked its fields by
     * position and moved the call onto the UI thread.
     */
    public abstract void onRoomMessage(boolean fromHistory, String fromId, String type,
                                       long ts,
                                       Object data,
                                       String inId,
                                       String toId,
                                       String extensionId,
                                       JSONObject extensionObj);

    public abstract void onRoomConnected();

    public abstract void onRoomLeaved();

    public abstract void onRoomRestarted();

    public Activity activity;

    /**
     * Both stay null until onAttach; the one editor made there is reused for every saveValueByKey
     * call.
     */
    public SharedPreferences prefs = null;
    public SharedPreferences.Editor prefsEditor = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * fragment 依附activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

        prefs = this.activity.getSharedPreferences("dataphone", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The four ids registered here match the four cases handled in didReceivedNotification.
        NotificationCenter.getInstance().addObserver(this, 103);
        NotificationCenter.getInstance().addObserver(this, 108);
        NotificationCenter.getInstance().addObserver(this, 109);
        NotificationCenter.getInstance().addObserver(this, 110);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        NotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView runs after onCreateView has returned the inflated layout, so subclasses can
        // look up its children here.
        initView(view);//初始化视图
    }

    @Override
    public void didReceivedNotification(int id, final Object... args) {
        // A null varargs array ends the call before anything is posted, so even the ids that carry
        // no payload need a non-null array.
        if (null == args) {
            return;
        }
        // Every callback is posted to the activity's UI thread, so subclasses can touch views
        // whatever thread sent the notification.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case 103:// 新消息
                        if (args != null) {
                            // The payload must hold at least ten entries in this order; a shorter
                            // array or a wrong type throws inside the posted Runnable. The
                            // timestamp must be boxed as a Long, not an Integer, for the unboxing
                            // cast to succeed.
                            boolean fromHistory = (Boolean) args[0];
                            String fromId = (String) args[1];
                            String type = (String) args[2];
                            long timeStamp = (Long) args[3];
                            Object data = args[4];
                            boolean inList = (Boolean) args[5];
                            String inId = (String) args[6];
                            String toId = (String) args[7];
                            String extensionId = (String) args[8];
                            JSONObject extensionMsg = (JSONObject) args[9];
                            onRoomMessage(fromHistory, fromId, type, timeStamp, data, inId, toId, extensionId, extensionMsg);
                        }
                        break;
                    case 110:// 房间连接成功
                        onRoomConnected();

                        break;
                    case 108:// 房间离开
                        onRoomLeaved();
                        break;

                    case 109:// 房间重新开始
                        onRoomRestarted();
                        break;
                }
            }
        });
    }

    @Override
    public void saveValueByKey(String key, String value) {
        // Writes nothing if called before onAttach; commit writes synchronously and returns only
        // after the value is stored.
        if (prefsEditor != null) {
            prefsEditor.putString(key, value);
            prefsEditor.commit();
        }
    }

    @Override
    public void delMsg(String msg) {
        try {
            // optString turns missing keys into empty strings, so only text that is not valid JSON
            // is rejected, and then it is only logged.
            JSONObject json = new JSONObject(msg);
            String name = json.optString("name");
            String id = json.optString("id");
            String toID = json.optString("toID");
            String data = json.optString("data");
            YSRoomInterface.getInstance().delMsg(name, id, toID, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pubMsg(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String name = json.optString("name");
            String id = json.optString("id");
            String toID = json.optString("toID");
            String data = json.optString("data");
            String associatedMsgID = json.optString("associatedMsgID");
            String associatedUserID = json.optString("associatedUserID");
            json.optBoolean("do_not_save", false);
            // willSave depends only on whether the key exists: {"do_not_save": false} still gives
            // willSave false, while leaving the key out gives true.
            boolean willSave = !json.has("do_not_save");
            YSRoomInterface.getInstance().pubMsg(name, id, toID, data, willSave, associatedMsgID, associatedUserID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void sendMessage(String msg) {
    }

    @Override
    public void getValueByKey(String key, int id) {
    }

    @Override
    public void onPageFinished() {

    }

}
