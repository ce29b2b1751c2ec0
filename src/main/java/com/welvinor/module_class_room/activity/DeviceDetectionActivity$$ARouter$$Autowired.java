/*
 * Copies the "index" intent extra into DeviceDetectionActivity.mIndex after looking up a
 * SerializationService through Router; the field's current value is kept when the extra is absent.
 */
package com.welvinor.module_class_room.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import router.Router;

public class DeviceDetectionActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = Router.getInstance().navigation(SerializationService.class);
    DeviceDetectionActivity substitute = (DeviceDetectionActivity)target;
    substitute.mIndex = substitute.getIntent().getIntExtra("index", substitute.mIndex);
  }
}
