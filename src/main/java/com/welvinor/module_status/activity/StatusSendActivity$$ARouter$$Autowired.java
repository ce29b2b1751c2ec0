/*
 * Fills the destination screen's fields from its launching Intent's extras: the media list is
 * parsed from a string extra through the router's SerializationService, while the post type and
 * link URL are read directly. If no SerializationService is registered, the media list is left
 * unchanged and only an error is logged.
 */
package com.welvinor.module_status.activity;

import android.util.Log;

import com.alibaba.android.arouter.facade.model.TypeWrapper;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.luck.picture.lib.entity.LocalMedia;

import router.Router;

import post.PostType;

import java.util.List;

public class StatusSendActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = Router.getInstance().getService(SerializationService.class);
    StatusSendActivity substitute = (StatusSendActivity)target;
    if (null != serializationService) {
      // The TypeWrapper subclass captures the full generic type List<LocalMedia>, so the parser
      // can rebuild the list's element type.
      substitute.mediaList = serializationService.parseObject(substitute.getIntent().getStringExtra("list_media_data"), new TypeWrapper<List<LocalMedia>>(){}.getType());
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'imgSelectList' in class 'StatusSendActivity' , then you should implement 'SerializationService' to support object auto inject!");
    }
    substitute.sendType = (PostType) substitute.getIntent().getSerializableExtra("sign");
    substitute.linkUrl = substitute.getIntent().getStringExtra("link_url");
  }
}
