/*
 * Runs the camera check page of a device detection pager. The view is inflated once and kept, and
 * the surface callbacks and visibility flags decide when loadData may start the preview.
 * releaseCamera gives the camera back on hide, pause, surface loss and destroy. startPreview needs
 * three things in order: the CAMERA permission, an opened camera and a ready surface. Whichever of
 * these arrives last (view creation, surfaceCreated, onResume or onPermissionGranted) calls
 * loadData again. A Yes or No tap records the answer in the activity and moves the pager on.
 */
package devicedetection;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_class_room.R;
import com.welvinor.module_class_room.activity.DeviceDetectionActivity;
import com.welvinor.module_class_room.view.SquareSurfaceView;

import app.base.BaseFragment2;
import app.common.TextSpans;
import app.common.ui.DeviceUtils;
import app.util.ClickUtils;
import app.util.Logger;
import permission.PermissionHelper;

/**
 * 摄像头检测: the front camera's preview (the first camera when there is no front one) in a square
 * surface while the page is shown; the user answers whether the picture shows.
 */
public class CameraDetectionFragment extends BaseFragment2 implements View.OnClickListener, SurfaceHolder.Callback {

    public static final String PAGE_NAME = "DeviceDetection_Camera";

    /**
     * Static reference set when the view is first inflated and cleared in onDestroy, so it points
     * at the latest fragment that inflated its view.
     */
    public static CameraDetectionFragment instance = null;

    public View rootView = null;
    public boolean isInitialized = false;// fragment是否已初始化
    /**
     * Set only by onShown and onHidden; surfaceCreated, onResume and onPermissionGranted start the
     * preview only while it is true.
     */
    public boolean isVisible = false;// fragment界面是否可见

    public SquareSurfaceView surfaceView;
    public TextView tvPrompt;
    public Button btnNo;
    public Button btnYes;

    public Camera camera;
    /**
     * Index used by Camera.open and by getCameraInfo in getDisplayOrientation; it stays -1 until
     * openCamera picks one.
     */
    public int cameraId = -1;
    /**
     * Set between surfaceCreated and surfaceDestroyed; the preview can only start in between.
     */
    public boolean surfaceReady;
    /**
     * True only after startPreview succeeds; it keeps startPreview from starting twice and tells
     * releaseCamera to stop the preview before releasing.
     */
    public boolean isPreviewing;
    public boolean resumePreview;// 是否恢复预览

    public CameraDetectionFragment() {

    }

    /**
     * 初始化
     */
    private void initViews() {
        surfaceView = (SquareSurfaceView) rootView.findViewById(R.id.sv_camera);
        surfaceView.getHolder().addCallback(this);

        btnNo = (Button) rootView.findViewById(R.id.btn_no);
        btnYes = (Button) rootView.findViewById(R.id.btn_yes);
        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);

