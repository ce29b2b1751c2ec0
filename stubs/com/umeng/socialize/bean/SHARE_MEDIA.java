// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (Umeng share SDK): not served on Maven Central.
package com.umeng.socialize.bean;

/**
 * The share platforms the app names.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA,
    SMS,
    EMAIL
}
