/*
 * A vertical, centred layout built in code: a spinner, a message text below it and, once
 * setButtonText is called, a button below both. showLoading shows the spinner with the loading
 * text. Both showEmpty variants hide the spinner and show a message. Every show call also makes
 * the whole view visible.
 */
package com.welvinor.module_common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvinor.module_common.R;

/**
 * Stands in for an empty list: a spinner with a loading text while the first page loads, or a
 * message when there is nothing to show. Each show method makes the view visible again; the list
 * screens hide it with setVisibility(GONE) once rows arrive.
 */
public class ListView2EmptyView extends LinearLayout {

    /**
     * Created in the constructor and only ever shown or hidden, never removed.
     */
    private ProgressBar progressBar;
    private TextView messageText;

    public ListView2EmptyView(Context context) {
        // The one-argument constructor passes null attributes to the two-argument one, so both
        // build the same children.
        this(context, null);
    }

    public ListView2EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        // The spinner is added first, so it sits above the message in the vertical layout.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the spinner and the loading text.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // The text comes from a string resource, so it follows the current locale each time this
        // is called.
        messageText.setText(R.string.common_list_data_loading);
        setVisibility(View.VISIBLE);
    }

    /**
     * Shows the default "nothing here" message.
     */
    public void showEmpty() {
        // The default message is looked up at call time from the view's own context.
        showEmpty(getContext().getString(R.string.common_list_no_data));
    }

    /**
     * Shows the given message instead of the list.
     */
    public void showEmpty(String message) {
        // Hiding the spinner with GONE lets the message move up into the freed space.
        progressBar.setVisibility(View.GONE);
        messageText.setText(message);
        setVisibility(View.VISIBLE);
    }

    /**
     * Shows a button with this text under the message; it has no action of its own.
     */
    public void setButtonText(String text) {
        // The button is made and added only on the first call, after the message text, so it
        // always sits below it. Later calls only change its text.
        if (actionButton == null) {
            actionButton = new android.widget.Button(getContext());
            addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        actionButton.setText(text);
    }

    /**
     * Null until setButtonText is first called.
     */
    private android.widget.Button actionButton;
}
