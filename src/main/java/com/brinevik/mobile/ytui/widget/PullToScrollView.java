/*
 * A ScrollView that leaves horizontal swipes to its children and drives a collapsing header from
 * its scroll offset. Callers must set the head and title views before the first scroll, because
 * onScrollChanged throws otherwise. From then on each scroll keeps the title at the top of the
 * screen, switches a collapsed state with hysteresis, and reports through ScrollStateListener how
 * far the head is still open.
 */
package com.brinevik.mobile.ytui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 带可滑出头部和固定标题的ScrollView。
 * headView是一个可以滑出和滑入的头；title是固定显示在屏幕上的标题
 */
public class PullToScrollView extends ScrollView {

    // 插件状态监听
    private ScrollStateListener scrollStateListener;

    private View headView;     // 整个头部

    private View titleView;   //  标题（滑动显示导航栏）

    /**
     * Absolute movement summed since the last ACTION_DOWN, used to decide the direction of the
     * gesture.
     */
    private float totalDeltaY;
    private float totalDeltaX;
    private float lastX;
    private float lastY;

    /**
     * Only this constructor skips initView, so over-scroll effects keep their default here.
     */
    public PullToScrollView(Context context) {
        super(context);
    }

    public PullToScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PullToScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    // 该构造方法自API 21起可用
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PullToScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // 设置滑动到头或尾的时候，不会出现滑动的痕迹
        this.setOverScrollMode(OVER_SCROLL_NEVER);   // 消除边界阴影

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaY = 0f;
                totalDeltaX = 0f;
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = e.getX();
                float y = e.getY();

                float deltaX = Math.abs(x - lastX);
                float deltaY = Math.abs(y - lastY);
                totalDeltaX += deltaX;
                totalDeltaY += deltaY;
                lastX = x;
                lastY = y;

                // Example: moves of (5,2) and then (4,1) give totals of 9 and 3, so the ScrollView
                // does not intercept and the child receives the swipe.
                if (totalDeltaX > totalDeltaY) {  // 如果左右滑动则不由ScrollView拦截，交给子View处理
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }


    private boolean titlePinned = false;  // 标题是否已到达固定显示的位置
    private boolean headExpanded = true;  // header是否展开
    /**
     * Updated only when the percent reaches an end point, so it is the reference for the change
     * threshold below.
     */
    private float lastOpenPercent = 0.f; // 上次记录的展开百分比

    /**
     * 设置头部
     */
    public void setHeadView(View headView) {
        this.headView = headView;
    }


    /**
     * 状态监听器
     */
    public void setScrollStateListener(ScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    /**
     * 设置标题
     */
    public void setTitleView(View titleView) {
        this.titleView = titleView;

    }

    /**
     * 插件状态监听-供外部调用
     */
    public interface ScrollStateListener {

        void changed(boolean colored);

        void openPercent(float percent);
    }

    /**
     * @param l       滑动后 左边距
     * @param t       滑动后上边距
     * @param oldl    滑动前左边距
     * @param oldt    滑动前上边距
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        /*
         * headView: 可滑出的顶部
         * titleView: 固定的标题
         */
        super.onScrollChanged(l, t, oldl, oldt);

        if (titleView == null) {
            throw new IllegalStateException("titleView 不能为空");
        }
        if (headView == null) {
            throw new IllegalStateException("headView 不能为空");
        }
        // Translating by the scroll offset cancels the scroll, so the title stays in place on
        // screen.
        this.titleView.setTranslationY(t);  // 将标题随滚动平移，使其保持在屏幕顶部

        /*滑动到一定程度时改变标题样式*/
        if ((headView.getHeight() - t) < titleView.getHeight() * 1.2F) {
            titlePinned = true;  // 标题显示
            // The listener hears only transitions: collapsing reports false here and expanding
            // reports true below.
            if (headExpanded) {
                if (scrollStateListener != null) {
                    scrollStateListener.changed(!headExpanded);
                }

            }
            headExpanded = false;
        } else if (headView.getHeight() - t > titleView.getHeight() * 1.8F) {
            if (!headExpanded) {
                if (scrollStateListener != null) {
                    scrollStateListener.changed(!headExpanded);
                }

            }
            headExpanded = true;
        }

        /*通知监听器头部展开的比例*/
        if (scrollStateListener != null) {

            final float openPercent;  // 展开比例：1为完全展开，0为完全收起
            if (t <= headView.getHeight() - titleView.getHeight()) {

                // Example: with a 300 pixel head and a 50 pixel title, t of 125 gives 1 - 125/250
                // = 0.5; past 250 the percent is 0.
                openPercent = 1 - t * 1.0f / (headView.getHeight() - titleView.getHeight());

            } else if (t < 0) {
                openPercent = 1;
            } else {
                openPercent = 0;
            }

            float changePer = openPercent;  // 缓存这个值，以用于和上次记录的值比较
            // Near-end values are snapped to exactly 1 or 0, recorded and reported at once; the
            // check below then returns, so each end point is reported once per scroll event.
            if (Math.abs(1 - openPercent) < 0.001) {
                lastOpenPercent = openPercent;  // 到达端点时记录
                changePer = 1f;
                scrollStateListener.openPercent(changePer);
            } else if (Math.abs(openPercent) < 0.001) {
                changePer = 0f;
                lastOpenPercent = openPercent;
                scrollStateListener.openPercent(changePer);
            }
            // 与上次记录的值相差很小时不再通知
            if (Math.abs(lastOpenPercent - changePer) < 0.1) {
                return;
            }
            scrollStateListener.openPercent(changePer);
        }


    }


}
