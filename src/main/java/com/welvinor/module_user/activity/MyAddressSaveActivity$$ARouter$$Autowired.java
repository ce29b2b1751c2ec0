/*
 * Sets MyAddressSaveActivity's addressEntity from the launching Intent's serializable extra
 * "addressEntity" when inject receives that activity, after first looking up ARouter's
 * SerializationService. A missing extra gives null.
 */
package com.welvinor.module_user.activity;

import app.model.Address;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class MyAddressSaveActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MyAddressSaveActivity substitute = (MyAddressSaveActivity)target;
    substitute.addressEntity = (Address) substitute.getIntent().getSerializableExtra("addressEntity");
  }
}
