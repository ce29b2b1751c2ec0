/*
 * Provider contract for showing a rating dialog; each variant returns the Dialog and takes a
 * delay-check flag plus a class ID, class and group IDs, or a dismiss listener.
 */
package com.welvinor.module_common.route.service.interfaces;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.android.arouter.facade.template.IProvider;

import app.dialog.BaseDialog;

public interface DialogRatingService extends IProvider {
    Dialog showRatingDialog(Activity activity, boolean isCheckShowDelay, long classId);

    Dialog showRatingDialogWithRange(Activity activity, boolean isCheckShowDelay, long classId, long groupId);

    Dialog showRatingDialogWithListener(Activity activity, boolean isCheckShowDelay, BaseDialog.DismissCallback listener);
}
