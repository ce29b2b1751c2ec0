package com.welvinor.module_user.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import e0.a_2;

public class MyAddressActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a_2.f().a(SerializationService.class);
    MyAddressActivity substitute = (MyAddressActivity)target;
    // isClickReturn keeps its current value when the extra is absent, while jsCallback becomes
    // null.
    substitute.isClickReturn = substitute.getIntent().getBooleanExtra("isClickReturn", substitute.isClickReturn);
    substitute.jsCallback = substitute.getIntent().getStringExtra("jsCallback");
  }
}
