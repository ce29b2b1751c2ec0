/*
 * Fills a FeedbackActivity's fields from its launching Intent: inject casts the target, then
 * copies the "path" and "screenshotUrl" string extras into mRoutePath and screenshotUrl.
 */
package com.welvinor.module_main.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import router.Router;

public class FeedbackActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = Router.getInstance().getService(SerializationService.class);
    // The cast throws ClassCastException if target is not a FeedbackActivity.
    FeedbackActivity substitute = (FeedbackActivity)target;
    substitute.mRoutePath = substitute.getIntent().getStringExtra("path");
    substitute.screenshotUrl = substitute.getIntent().getStringExtra("screenshotUrl");
  }
}
