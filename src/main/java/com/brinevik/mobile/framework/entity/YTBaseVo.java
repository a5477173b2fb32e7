package com.brinevik.mobile.framework.entity;

import java.io.Serializable;

/**
 * 描述：数据实体基类
 *
 */

public class YTBaseVo implements Serializable {
}
