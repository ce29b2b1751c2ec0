/*
 * Builds a title bar by inflating a fixed layout into this LinearLayout and wiring its seven views
 * once in setupViews. init and the setTitleAnd… setters then decide what is shown, and clicks go
 * through two listener fields that the click handlers read at click time. Swapping a listener
 * therefore never needs re-wiring.
 */
package com.welvinor.module_base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvinor.module_base.R;

/**
 * The app's title bar: a centred title with a left and a right button area. Each area holds an
 * image button, a text button and a secondary text button; init(TitleType) picks which are shown.
 * All buttons of one side share that side's listener.
 */
public class HeaderLayout extends LinearLayout {

    /**
     * Which buttons init shows. Secondary text buttons stay hidden until their setter is called.
     */
    public enum TitleType {
        /**
         * Makes init hide all six buttons, leaving only the title.
         */
        DEFAULT_TITLE,
        TITLE_LEFT_IMAGEBUTTON,
        TITLE_RIGHT_IMAGEBUTTON,
        TITLE_DOUBLE_IMAGEBUTTON,
        TITLE_LEFT_TXTBUTTON,
        TITLE_RIGHT_TXTBUTTON,
        TITLE_DOUBLE_TXTBUTTON
    }

    public interface OnLeftIconClickListener {
        void onLeftIconClick();
    }

    public interface OnRightIconClickListener {
        void onRightIconClick();
    }

    /**
     * Looked up once in setupViews; every later method assumes they are non-null.
     */
    private TextView titleView;
    private ImageButton leftImageButton;
    private TextView leftTextButton;
    private TextView leftSecondaryTextButton;
    private ImageButton rightImageButton;
    private TextView rightTextButton;
    private TextView rightSecondaryTextButton;

    /**
     * Read on every click by the handlers built in setupViews; null makes that side's buttons do
     * nothing.
     */
    private OnLeftIconClickListener leftListener;
    private OnRightIconClickListener rightListener;

    public HeaderLayout(Context context) {
        this(context, null);
    }

