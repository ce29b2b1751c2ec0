/*
 * Fills MyCouponActivity.mIndex from the launching intent's int extra "index" for ARouter's
 * @Autowired support; when the extra is absent the current field value is passed as the default,
 * so it stays unchanged.
 */
package com.welvinor.module_shop.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MyCouponActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MyCouponActivity substitute = (MyCouponActivity)target;
    substitute.mIndex = substitute.getIntent().getIntExtra("index", substitute.mIndex);
  }
}
