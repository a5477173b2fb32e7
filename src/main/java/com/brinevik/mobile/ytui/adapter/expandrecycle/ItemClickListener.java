package com.brinevik.mobile.ytui.adapter.expandrecycle;

/**
 * Interface to listen which Menu item has been clicked in the RecyclerView
 * 自定义子类布局时，泛型需要与对应的类型对应起来
 */
public interface ItemClickListener<T> {

  /**
   * Called with the bound item and its adapter position when an item row is clicked.
   */
  public void itemClicked(T childrenItem, int position);

  public void itemClicked(Section section);
}
