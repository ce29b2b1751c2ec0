/*
 * Copies the intent extras "openMode", "param" and "param2" into the matching fields of the
 * VerificationCodeActivity given to inject, after looking up the serialization service through
 * ARouter.
 */
package com.welvinor.module_user.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class VerificationCodeActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VerificationCodeActivity substitute = (VerificationCodeActivity)target;
    // A missing "openMode" extra keeps the field's current value instead of zeroing it, while the
    // two string extras become null when absent.
    substitute.openMode = substitute.getIntent().getIntExtra("openMode", substitute.openMode);
    substitute.mParam = substitute.getIntent().getStringExtra("param");
    substitute.mParam2 = substitute.getIntent().getStringExtra("param2");
  }
}
