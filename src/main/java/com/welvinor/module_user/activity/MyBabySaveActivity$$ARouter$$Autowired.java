/*
 * Fills MyBabySaveActivity.childEntity from the intent's "childEntity" serializable extra; target
 * must be that activity or the cast fails, and inject also fetches a SerializationService through
 * Router.
 */
package com.welvinor.module_user.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import app.model.ProfileDetail;

import router.Router;

public class MyBabySaveActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = Router.getInstance().navigation(SerializationService.class);
    MyBabySaveActivity substitute = (MyBabySaveActivity)target;
    substitute.childEntity = (ProfileDetail)substitute.getIntent().getSerializableExtra("childEntity");
  }
}
