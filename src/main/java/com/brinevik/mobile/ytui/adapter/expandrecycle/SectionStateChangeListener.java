package com.brinevik.mobile.ytui.adapter.expandrecycle;

/**
 * Interface that listens to change in the state of the section when the Section arrow is clicked
 * 当Section箭头单击时，侦听节状态变化的接口
 */
public interface SectionStateChangeListener {
  /**
   * 侦听Section状态更改通知
   * Called when the state of a Section is changed from Expanded to Closed or Closed to Expanded
   *
   * @param section the section header that has changed states.
   * @param isOpen True if the new state is expanded, False if the new state is closed.
   */
  public void onSectionStateChanged(Section section, boolean isOpen);
}
