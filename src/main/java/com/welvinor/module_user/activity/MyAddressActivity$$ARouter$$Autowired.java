/*
 * Fills MyAddressActivity's isClickReturn and jsCallback fields from the launching Intent's extras
 * when inject receives that activity, after first looking up ARouter's SerializationService. If
 * the extra is missing, isClickReturn keeps its current value.
 */
package com.welvinor.module_user.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class MyAddressActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MyAddressActivity substitute = (MyAddressActivity)target;
    substitute.isClickReturn = substitute.getIntent().getBooleanExtra("isClickReturn", substitute.isClickReturn);
    substitute.jsCallback = substitute.getIntent().getStringExtra("jsCallback");
  }
}
