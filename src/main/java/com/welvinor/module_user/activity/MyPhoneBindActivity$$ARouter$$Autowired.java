/*
 * Router injection helper for MyPhoneBindActivity: it copies the launching Intent's "openMode" int
 * extra into openMode, keeping the field's current value when the extra is absent, and its "param"
 * string extra into mParam, which becomes null when absent.
 */
package com.welvinor.module_user.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MyPhoneBindActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MyPhoneBindActivity substitute = (MyPhoneBindActivity)target;
    substitute.openMode = substitute.getIntent().getIntExtra("openMode", substitute.openMode);
    substitute.mParam = substitute.getIntent().getStringExtra("param");
  }
}
