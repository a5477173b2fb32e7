/*
 * A RecyclerView adapter for a grid mixing Section headers with items in one flat list, where each
 * element's runtime type decides its view type and span. Section headers take a whole row and
 * items take one column. Binding checks the type each holder was created with, shows the matching
 * layout from the subclass, and hides the holder's view if the data does not fit. It also holds an
 * edit status and the rule that the first default menus cannot be dragged during delete editing. A
 * default list decides which items can still be added.
 */
package com.brinevik.mobile.ytui.adapter.expandrecycle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinevik.mobile.ytui.widget.draggridview.DragMenuChangeInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that provides the layout of what the RecyclerView should layout.
 */

public abstract class SectionedExpandableGridAdapter<T, U extends SectionedExpandableGridAdapter.ViewHolder>
        extends RecyclerView.Adapter<U> implements DragMenuChangeInterface<T> {

    /**
     * canAdd reads this list. While it is null, every item counts as addable.
     */
    private List<T> defaultDatas;//默认数据

    /**
     * Edit-state values. DEL_EDIT is the status that locks the default menus in canDragItems.
     */
    public static final int ADD_EDIT = 1;
    public static final int DEL_EDIT = 2;
    public static final int NOR_EDIT = 0;
    /**
     * getItemViewType returns these values, and each ViewHolder must carry one of them so that
     * onBindViewHolder can dispatch on it.
     */
    public static final int VIEW_TYPE_ITEM = 2;
    public static final int VIEW_TYPE_SECTION = 1;

    private List<T> datas;
    private int status;//编辑状态
    private ItemClickListener<T> itemClickListener;

    /**
     * Nothing in this class changes this value, so the first 4 positions are locked during
     * DEL_EDIT.
     */
    private int defaultMenuSize = 4;//首页四个默认菜单，和其他可以编辑的菜单区分开

    /************************************************************************在这里必须调用此方法，否则需要作处理，可按需修改**************************************************************************************/
    public SectionedExpandableGridAdapter(Context context, final ArrayList<T> datas, final GridLayoutManager layoutManager) {
        // The adapter keeps the list that is passed in, not a copy.
        this.datas = datas;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 4, a section fills its own row and up to four items share
                // each following row.
                return (isSection(position)) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    private boolean isSection(int pos) {
        // pos must be inside the list, because the list is read at that index.
        return datas.get(pos) instanceof Section;
    }

    public List<T> getDatas() {
        return datas;
    }

    protected boolean canAdd(int pos) {
        // For example, if defaultDatas contains X, canAdd is false for the position holding X and
        // true for every other item.
        return (defaultDatas == null || !defaultDatas.contains(datas.get(pos)));
    }

    @Override
    public boolean canDragItems(int position) {
        // Same rule as the GridView adapter: in status DEL_EDIT the first defaultMenuSize positions
        // cannot be dragged.
        return position < datas.size()
                && (position >= defaultMenuSize || status != DEL_EDIT);
    }

    /**
     * Replaces the list and redraws. setDatas at the end of the class replaces it without
     * redrawing.
     */
    public void changeDatasList(ArrayList<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void changeDefaultDatas(List<T> defaultDatas) {
        this.defaultDatas = defaultDatas;
        notifyDataSetChanged();
    }

    /************************************************************************以下必须实现**************************************************************************************/
    abstract public U getViewHolder(ViewGroup parent, int viewType);

    abstract public void setItemLayout(U holder, final int pos, final T item);

    abstract public void setSectionLatout(U holder, final Section section);


    @Override
    public U onCreateViewHolder(ViewGroup parent, int viewType) {
        // The subclass must build a holder whose viewType matches the viewType passed in, because
        // binding uses the holder's own field.
        return getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(U holder, final int pos) {
        switch (holder.viewType) {
            //如果是类标题，设置标题布局
            case VIEW_TYPE_SECTION:
                // A section layout is bound only if the element at pos really is a Section.
                // Otherwise control falls through and the view is hidden.
                if (datas != null && datas.size() > pos && datas.get(pos) instanceof Section) {
                    holder.view.setVisibility(View.VISIBLE);
                    setSectionLatout(holder, (Section) datas.get(pos));
                    return;
                }
                break;
            //如果是类项目，设置项目
            case VIEW_TYPE_ITEM:
                if (datas != null && datas.size() > 0) {
                    holder.view.setVisibility(View.VISIBLE);
                    if (datas != null && datas.size() > pos) {
                        final T item = datas.get(pos);
                        // The click handler holds the position and item from bind time.
                        holder.view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener is read when the click happens, so one set after
                                // binding still gets the click.
                                itemClickListener.itemClicked(item, pos);
                            }
                        });
                        setItemLayout(holder, pos, item);
                        return;
                    }
                }
                //如果以上条件都不符合，resetView
                break;
            default:
                // For an unknown view type the method returns at once and leaves the view's
                // visibility as it was.
                return;
        }
        // Only cases that break out of the switch reach here. Their data did not fit, so the
        // recycled view is hidden rather than showing stale content.
        holder.view.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int pos) {
        return isSection(pos) ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public ItemClickListener getmItemClickListener() {
        return itemClickListener;
    }

    public void setmItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Generic Class to be reused between Sections and items in the Recycler view
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so that binding can change the visibility of the row and attach click listeners to
         * it.
         */
        protected View view;
        protected int viewType;

        public ViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;
            this.view = v;
        }
    }

    /************************************************************************实现拖动**************************************************************************************/

    public void setDatas(List<T> datas) {
        this.datas = datas;
    }
}
