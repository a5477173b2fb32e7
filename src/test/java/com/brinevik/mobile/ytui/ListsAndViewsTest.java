/*
 * Robolectric tests for the list, grid, banner and custom-drawing views. The banner tests advance
 * the main looper by set numbers of milliseconds so the timed scroll ticks run. The adapter tests
 * call the reorder, hide and status methods directly, then read back the data, the views and the
 * drag rules. The measure tests feed MeasureSpecs and compare the measured heights. The
 * JustifyTextView tests draw onto a Canvas that records each drawText call and where its text
 * ends. Listener callbacks go into the shared events list, which each test compares.
 */
package com.brinevik.mobile.ytui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinevik.mobile.ui.R;
import com.brinevik.mobile.ytui.adapter.BaseDragGVAdapter;
import com.brinevik.mobile.ytui.adapter.expandrecycle.ItemClickListener;
import com.brinevik.mobile.ytui.adapter.expandrecycle.Section;
import com.brinevik.mobile.ytui.adapter.expandrecycle.SectionedExpandableGridAdapter;
import com.brinevik.mobile.framework.utils.ScreenUtils;
import com.brinevik.mobile.ytui.utils.NormalImBarTopChange;
import com.brinevik.mobile.ytui.widget.JustifyTextView;
import com.brinevik.mobile.ytui.widget.NonScrollGridView;
import com.brinevik.mobile.ytui.widget.NonScrollListView;
import com.brinevik.mobile.ytui.widget.PullToScrollView;
import com.brinevik.mobile.ytui.widget.scrollbanner.BaseNoticeVo;
import com.brinevik.mobile.ytui.widget.scrollbanner.ScrollBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListsAndViewsTest {
    private Activity activity;
    /**
     * Holds Objects rather than Strings, because the callbacks here report notices, booleans and
     * floats.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Minimal notice whose getNoticeText value is what the banner displays.
     */
    static class Notice extends BaseNoticeVo {
        final String text;

        Notice(String text) {
            this.text = text;
        }

        @Override
        public String getNoticeText() {
            return text;
        }
    }

    @Test
    public void bannerScrollsThroughNoticesAndReportsClicks() {
        ScrollBanner<Notice> banner = new ScrollBanner<>(activity);
        Notice n1 = new Notice("n1");
        Notice n2 = new Notice("n2");
        // Before any scroll, the first notice is put in tv_banner2.
        banner.setList(Arrays.asList(n1, n2));
        TextView second = banner.findViewById(R.id.tv_banner2);
        TextView first = banner.findViewById(R.id.tv_banner1);
        assertEquals("n1", second.getText().toString());
        banner.setOnItemClickListener(vo -> events.add(vo));
        // One tick every 2000 ms. After 3500 ms of looper time, n2 rests in the first view at
        // translation 0 and the second view sits 100 higher.
        banner.startScroll(2000);
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals("n2", first.getText().toString());
        assertEquals(0f, first.getTranslationY(), 0.01f);
        assertEquals(-100f, second.getTranslationY(), 0.01f);
        // Clicking the view that now shows n2 reports that notice object to the listener.
        first.performClick();
        banner.stopScroll();
        // After stopScroll, another 2500 ms passes with no change to the text.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals("n2", first.getText().toString());
        assertEquals(Collections.singletonList(n2), events);
    }

    @Test
    public void bannerTakesANullNoticeAndAShorterListWhileScrolling() {
        ScrollBanner<Notice> banner = new ScrollBanner<>(activity);
        TextView first = banner.findViewById(R.id.tv_banner1);
        TextView second = banner.findViewById(R.id.tv_banner2);
        // A null entry in the list is taken without failing, and after 4500 ms the second view
        // shows n3.
        banner.setList(Arrays.asList(null, new Notice("n2"), new Notice("n3")));
        banner.startScroll(2000);
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        assertEquals("n3", second.getText().toString());
        // three notices shown, then a list of two: the next tick starts it over
        banner.setList(Arrays.asList(new Notice("n4"), new Notice("n5")));
        // The tick after the switch to the shorter list puts its first notice, n4, in the first
        // view.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        banner.stopScroll();
        assertEquals("n4", first.getText().toString());
    }

    @Test
    public void bannerStartedAgainRunsOneLoop() {
        ScrollBanner<Notice> banner = new ScrollBanner<>(activity);
        TextView second = banner.findViewById(R.id.tv_banner2);
        banner.setList(Arrays.asList(new Notice("n1"), new Notice("n2"), new Notice("n3")));
        banner.startScroll(2000);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // started again, as on a resume: the next ticks come 2000 ms after this start
        banner.startScroll(2000);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // At 2500 ms no text has changed yet, so the tick the first start had due at 2000 did not
        // run.
        assertEquals("n1", second.getText().toString());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        banner.stopScroll();
        assertEquals("n3", second.getText().toString());
    }

    /**
     * Grid adapter whose item views are bare TextViews; the listener passed to the base class does
     * nothing.
     */
    static class GridAdapter extends BaseDragGVAdapter<String> {
        GridAdapter(Activity activity, List<String> datas) {
            super(activity, datas, newDatas -> { });
        }

        @Override
        protected View getItemView(int position, String s, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText(s);
            return view;
        }
    }

    @Test
    public void dragAdapterReordersHidesAndLocksDefaultMenus() {
        GridAdapter adapter = new GridAdapter(activity, new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e")));
        // Moving index 1 to 3 takes "b" out and reinserts it at 3, shifting c and d left: a, c, d,
        // b, e.
        adapter.reorderItems(1, 3);
        assertEquals(Arrays.asList("a", "c", "d", "b", "e"), adapter.getDatas());
        // Moving the last item to index 0 pushes every other item right by one.
        adapter.reorderItems(4, 0);
        assertEquals(Arrays.asList("e", "a", "c", "d", "b"), adapter.getDatas());

        // The hidden position keeps its slot but its view is INVISIBLE, while the other positions
        // stay VISIBLE.
        adapter.setHideItem(2);
        FrameLayout parent = new FrameLayout(activity);
        assertEquals(View.INVISIBLE, adapter.getView(2, null, parent).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).getVisibility());

        // In status 2, position 3 may not be dragged but position 4 may; back in status 0,
        // position 3 may be dragged again.
        adapter.setStatus(2);
        assertFalse(adapter.canDragItems(3));
        assertTrue(adapter.canDragItems(4));
        adapter.setStatus(0);
        assertTrue(adapter.canDragItems(3));
        // removeItem drops one entry, taking the count from five to four.
        adapter.removeItem(0);
        assertEquals(4, adapter.getCount());
    }

    /**
     * Binds items and section headers to bare TextViews; a header shows "- " when expanded or "+ "
     * when collapsed, followed by its name.
     */
    static class SectionAdapter extends SectionedExpandableGridAdapter<Object, SectionedExpandableGridAdapter.ViewHolder> {
        SectionAdapter(Activity activity, ArrayList<Object> datas, GridLayoutManager manager) {
            super(activity, datas, manager);
        }

        @Override
        public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new TextView(parent.getContext()), viewType);
        }

        @Override
        public void setItemLayout(ViewHolder holder, int pos, Object item) {
            ((TextView) holder.itemView).setText(String.valueOf(item));
        }

        @Override
        public void setSectionLatout(ViewHolder holder, Section section) {
            ((TextView) holder.itemView).setText((section.isExpanded ? "- " : "+ ") + section.getName());
        }
    }

    @Test
    public void sectionedGridSpansSectionsAndExpandsOnDataChange() {
        RecyclerView recycler = new RecyclerView(activity);
        // Three spans per row; the same manager goes to the adapter, and the span sizes are read
        // back from it.
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        recycler.setLayoutManager(manager);
        Section food = new Section("food");
        ArrayList<Object> collapsed = new ArrayList<>(Arrays.asList(food, new Section("drink")));
        SectionAdapter adapter = new SectionAdapter(activity, collapsed, manager);
        adapter.setmItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void itemClicked(Object childrenItem, int position) {
                events.add(childrenItem + "@" + position);
            }

            @Override
            public void itemClicked(Section section) {
            }
        });
        recycler.setAdapter(adapter);
        // Two collapsed sections give two rows, one for each header.
        assertEquals(2, adapter.getItemCount());

        // expanding "food" shows its items under the header, one span each
        food.isExpanded = true;
        // The new list places the items after their header; a header spans all 3 columns and an
        // item spans 1.
        adapter.changeDatasList(new ArrayList<>(Arrays.asList(food, "rice", "noodle", new Section("drink"))));
        assertEquals(3, manager.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, manager.getSpanSizeLookup().getSpanSize(1));
        assertEquals(SectionedExpandableGridAdapter.VIEW_TYPE_SECTION, adapter.getItemViewType(0));
        assertEquals(SectionedExpandableGridAdapter.VIEW_TYPE_ITEM, adapter.getItemViewType(2));

        // The ViewHolders are created and bound by hand, since the RecyclerView is never laid out
        // here.
        SectionedExpandableGridAdapter.ViewHolder header = adapter.onCreateViewHolder(recycler, adapter.getItemViewType(0));
        adapter.onBindViewHolder(header, 0);
        assertEquals("- food", ((TextView) header.itemView).getText().toString());
        SectionedExpandableGridAdapter.ViewHolder item = adapter.onCreateViewHolder(recycler, adapter.getItemViewType(2));
        adapter.onBindViewHolder(item, 2);
        // Clicking the bound item reports the item and its adapter position, "noodle" at 2.
        item.itemView.performClick();
        assertEquals(Collections.singletonList("noodle@2"), events);

        // collapsing it again leaves the headers only
        food.isExpanded = false;
        // Going back to the headers-only list gives two rows again.
        adapter.changeDatasList(collapsed);
        assertEquals(2, adapter.getItemCount());
        // In DEL_EDIT status, position 1 cannot be dragged.
        adapter.setStatus(SectionedExpandableGridAdapter.DEL_EDIT);
        assertFalse(adapter.canDragItems(1));
    }

    @Test
    public void nonScrollListMeasuresAllRows() {
        NonScrollListView list = new NonScrollListView(activity);
        // Twenty rows, each using the one-line platform list item layout.
        String[] rows = new String[20];
        Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // The width is exactly 300 and the height is capped AT_MOST 100; a measured height above
        // 100 shows the view sized itself to fit every row despite the cap.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertTrue(list.getMeasuredHeight() > 100);

        NonScrollGridView grid = new NonScrollGridView(activity);
        // Two columns give ten rows of the same items, measured with the same cap.
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertTrue(grid.getMeasuredHeight() > 100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void justifyTextViewSpreadsWrappedLinesToTheRightEdge() {
        JustifyTextView view = new JustifyTextView(activity, null);
        view.setTextSize(20);
        // Fifty-two letters at text size 20 don't fit on one 200-pixel line, so the text wraps.
        view.setText("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz");
        List<String> texts = new ArrayList<>();
        List<Float> ends = new ArrayList<>();
        drawAt200(view, texts, ends);
        int lines = view.getLayout().getLineCount();
        assertTrue(lines > 1);

        // a wrapped line is drawn a letter at a time, its last letter ending at the right edge
        int firstLine = view.getLayout().getLineEnd(0);
        // The first drawn text is the single letter "a"; the text at index firstLine - 1, the last
        // letter of line one, ends within 1 pixel of 200.
        assertEquals("a", texts.get(0));
        assertEquals(200f, ends.get(firstLine - 1), 1f);
        // the last line is drawn as it is, from the left
        String last = texts.get(texts.size() - 1);
        // The last recorded text is the whole last line, from getLineStart to the end of the text.
        assertEquals(view.getText().toString().substring(view.getLayout().getLineStart(lines - 1)), last);
        assertTrue(ends.get(ends.size() - 1) < 200f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void justifyTextViewDrawsLeadingBlanksAndStillReachesTheRightEdge() {
        // Tried once with two ASCII spaces and once with two ideographic spaces (U+3000).
        for (String blanks : new String[]{"  ", "\u3000\u3000"}) {
            JustifyTextView view = new JustifyTextView(activity, null);
            view.setTextSize(20);
            // W is a wide letter, so the line wraps.
            view.setText(blanks + "aWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
            List<String> texts = new ArrayList<>();
            List<Float> ends = new ArrayList<>();
            drawAt200(view, texts, ends);
            // the blanks as they are, then every letter of the line, the last at the right edge
            int firstLine = view.getLayout().getLineEnd(0);
            assertEquals(blanks, texts.get(0));
            assertEquals("a", texts.get(1));
            // The blanks take one recorded text, so the line's letters sit at indices 1 through
            // firstLine - blanks.length(), and that last letter must end at 200.
            assertEquals(200f, ends.get(firstLine - blanks.length()), 1f);
        }
    }

    /** Lays the view out 200 wide and draws it, noting each text drawn and where it ends. */
    private static void drawAt200(JustifyTextView view, List<String> texts, List<Float> ends) {
        // Exactly 200 wide with no height limit, so the height is whatever the wrapped text needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 200, view.getMeasuredHeight());
        // Only the drawText(String, x, y, Paint) overload is recorded, and super is not called, so
        // nothing is painted. Each end is x plus the paint's measured width of that text.
        view.draw(new Canvas(Bitmap.createBitmap(200, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                ends.add(x + paint.measureText(text));
            }
        });
    }

    /** Delivers a scroll offset the way ScrollView does after a scroll. */
    static class ScrollProbe extends PullToScrollView {
        ScrollProbe(Activity activity) {
            super(activity, null);
        }

        void scrolledTo(int t) {
            // Passes t as the new top offset and the current scroll position as the old one.
            onScrollChanged(0, t, 0, getScrollY());
        }
    }

    @Test
    public void pullToScrollViewReportsOpenPercentAndCollapse() {
        // The head is 300 high and the title 50, leaving a range of 250 between them.
        ScrollProbe scroll = new ScrollProbe(activity);
        View head = new View(activity);
        head.layout(0, 0, 300, 300);
        View title = new View(activity);
        title.layout(0, 0, 300, 50);
        scroll.setHeadView(head);
        scroll.setTitleView(title);
        scroll.setScrollStateListener(new PullToScrollView.ScrollStateListener() {
            @Override
            public void changed(boolean colored) {
                events.add(colored);
            }

            @Override
            public void openPercent(float percent) {
                events.add(percent);
            }
        });
        // Scrolling to 125 of that 250 gives openPercent 0.5 with no changed call, and the title
        // is translated down by the same 125.
        scroll.scrolledTo(125);
        assertEquals(Collections.singletonList(0.5f), events);
        assertEquals(125f, title.getTranslationY(), 0.01f);
        events.clear();
        // Scrolling past 250, to 280, calls changed(false) first and then openPercent 0.
        scroll.scrolledTo(280);
        assertEquals(Arrays.asList(false, 0f), events);
    }

    @Test
    public void topBarGrowsByTheStatusBar() {
        int status = ScreenUtils.getStatusHeight(activity);
        // The status bar height must be above zero, or the growth checked below could not be seen.
        assertTrue(status > 0);
        View bar = new View(activity);
        bar.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        bar.setPadding(0, 5, 0, 0);
        // The height and the top padding both grow by the status bar height, so 100 and 5 become
        // 100 + status and 5 + status.
        NormalImBarTopChange.changNormalTopView(activity, bar);
        assertEquals(100 + status, bar.getLayoutParams().height);
        assertEquals(5 + status, bar.getPaddingTop());
    }
}
