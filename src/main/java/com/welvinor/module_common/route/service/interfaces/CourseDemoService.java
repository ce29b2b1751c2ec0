/*
 * Provider contract for starting a course demo, either with defaults or with a context and a
 * report-option flag.
 */
package com.welvinor.module_common.route.service.interfaces;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface CourseDemoService extends IProvider {
    void startDemo();
    void startDemoWithOptions(Context context, boolean showReportOption);
}
