/*
 * Cycles a list of notices through two stacked text views, sliding one up out of sight while the
 * other slides in, on a timer run by a Handler. setList stores the list and pre-fills the second
 * view with the first notice. startScroll posts scrollTask, which fills whichever view is about to
 * enter, animates both views and reposts itself while the list is non-empty; stopScroll removes
 * it. A click on either view passes the notice tagged on that view to the item listener.
 */
package com.brinevik.mobile.ytui.widget.scrollbanner;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.ui.R;

import java.util.List;

/**
 * ScrollBanner
 * <p>
 * 滚动轮播组件
 */
public class ScrollBanner<T extends BaseNoticeVo> extends LinearLayout {

  private List<T> notices;
  /**
   * Delay in ms between ticks; startScroll overwrites it.
   */
  private int scrollInterval = 3000;

  //记录索引
  private int noticeIndex = 0;

  //位移距离：默认100
  private int scrollDistance = 100;

  /**
   * Chooses which view receives the next notice; it flips every tick, and true means bannerText2
   * slides in.
   */
  private boolean showSecondView;

  private TextView bannerText1, bannerText2;

  /**
   * Start and end translationY values for the two views on the current tick.
   */
  private int startY1,endY1,startY2,endY2;

  private Handler handler;
  private Runnable scrollTask;

  public ScrollBanner(Context context) {
    this(context, null);
  }

  public ScrollBanner(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScrollBanner(final Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    View view = LayoutInflater.from(context).inflate(R.layout.view_scroll_banner,this);
    bannerText1 = (TextView) view.findViewById(R.id.tv_banner1);
    bannerText2 = (TextView) view.findViewById(R.id.tv_banner2);
    bannerText1.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag is set together with the text, so a click reports the notice currently shown in
        // that view; views with no tag yet are ignored.
        if (itemClickListener != null && v.getTag() !=null && v.getTag() instanceof BaseNoticeVo) {
          itemClickListener.onitemClick((BaseNoticeVo)v.getTag());
        }
      }
    });

    bannerText2.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (itemClickListener != null && v.getTag() !=null && v.getTag() instanceof BaseNoticeVo) {
          itemClickListener.onitemClick((BaseNoticeVo)v.getTag());
        }
      }
    });
    handler = new Handler();
    scrollTask = new Runnable() {
      public void run() {
        // On a null or empty list the task does not repost itself, so scrolling stays stopped
        // until startScroll is called again.
        if (notices!=null && notices.size()>0) {
          showSecondView = !showSecondView; //采用取反方法显示奇偶次
          // Wraps back to the first notice after the last one has been shown, or when a shorter
          // list has been set since.
          if (noticeIndex >= notices.size()){
            noticeIndex = 0;
          }
          if (showSecondView){
            // The index is read and then advanced. With three notices, the ticks show indices 0,
            // 1, 2, 0… in bannerText2, bannerText1, bannerText2, bannerText1.
            T news2Vo = notices.get(noticeIndex++);
            bannerText2.setText(news2Vo == null ? null : news2Vo.getNoticeText());
            bannerText2.setTag(news2Vo);
          }else{
            T news1Vo = notices.get(noticeIndex++);
            bannerText1.setText(news1Vo == null ? null : news1Vo.getNoticeText());
            bannerText1.setTag(news1Vo);
          }

          // When bannerText2 enters, bannerText1 moves from 0 to -100 and bannerText2 from 100 to
          // 0. The next tick swaps the roles, so the outgoing view always leaves upward.
          startY1 = showSecondView ? 0:scrollDistance;
          endY1 = showSecondView ? -scrollDistance :0;
          ObjectAnimator.ofFloat(bannerText1,"translationY",startY1,endY1)
                  .setDuration(1000)
                  .start();

          startY2 = showSecondView ? scrollDistance :0;
          endY2 = showSecondView ? 0:-scrollDistance;
          ObjectAnimator.ofFloat(bannerText2,"translationY",startY2,endY2)
                  .setDuration(1000)
                  .start();

          // Reposting at the end keeps the loop alive; removing the pending post is the only way
          // to stop it.
          handler.postDelayed(this, scrollInterval);
        }
      }
    };
  }

  public List<T> getList() {
    return notices;
  }

  /**
   * 设置显示内容
   */
  public void setList(List<T> notices) {
    this.notices = notices;
    //第一次添加，先设置第二个TextView
    if (notices != null && notices.size() > 0 && bannerText2!=null) {
      // If the first notice or its text is null, the pre-fill is skipped.
      if (notices.get(0) == null || notices.get(0).getNoticeText() == null) {
        return;
      }
      // The first tick also puts notice 0 into bannerText2, so this pre-fill only gives the view
      // text before scrolling starts.
      bannerText2.setText(notices.get(0).getNoticeText());
      bannerText2.setTag(notices.get(0));
    }
  }

  /**
   * A raw type, so the listener receives each notice as a BaseNoticeVo.
   */
  private IScrollOnItemClickListene itemClickListener;

  public interface IScrollOnItemClickListene<T extends BaseNoticeVo> {
    void onitemClick(T vo);
  }

  public void setOnItemClickListener(IScrollOnItemClickListene onItemClickListener) {
    this.itemClickListener = onItemClickListener;
  }

  /**
   * 设置显示内容颜色
   */
  public void setScrollViewTextColor(int color) {
    try {
      if (bannerText1 != null) {
        bannerText1.setTextColor(color);
      }
      if (bannerText2 != null) {
        bannerText2.setTextColor(color);
      }
    } catch (Exception e) {
      Logs.e("Exception", e.getMessage(), e);
    }
  }

  /**
   * 设置显示内容大小
   */
  public void setScrollViewTextSize(float size) {
    try {
      if (bannerText1 != null) {
        bannerText1.setTextSize(size);
      }
      if (bannerText2 != null) {
        bannerText2.setTextSize(size);
      }
    } catch (Exception e) {
      Logs.e("Exception", e.getMessage(), e);
    }
  }

  /**
   * 启动滚动，默认3000ms一次
   */
  public void startScroll() {
    startScroll(3000);
  }

  /**
   * 启动滚动需要先设置滚动列表
   * interval:滚动间隔(单位ms)
   */
  public void startScroll(int interval) {
    scrollInterval = interval;
    // A running loop is dropped first, so only one loop runs.
    handler.removeCallbacks(scrollTask);
    // The first tick runs as soon as the handler processes this post, not after one interval.
    handler.post(scrollTask);
  }

  /**
   * 停止滚动
   */
  public void stopScroll() {
    // This only removes the pending tick; slide animations already started run to their end.
    handler.removeCallbacks(scrollTask);
  }


}
