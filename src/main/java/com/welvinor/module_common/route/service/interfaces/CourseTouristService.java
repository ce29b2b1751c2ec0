/*
 * Provider contract for starting tourist mode, either plainly or with a context and a
 * report-option flag.
 */
package com.welvinor.module_common.route.service.interfaces;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface CourseTouristService extends IProvider {
    void startTourist();
    void startTouristWithOptions(Context context, boolean isReportOption);
}