        tvPrompt = (TextView) rootView.findViewById(R.id.tv_prompt);
        tvPrompt.setOnClickListener(this);
        // Rebuilds the prompt from its layout text through TextSpans.colorLastNine; the prompt is
        // also tappable and opens the app settings (see onClick).
        tvPrompt.setText(TextSpans.colorLastNine(getActivity(), tvPrompt.getText().toString()));
    }

    @Override
    public void loadData() {
        // Nothing starts until onCreateView has built the views, and only while the user-visible
        // hint is set, so surfaceCreated or onResume on an off-screen page does nothing.
        if (isInitialized && getUserVisibleHint()) {
            startPreview();
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        Logger.debugTagged("设备检测->摄像头", "可见");
        isVisible = true;
    }

    @Override
    public void onHidden() {
        super.onHidden();
        Logger.debugTagged("设备检测->摄像头", "隐藏,不可见");
        isVisible = false;
        // The camera is given back when the page is left, so other pages and apps can use it.
        releaseCamera();
    }

    @Override
    public void trackPageStart() {
        super.trackPageStart();

        MobclickAgent.onPageStart(PAGE_NAME);
    }

    @Override
    public void trackPageEnd() {
        super.trackPageEnd();

        MobclickAgent.onPageEnd(PAGE_NAME);
    }

    /**
     * Asks for CAMERA when it is missing (onPermissionGranted calls back here), opens the camera
     * and starts the preview once the surface exists.
     */
    public void startPreview() {
        if (!PermissionHelper.with(getActivity()).isGranted(Manifest.permission.CAMERA)) {
            // Returns without waiting; if the user allows the camera, the preview starts later
            // through onPermissionGranted.
            PermissionHelper.with(getActivity()).request(Manifest.permission.CAMERA);
            return;
        }
        // An already open camera is reused, so a call that stops at the surface check keeps the
        // camera until surfaceCreated calls in again.
        if (camera == null) {
            camera = openCamera();
            if (camera == null) {
                // No camera found, or opening failed: the prompt says so and nothing else is
                // tried.
                tvPrompt.setText(R.string.cr_device_detection_camera_none);
                return;
            }
        }
        // The camera may be open before the surface exists; surfaceCreated calls loadData again,
        // which continues from here.
        if (!surfaceReady || isPreviewing) {
            return;
        }
        try {
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            isPreviewing = true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    /**
     * The front camera, else the first one; null when there is none or it can't be opened.
     */
    private Camera openCamera() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return null;
        }
        // Camera 0 is the fallback when no camera faces front.
        cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns the picture upright for the screen's rotation; the front camera's picture is mirrored.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera, with the mirroring offset: sensor orientation 270 on an unrotated
            // screen gives (360 - 270) % 360 = 90, and at rotation 90 it gives (360 - 0) % 360 =
            // 0, because the outer % 360 turns 360 into 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: sensor orientation 90 gives 90 at rotation 0 and (90 - 270 + 360) % 360 =
        // 180 at rotation 270; adding 360 keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }

    public void releaseCamera() {
        // Errors from stopPreview or release are only printed; the fields are reset afterwards
        // either way, so later calls always see no camera.
        try {
            if (camera != null) {
                if (isPreviewing) {
                    camera.stopPreview();
                }
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera = null;
        isPreviewing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag must be set before loadData so that startPreview passes its surface check.
        surfaceReady = true;
        if (isVisible) {
            loadData();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview cannot outlive its surface, so the camera is given back too; the next
        // surfaceCreated opens it again if the page is visible.
        surfaceReady = false;
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        // Drops taps that ClickUtils.isFastClick judges too close to the previous one.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // The answer goes into slot 0 of the activity's result list, then the pager moves to the
        // loudspeaker page.
        if (v.getId() == R.id.btn_no || v.getId() == R.id.btn_yes) {
            // A cast or list failure is printed and skipped, so the pager still moves on.
            try {
                ((DeviceDetectionActivity) getActivity()).resultList.set(0, v.getId() == R.id.btn_yes);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ((DeviceDetectionActivity) getActivity()).setCurrentItem(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.tv_prompt) {
            // Opens this app's system settings page, where the camera can be allowed.
            DeviceUtils.openAppSettings(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept across view re-creation, like the other detection pages.
        if (rootView != null) {
            // A kept view still attached to an old container must be detached before it is
            // returned, because adding a view that already has a parent throws.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.cr_fragment_device_detection_2_camera, null);
            instance = this;

            initViews();

            Logger.debugTagged("设备检测->摄像头", "初始化完毕");

            isInitialized = true;

            // Tries the preview at once; the checks in loadData and startPreview make it wait for
            // visibility and for the surface.
            loadData();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a camera that onPause released is opened again, and only while the page is visible;
        // the flag is cleared either way so that a later resume does not reopen it.
        if (resumePreview && isVisible) {
            loadData();
        }
        resumePreview = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a camera given back here is opened again in onResume; a pause for the permission
        // dialog goes on through onPermissionGranted.
        resumePreview = camera != null;
        releaseCamera();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();

        releaseCamera();
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissions) {
        super.onPermissionGranted(permissions);

        for (String permission : permissions) {
            // A grant for another permission, or a grant while the page is hidden, does not start
            // the preview here.
            if (permission.equals(Manifest.permission.CAMERA) && isVisible) {
                loadData();
            }
        }
    }
}
