/*
 * Copies the "index" Intent extra into MyCourseActivity.mIndex when ARouter injects a target,
 * after fetching ARouter's SerializationService.
 */
package com.welvinor.module_course.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class MyCourseActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MyCourseActivity substitute = (MyCourseActivity)target;
    // When the extra is absent, the field's current value is the default, so the value already in
    // mIndex survives.
    substitute.mIndex = substitute.getIntent().getIntExtra("index", substitute.mIndex);
  }
}
