package com.welvinor.module_common.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The routed web page screen; BaseWebActivity holds the behaviour (extras url, title, isHeader,
 * isCacheModeByNetwork, isProgressBar, isEnableRefresh).
 */
@Route(path = "/common/web/activity")
public class WebActivity extends BaseWebActivity {
}
