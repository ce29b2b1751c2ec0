/*
 * Shows a small popup under an anchor view with network loss and delay figures. The constructor
 * builds the content view and window through initView. updateStats refreshes the two labels at any
 * time, and show and dismiss control whether the popup is visible. displayMode is a plain value
 * held for callers.
 */
package app.animation;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeno.tools.ScreenScale;
import com.talmeno.utils.Tools;
import com.welvinor.module_class_room.R;

public class WifiStatusPopup {

    public Context context;
    public PopupWindow popupWindow;

    public View contentView;
    public TextView lossText;
    public TextView delayText;

    public int displayMode = 1;

    public WifiStatusPopup(Context _context) {
        this.context = _context;
        initView();
    }

    /**
     * Each value is formatted into a string resource that takes one argument. initView calls this
     * with zeros, so both labels start at zero.
     */
    public void updateStats(long loseRate, long delay) {
        lossText.setText(context.getString(R.string.cr_wifi_page_lose_param, loseRate));
        delayText.setText(context.getString(R.string.cr_wifi_delay_param, delay));

    }

    public int getDisplayMode() {
        return displayMode;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.cr_layout_wifi_status_pop, null);
        ScreenScale.scaleView(contentView, "WifiStatusPop");

        lossText = contentView.findViewById(R.id.tv_wifi_page_lose);
        delayText = contentView.findViewById(R.id.tv_wifi_delay);


        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The popup is not focusable, so key input stays with the window below, while touches
        // outside the popup are still delivered to it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);

        updateStats(0, 0);
    }

    public void show(View anchor) {
        if (popupWindow == null)
            initView();

        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural width before
        // it is shown. x then centers the popup under the anchor: a 200px anchor and 300px content
        // give 100 - 150 = -50.
        contentView.measure(0, 0);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int offsetWidth = anchor.getWidth() / 2;
        int x = offsetWidth - contentView.getMeasuredWidth() / 2;

        if (popupWindow != null) {
            popupWindow.showAsDropDown(anchor, x, 0, Gravity.BOTTOM);
        }
        // Touches that Tools.isInView places on the anchor are consumed by the interceptor before
        // the popup handles them, and other touches go on to the popup.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return Tools.isInView(event, anchor);
            }
        });

    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
}
