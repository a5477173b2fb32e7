package com.brinevik.mobile.ytui.adapter.expandrecycle;

/**
 * Used to represent a section with all its detail.
 * This class can be modified to contain all the items.
 * For simplicity, I am just using the name of the section.
 * 用于表示带有所有详细信息的部分。可以修改此类以包含所有项目。简单起见，我只使用该部分的名称。
 */

public class Section {

  /**
   * The custom fields that are used to identify the sections
   * 自定义字段用于标识部分
   */
  private final String name;
  public String action;//!< 动作
  public int leftLableRes;//!< 左侧图标，编辑页面的图标、用于首页功能项目左边标签图标
  public int rightEditRes;//!< 右侧图标，列表右侧, 用于首页功能项目右边编辑图标
  public boolean isExpanded = false;
  /**
   * This constructor leaves both icon resources at 0, not -1.
   */
  public Section(String name) {
    this.name = name;
  }

  public Section(String name, int leftLableRes) {
    // -1 marks an absent icon resource; action is null when none is given.
    this(name, leftLableRes, null, -1);
  }

  public Section(String name, int leftLableRes, String action) {
    this(name, leftLableRes, action, -1);
  }

  public Section(String name, int leftLableRes, String action, int rightEditRes) {
    this.name = name;
    this.action = action;
    this.leftLableRes = leftLableRes;
    this.rightEditRes = rightEditRes;
  }

  public Section(String name, String action) {
    this(name, -1, action, -1);
  }

  public Section(String name, String action, int rightEditRes) {
    this(name, -1, action, rightEditRes);
  }

  public String getName() {
    return name;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public int getLeftLableRes() {
    return leftLableRes;
  }

  public void setLeftLableRes(int icon) {
    this.leftLableRes = icon;
  }

  public int getRightEditRes() {
    return rightEditRes;
  }

  public void setRightEditRes(int rightEditRes) {
    this.rightEditRes = rightEditRes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class match, so a subclass instance never equals a Section.
    if (o == null || getClass() != o.getClass()) return false;
    Section section = (Section) o;
    // isExpanded takes part in equality and hashing, so toggling it changes the hash. A Section
    // already stored in a HashSet or used as a HashMap key will no longer be found.
    if (isExpanded != section.isExpanded) return false;
    // action and the icon resources are ignored, so two sections differing only in them are equal.
    return name != null ? name.equals(section.name) : section.name == null;
  }

  @Override
  public int hashCode() {
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (isExpanded ? 1 : 0);
    return result;
  }
}
