/*
 * A GridView adapter that keeps one list of items, shows an item view for each position and lets a
 * drag grid reorder, hide and remove items in that list. During a drag, reorderItems moves an item
 * and setHideItem makes one position invisible while it is dragged. Each getView call asks the
 * subclass's getItemView for the view and then sets its visibility. An edit status decides whether
 * the first few positions may be dragged. Removals are reported to an optional listener.
 */
package com.brinevik.mobile.ytui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinevik.mobile.ytui.widget.draggridview.DragGridBaseAdapter;

import java.util.Collections;
import java.util.List;

/**
 *
 * 针对GridView提供的可拖拽的Adapter
 * 绑定数据并使View跟随变化
 */
public abstract class BaseDragGVAdapter<T> extends BaseAdapter implements
        DragGridBaseAdapter<T> {

    private List<T> datas;//数据
    private List<T> defaultDatas;//默认数据
    private int status;//编辑状态
    private Context context;
    /**
     * -1 hides nothing, because no position equals -1.
     */
    private int hideItem = -1;//当前需要隐藏的view
    private DatasChangeListener datasChangeListener;//资源发生变化通知
    private boolean favMenu;//!< 是否是收藏栏
    public interface DatasChangeListener<T> {
        void onDatasChange(List<T> newDatas);
    }
    /**
     * Number of leading positions that cannot be dragged while status is 2. setDefaultMenuSize can
     * change it.
     */
    private int cannotEditMenuCount = 4;//首页四个默认菜单，和其他可以编辑的菜单区分开

    public BaseDragGVAdapter(Context context, List<T> datas) {
        this(context, datas, null);
    }

    /**
     * Status starts at 0. defaultDatas stays null until changeDefaultDatas is called.
     */
    public BaseDragGVAdapter(Context context, List<T> datas, DatasChangeListener datasChangeListener) {
        this.datas = datas;
        this.context = context;
        this.status = 0;
        this.datasChangeListener = datasChangeListener;
        favMenu = false;
        cannotEditMenuCount = 4;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void changeDatasList(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void changeDefaultDatas(List<T> list) {
        this.defaultDatas = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = null;
        // A position past the end of the list, or a null list, leaves item null, so the subclass
        // is not called and convertView is handed back as it came.
        if (getDatas() != null && getDatas().size() > position) {
            item = getDatas().get(position);
        }
        if (item != null) {
            convertView = getItemView(position, item, convertView, parent);
        }
        // The view can still be null here, for example when there is no item and no recycled view.
        if (convertView == null) {
            return convertView;
        }
        //隐藏正在拖动的item
        convertView.setVisibility(position == hideItem ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // Moves the item by swapping it one slot at a time. With [A,B,C,D,E], old 1 and new 4, B
        // moves to the end: [A,C,D,E,B]. The set then writes B where it already is. This method
        // does not notify the grid; the display updates on the next notify, such as the one in
        // setHideItem.
        T temp = datas.get(oldPosition);//原数据位置，当前数据，更新view显示
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(datas, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(datas, i, i - 1);
            }
        }
        datas.set(newPosition, temp);
    }

    @Override
    public void setHideItem(int hidePosition) {
        this.hideItem = hidePosition;
        // A redraw is needed so that getView applies the new hidden position.
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        datas.remove(position);
        notifyDataSetChanged();
        if (datasChangeListener != null) {
            // The listener gets the same list object, after the removal.
            datasChangeListener.onDatasChange(datas);
        }
    }

    /**
     * For example, with 4 locked positions and status 2, position 2 is refused and position 5 is
     * allowed if it exists. With any other status, every position inside the list may be dragged.
     */
    @Override
    public boolean canDragItems(int position) {
        //状态为2时，position不能小于首页默认菜单的个数，否则不能被拖动
        return position < datas.size()
                && (position >= cannotEditMenuCount || status != 2);
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getStatus() {
        return status;
    }

    protected abstract View getItemView(int position, T t, View convertView, ViewGroup parent);

    /**
     * Unlike changeDatasList, this replaces the list without notifying the grid.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
    }

    public int getCANNOT_EDIT_MENU_COUNTS() {
        return cannotEditMenuCount;
    }

    public void setDefaultMenuSize(int size) {
        cannotEditMenuCount = size;
    }

    public void setFavMenu(boolean favMenu) {
        this.favMenu = favMenu;
    }
}
