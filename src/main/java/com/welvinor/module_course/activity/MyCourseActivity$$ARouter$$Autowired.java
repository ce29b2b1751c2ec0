package com.welvinor.module_course.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import e0.a_2;

public class MyCourseActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a_2.f().a(SerializationService.class);
    MyCourseActivity substitute = (MyCourseActivity)target;
    // When the "index" extra is missing, the field keeps its current value.
    substitute.mIndex = substitute.getIntent().getIntExtra("index", substitute.mIndex);
  }
}
