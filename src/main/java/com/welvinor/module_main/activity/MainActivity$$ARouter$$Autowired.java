/*
 * Fills MainActivity's mIndex from the launching intent's "index" int extra, keeping the field's
 * current value when that extra is absent, and also looks up the SerializationService through the
 * Router.
 */
package com.welvinor.module_main.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import router.Router;

public class MainActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = Router.getInstance().getService(SerializationService.class);
    MainActivity substitute = (MainActivity) target;
    substitute.mIndex = substitute.getIntent().getIntExtra("index", substitute.mIndex);
  }
}
