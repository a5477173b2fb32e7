/*
 * Base type for ScrollBanner items; the banner shows the text from getNoticeText.
 */
package com.brinevik.mobile.ytui.widget.scrollbanner;

import com.brinevik.mobile.framework.entity.YTBaseVo;

public abstract class BaseNoticeVo extends YTBaseVo {

  public abstract String getNoticeText();
}
