/*
 * Shows a full-screen dialog that reports three device checks (camera, loudspeaker, microphone) as
 * icon-font text, and lets the user close it, open the app's settings, or mark detection as done.
 * The layout is inflated in onCreateView, and onActivityCreated then binds the views and fills
 * them, so views exist before any result is written. Results come from the results field or, when
 * that is null, from the host DeviceDetectionActivity's resultList, read at indexes 0, 1 and 2. A
 * static instance field refers to the dialog from onCreate until onDestroy.
 */
package app.devicedetection;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.TextSpans;
import app.common.ui.AppPreferences;
import app.common.ui.DeviceUtils;
import app.dialog.BaseDialogFragment;
import app.util.ClickUtils;
import app.util.IconFont;

import com.welvinor.module_class_room.R;
import com.welvinor.module_class_room.activity.DeviceDetectionActivity;

import java.util.List;

public class DeviceDetectionResultDialog extends BaseDialogFragment implements View.OnClickListener {

    public View rootView;

    public ImageView closeButton;
    public Button fixButton;
    public Button completeButton;

    public TextView cameraIcon;
    public TextView loudspeakerIcon;
    public TextView microphoneIcon;

    /**
     * Ordered camera, loudspeaker, microphone; it must hold at least three entries by the time
     * showResults runs, or get throws.
     */
    public List<Boolean> results;

    /**
     * Each call builds a new dialog whose results field is null, so its results are read from the
     * host activity.
     */
    public static void showDialog(FragmentManager fragmentManager, String tag) {
        DeviceDetectionResultDialog dialog = new DeviceDetectionResultDialog();
        dialog.show(fragmentManager, tag);
    }

    /**
     * Same as showDialog.
     */
    public static void show3(FragmentManager fragmentManager, String tag) {
        showDialog(fragmentManager, tag);
    }

    /**
     * Looks views up in rootView, so it must run after onCreateView; the icon TextViews get the
     * icon typeface so their glyph characters render as icons.
     */
    private void bindViews() {
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        cameraIcon = (TextView) rootView.findViewById(R.id.icon_camera);
        cameraIcon.setTypeface(IconFont.getTypeface());

        loudspeakerIcon = (TextView) rootView.findViewById(R.id.icon_loudspeaker);
        loudspeakerIcon.setTypeface(IconFont.getTypeface());

        microphoneIcon = (TextView) rootView.findViewById(R.id.icon_microphone);
        microphoneIcon.setTypeface(IconFont.getTypeface());

        fixButton = (Button) rootView.findViewById(R.id.btn_fix);
        fixButton.setOnClickListener(this);

        completeButton = (Button) rootView.findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);

    }

    /**
     * A true entry shows the positive string with its first character enlarged and colored; a
     * false entry shows the "_no" string with only its first character enlarged.
     */
    private void showResults() {
        if (results == null) {
            // Requires the dialog to be hosted by DeviceDetectionActivity; any other host makes
            // this cast throw.
            results = ((DeviceDetectionActivity)getActivity()).resultList;
        }
        cameraIcon.setText(results.get(0) ? TextSpans.enlargeAndColorFirst(getActivity(), getString(R.string.cr_dialog_device_detection_result_camera)) :
                TextSpans.enlargeFirstChar(getActivity(), getString(R.string.cr_dialog_device_detection_result_camera_no)));
        loudspeakerIcon.setText(results.get(1) ? TextSpans.enlargeAndColorFirst(getActivity(), getString(R.string.cr_dialog_device_detection_result_loudspeaker)) :
                TextSpans.enlargeFirstChar(getActivity(), getString(R.string.cr_dialog_device_detection_result_loudspeaker_no)));
        microphoneIcon.setText(results.get(2) ? TextSpans.enlargeAndColorFirst(getActivity(), getString(R.string.cr_dialog_device_detection_result_microphone)) :
                TextSpans.enlargeFirstChar(getActivity(), getString(R.string.cr_dialog_device_detection_result_microphone_no)));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must come first because it assigns the icon fields that showResults writes
        // into.
        bindViews();
        showResults();
    }

    @Override
    public void onClick(View view) {
        // Taps inside the fast-click window are dropped, so a double tap on the complete button
        // does not run its steps twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.iv_close) {
            dismiss();
        } else if (view.getId() == R.id.btn_fix) {
            DeviceUtils.openAppSettings(getActivity());
        } else if (view.getId() == R.id.btn_complete) {
            // The completed flag is stored before the detection activity is finished, so it is
            // saved even if finishing throws.
            AppPreferences.getInstance().setDeviceDetection(true);
           // If mInstance is null or finish fails, the exception is only printed, and the dialog
           // is still dismissed below.
           try{
                DeviceDetectionActivity.mInstance.finish();
            }catch (Exception e){
                e.printStackTrace();
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onDestroy, which clears this static reference.
        instance = this;
        setStyle(DialogFragment.STYLE_NORMAL, R.style.transparentFrameWindowStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept so bindViews can find the child views later in onActivityCreated.
        rootView = inflater.inflate(R.layout.cr_dialog_device_detection_result, container);
        return rootView;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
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
        // Edits the window's attribute object in place: full width and height, y set to the
        // display height, soft keyboard hidden and resize mode for input.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Static handle to the live dialog; null before onCreate and after onDestroy.
     */
    public static DeviceDetectionResultDialog instance;
}
