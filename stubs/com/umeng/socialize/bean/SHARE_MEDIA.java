// Stand-in for the Umeng social SDK, which can't be had here.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    RENREN, DOUBAN
}