    /**
     * super applies the XML attributes, android:background included, before setupViews runs; that
     * is what lets setupViews tell an XML background from none.
     */
    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // Attaches the inflated views to this bar itself. base_header_layout must contain all
        // seven ids with the view types cast below, or the casts or the setOnClickListener calls
        // fail.
        LayoutInflater.from(context).inflate(R.layout.base_header_layout, this, true);
        // A background given in the including layout wins over the default bar colour.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.base_header_bar_bg));
        }
        titleView = (TextView) findViewById(R.id.header_layout_title);
        leftImageButton = (ImageButton) findViewById(R.id.header_layout_left_image_button);
        leftTextButton = (TextView) findViewById(R.id.header_layout_left_text_button);
        leftSecondaryTextButton = (TextView) findViewById(R.id.header_layout_left_secondary_text_button);
        rightImageButton = (ImageButton) findViewById(R.id.header_layout_right_image_button);
        rightTextButton = (TextView) findViewById(R.id.header_layout_right_text_button);
        rightSecondaryTextButton = (TextView) findViewById(R.id.header_layout_right_secondary_text_button);

        // One handler per side, built once and shared by that side's three buttons; it reads
        // leftListener when clicked, not when built.
        OnClickListener leftClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onLeftIconClick();
                }
            }
        };
        OnClickListener rightClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onRightIconClick();
                }
            }
        };
        leftImageButton.setOnClickListener(leftClick);
        leftTextButton.setOnClickListener(leftClick);
        leftSecondaryTextButton.setOnClickListener(leftClick);
        rightImageButton.setOnClickListener(rightClick);
        rightTextButton.setOnClickListener(rightClick);
        rightSecondaryTextButton.setOnClickListener(rightClick);
    }

    /**
     * Shows the buttons of the given type and hides all others, secondary ones included.
     */
    public void init(TitleType type) {
        // Example: TITLE_DOUBLE_IMAGEBUTTON sets only leftImage and rightImage, so both image
        // buttons show and all four text buttons hide.
        boolean leftImage = type == TitleType.TITLE_LEFT_IMAGEBUTTON || type == TitleType.TITLE_DOUBLE_IMAGEBUTTON;
        boolean rightImage = type == TitleType.TITLE_RIGHT_IMAGEBUTTON || type == TitleType.TITLE_DOUBLE_IMAGEBUTTON;
        boolean leftText = type == TitleType.TITLE_LEFT_TXTBUTTON || type == TitleType.TITLE_DOUBLE_TXTBUTTON;
        boolean rightText = type == TitleType.TITLE_RIGHT_TXTBUTTON || type == TitleType.TITLE_DOUBLE_TXTBUTTON;
        // Only visibility changes here; titles, icons, texts and listeners set earlier are kept.
        leftImageButton.setVisibility(leftImage ? VISIBLE : GONE);
        rightImageButton.setVisibility(rightImage ? VISIBLE : GONE);
        leftTextButton.setVisibility(leftText ? VISIBLE : GONE);
        rightTextButton.setVisibility(rightText ? VISIBLE : GONE);
        // Secondary buttons are always hidden here, so calling init after a secondary setter hides
        // that button again. Call init first and the setters after it.
        leftSecondaryTextButton.setVisibility(GONE);
        rightSecondaryTextButton.setVisibility(GONE);
    }

    public void setDefaultTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * A drawableId of 0 hides the button.
     */
    public void setTitleAndLeftImageButton(CharSequence title, int drawableId,
                                           OnLeftIconClickListener listener) {
        // Each setTitleAnd… call also sets the title and replaces the whole side's listener, so
        // setting the left image button also changes what the left text buttons do.
        setDefaultTitle(title);
        setImageButton(leftImageButton, drawableId);
        leftListener = listener;
    }

    /**
     * A stringId of 0 hides the button; a null typeface keeps the current one. The same applies to
     * the other text button setters.
     */
    public void setTitleAndLeftTextButton(CharSequence title, int stringId, Typeface typeface,
                                          OnLeftIconClickListener listener) {
        setDefaultTitle(title);
        setTextButton(leftTextButton, stringId, typeface);
        leftListener = listener;
    }

    public void setTitleAndLeftSecondaryTextButton(CharSequence title, int stringId, Typeface typeface,
                                                   OnLeftIconClickListener listener) {
        setDefaultTitle(title);
        // Shows the secondary button even though init hid it.
        setTextButton(leftSecondaryTextButton, stringId, typeface);
        leftListener = listener;
    }

    public void setTitleAndRightImageButton(CharSequence title, int drawableId,
                                            OnRightIconClickListener listener) {
        setDefaultTitle(title);
        setImageButton(rightImageButton, drawableId);
        rightListener = listener;
    }

    public void setTitleAndRightTextButton(CharSequence title, int stringId, Typeface typeface,
                                           OnRightIconClickListener listener) {
        setDefaultTitle(title);
        setTextButton(rightTextButton, stringId, typeface);
        rightListener = listener;
    }

    public void setTitleAndRightSecondaryTextButton(CharSequence title, int stringId, Typeface typeface,
                                                    OnRightIconClickListener listener) {
        setDefaultTitle(title);
        setTextButton(rightSecondaryTextButton, stringId, typeface);
        rightListener = listener;
    }

    /**
     * Replaces the listener of every left button; visibility is left alone.
     */
    /** The left text button. */
    public TextView getLeftTxtButton() {
        // Returns the live view, so changes made through it act on the bar directly; a later
        // setTitleAndLeftTextButton overwrites its text.
        return leftTextButton;
    }

    /** The right text button (e.g. "Send"). */
    public TextView getRightTxtButton() {
        return rightTextButton;
    }

    /**
     * Swaps the handler for all three left buttons at once. Buttons already shown call the new one
     * on their next click, and null makes them do nothing.
     */
    public void setLeftListener(OnLeftIconClickListener listener) {
        leftListener = listener;
    }

    public void setRightListener(OnRightIconClickListener listener) {
        rightListener = listener;
    }

    /**
     * Either argument may be null to make that side's buttons do nothing.
     */
    public void setListeners(OnLeftIconClickListener left, OnRightIconClickListener right) {
        leftListener = left;
        rightListener = right;
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setActionBarBackgroundResource(int resid) {
        // Either background setter replaces the default bar colour set in setupViews.
        setBackgroundResource(resid);
    }

    public void setActionBarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Android never assigns resource id 0, so 0 serves as "hide". Any other id sets the image and
     * shows the button, even if init hid it.
     */
    private static void setImageButton(ImageButton button, int drawableId) {
        if (drawableId == 0) {
            button.setVisibility(GONE);
            return;
        }
        button.setImageResource(drawableId);
        button.setVisibility(VISIBLE);
    }

    /**
     * Follows the same rule as setImageButton: 0 hides the button, and any other id is looked up
     * as a string resource, set and shown. The typeface is applied before the button becomes
     * visible.
     */
    private static void setTextButton(TextView button, int stringId, Typeface typeface) {
        if (stringId == 0) {
            button.setVisibility(GONE);
            return;
        }
        button.setText(stringId);
        if (typeface != null) {
            button.setTypeface(typeface);
        }
        button.setVisibility(VISIBLE);
    }
}
