/*
 * Banner carousel: a RelativeLayout holding a ViewPager, with a row of indicator dots drawn over
 * its bottom edge. setData installs the page views and their BannerItems, then buildIndicators
 * lays out one Dot per page plus a larger active Dot. It centers the row using the width and
 * height fields, so those must be set before setData. PageChangeListener moves the active Dot as
 * pages change. Auto-play uses a Timer whose task posts message 0 to a Handler created in
 * onAttachedToWindow, and that handler advances the pager on the UI thread. Detaching stops the
 * timer. A tap on a page opens a screen chosen by the BannerItem type.
 */
package com.galrovia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.galrovia.main.ActivityTopicActivity;
import com.galrovia.main.AdDetailActivity;
import com.galrovia.main.ArticleDetailActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.umeng.analytics.MobclickAgent;
import unnamed.AppContext;
import unnamed.BannerItem;
import unnamed.DataStore;
import android.support.v4.view.PagerAdapter;

public class Carousel extends RelativeLayout {
    public enum DotStyle { Fill, Stroke };
    
    public enum IndicatorType { Dot, Line };
    
    public enum TransitionMode { Mode1, Mode2 };
    
    /**
     * Base class for the indicator shapes, holding their paint and vertical position. The default
     * setPosition does nothing, and subclasses decide what moving means.
     */
    public abstract class ProcessShape extends View {
        protected Paint paint;//形状用的画笔
        protected float cy;//形状的y坐标
        
        public ProcessShape(Context context) {
            super(context);
        }
        /**
         * 设置基本形状的位移动画，本质是对形状的x轴坐标的直接修改
         * @param x
         */
        public void setPosition(float x){
            
        }
    }
    
    /**
     * Serves the given views as pages in list order. bannerItems is indexed by the same position,
     * so it must be in the same order and at least as long as pageViews.
     */
    public class CarouselAdapter extends PagerAdapter {
        private List<View> pageViews;
        private ArrayList<BannerItem> bannerItems;
        public CarouselAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }
        
        public void setBannerItems(ArrayList<BannerItem> items){
            bannerItems = items;
        }

        @Override
        public int getCount() {
            return this.pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // The same view object is added to the container and returned, so the identity check
            // in isViewFromObject matches it.
            View v = this.pageViews.get(position);
            //必须要强制转换,才能使用里面的addView()方法
            ((ViewGroup) container).addView(v);
            v.setOnClickListener(new OnClickListener(){

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The analytics event name depends on showPlace, which must be set before a
                    // tap.
                    if(showPlace.equals("activity")){
                        MobclickAgent.onEvent(context, "ActCard_ClickSlide");
                    }else if(showPlace.equals("home")){
                        MobclickAgent.onEvent(context, "Homepage_ClickSlide");
                    }
                    
                    BannerItem item = bannerItems.get(position);
                    // Types are compared as strings. Type "0" does nothing, "1" opens the target
                    // id as a URL, "2" opens a topic, "3" and "5" open an article, and "4" opens
                    // an ad page. Types "2", "3" and "5" parse targetId with Integer.valueOf,
                    // which throws for non-numeric ids.
                    if(item.getType().equals("0")){
                        //类型0不跳转
                    }else if(item.getType().equals("1")){//打开链接
                        AppContext.getInstance().openUrl(item.getTargetId());
                    }else if(item.getType().equals("2")){//文章专题
                        Intent intent = new Intent();
                        intent.putExtra("data_id", Integer.valueOf(item.getTargetId()));
                        intent.putExtra("topic_title", item.getTitle());
                        intent.setClass(AppContext.getInstance().getContext(), ActivityTopicActivity.class);
                        AppContext.getInstance().getContext().startActivity(intent);
                    }else if(item.getType().equals("3") || item.getType().equals("5")){//文章
                        // The article screen receives its id and title through DataStore keys, not
                        // Intent extras, so these puts must happen before openActivity.
                        DataStore.getInstance().put("articleDetailArticleId", Integer.valueOf(item.getTargetId()));
                        DataStore.getInstance().put("articleDetailArticleTitle", item.getTitle());
                        AppContext.getInstance().openActivity(ArticleDetailActivity.class, item.getUrl(), null);
                    }else if(item.getType().equals("4")){//广告链接
                        Intent intent = new Intent();
                        intent.setClass(context, AdDetailActivity.class);
                        intent.putExtra("url", item.getUrl());
                        intent.putExtra("adTitle", bannerItems.get(position).getTitle());
                        context.startActivity(intent);
                    }
                }
                
            });
            return this.pageViews.get(position);
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            // Removes the page view from the pager when it leaves the adapter's range.
            if(null!=object && object instanceof View){
                View v = (View)object;
                ((ViewPager) view).removeView(v);
            }
        }
    }
    
    /**
     * One indicator circle. cx and cy are canvas coordinates. setR changes the radius without
     * redrawing, so callers call invalidate themselves.
     */
    public class Dot extends ProcessShape {
        private float cx;
        private float radius;
        

        public Dot(Context context, float cx, float cy, float radius, Paint p) {
            super(context);
            this.cx = cx;
            this.cy = cy;
            this.radius = radius;
            paint = p;
        }

        public void setR(float dotRadius) {
            this.radius = dotRadius;
        }

        @Override
        public void setPosition(float x) {
            cx = x;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
    
    /**
     * setPosition moves only endX, so the line stretches from startX to the given x.
     */
    public class Line extends ProcessShape {
        private float startX;
        private float endX;
        
        protected Line(){
            super(null);
        }
        
        @Override
        public void setPosition(float value) {
            endX = value;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawLine(startX, cy, endX, cy, paint);
        }
    }

    /**
     * Moves the active indicator as the pager scrolls or selects. spacing is the dot spacing
     * captured in buildIndicators.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        private Dot[] dots;
        private ProcessShape indicator;
        private float spacing;
        private int lastPosition = 0;

        public PageChangeListener(Dot[] dots, ProcessShape indicator, float spacing) {
            this.dots = dots;
            this.indicator = indicator;
            this.spacing = spacing;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d("Carousel", "onPageScrolled");
            if (indicator != null) {
                // Offset of the indicator from the first dot. For example, spacing 20, position 1
                // and positionOffset 0.5 give x = 30.
                float x = spacing * (position + positionOffset);

                if (indicator instanceof Dot && transitionMode == TransitionMode.Mode2) {
                    int t;

                    // positionOffset 0 means the scroll has settled on a page. The neighbour on
                    // the side of lastPosition and the new page both get the normal dot radius
                    // back.
                    if (positionOffset == 0 && dotStyle == DotStyle.Fill) {
                        // when page changed, reset dot radius
                        if (lastPosition < position) {
                            t = position - 1;
                        } else {
                            t = position + 1;
                        }

                        dots[t].setR(dotRadius);
                        dots[position].setR(dotRadius);

                        dots[t].invalidate();
                        dots[position].invalidate();
                    }

                    indicator.setPosition(dotStartX + x);
                } else if (indicator instanceof Line) {
                    indicator.setPosition(lineStartX + x);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("Carousel", "onPageSelected");

            // Mode1 animation runs only when autoPlay is on and the indicator type is Dot.
            if (autoPlay) {
                if (indicatorType == IndicatorType.Dot) {
                    if (transitionMode == TransitionMode.Mode1) {
                        TranslateAnimation a;
                        int t;

                        if (lastPosition < position) {
                            // A 100 ms slide of one spacing, right when moving forward and left
                            // when moving back. fillAfter holds the shifted position until the
                            // listener sets the real coordinate.
                            a = new TranslateAnimation(0, spacing, 0, 0);
                            t = position - 1;
                        } else {
                            a = new TranslateAnimation(0, -spacing, 0, 0);
                            t = position + 1;
                        }

                        lastPosition = position;

                        a.setDuration(100);
                        a.setFillAfter(true);
                        indicator.startAnimation(a);

                        // The listener's target is the absolute x of the selected dot, for example
                        // dotStartX + 2 * spacing for page 2.
                        a.setAnimationListener(new DotAnimationListener((Dot) indicator, dotStartX + position * spacing, dots[t]));
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("Carousel", "onPageScrollStateChanged");
        }

    }

    public class DotAnimationListener implements Animation.AnimationListener {
        private Dot dot;
        private float targetX;
        private Dot activeDot;

        public DotAnimationListener(Dot dot, float tx, Dot ad) {
            this.dot = dot;
            this.targetX = tx;
            this.activeDot = ad;
        }

        /**
         * Writes the final x into the Dot and clears the animation, so the translation is not
         * added on top of the new cx.
         */
        public void onAnimationEnd(Animation animation) {
            dot.setPosition(targetX);
            dot.clearAnimation();
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            activeDot.setR(dotRadius);
            activeDot.invalidate();
        }
    }

    private Context context;
    private int width;
    private int height;
    private float dotRadius = 10;//空心圆的半径，也是小点点的大小（对于实心圆而言）
    private float smallDotRadius = 10;//实心圆的半径，也是大点点的大小（目前就一个实心大点点）
    private float dotGap = 4;//这个没用上
    private float strokeWidth = 0;//像是画笔的宽度（对于空心小点点而言）
    /**
     * The constructors overwrite this, and buildIndicators may shrink it so all dots fit the
     * width.
     */
    private float dotSpacing = 20;//点点之间间隔，会在每次点点发生变化的时候重新赋值
    private float dotStartX;
    private float lineStartX;
    private float bottomMargin = 100;//距离view底部的距离
    private float dotY;//点点的y坐标，初始化设值，之后所有点点的y坐标都用这个值
    private int activeColor = Color.parseColor("#16cfd0");
    private int inactiveColor = Color.parseColor("#ffffff");
    private boolean autoPlay = true;//是否允许自动轮播
    private int autoPlayDelay = 4000;//滚动间隔时间
    /**
     * A SlowScroller is installed only when this is nonzero.
     */
    private int scrollDuration;//切换pager的过渡时间，类似于动画时间
    private CarouselAdapter adapter;
    private ViewPager viewPager;
    private DotStyle dotStyle = DotStyle.Fill;//点点的样式，空心还是实心
    private IndicatorType indicatorType = IndicatorType.Dot;//点点的类型，点还是线
    private TransitionMode transitionMode = TransitionMode.Mode1;
    private PageChangeListener pageListener;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private Dot[] dots;
    private ProcessShape indicator;
    @SuppressLint("HandlerLeak")
    private Handler handler = null;
    private String showPlace;
    
    public void setShowPlace(String showPlace){
        this.showPlace = showPlace;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks every parent not to intercept this touch stream, so horizontal swipes reach the
        // pager even inside a scrolling parent.
        getParent().requestDisallowInterceptTouchEvent(true); 
        return super.dispatchTouchEvent(event); 
    }
    
    /**
     * 构造方法
     * @param context
     */
    public Carousel(Context context,int width,int height) {
        super(context);
        this.context=context;
        this.width=width;
        this.height=height;
        viewPager = new ViewPager(context);
        dotRadius = AppContext.dpToPx(context, 3);
        smallDotRadius = AppContext.dpToPx(context, 4);
        dotSpacing = AppContext.dpToPx(context, 20);
        bottomMargin = AppContext.dpToPx(context, 10);
        this.addView(viewPager, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    }
    
    /**
     * 构造方法，自定义P.xml文件构建类时，所需的构造方法实现
     * @param context
     */
    public Carousel(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        dotRadius = AppContext.dpToPx(context, 3);
        smallDotRadius = AppContext.dpToPx(context, 3);
        dotSpacing = AppContext.dpToPx(context, 12);
        bottomMargin = AppContext.dpToPx(context, 10);
        viewPager = new ViewPager(context);
        this.addView(viewPager, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    }
    
    /**
     * 设置宽，高
     * @param width
     * @param height
     */
    public void setWidthAndHeight(int width, int height){
        this.width = width;
        this.height = height;
    }
    
    /**
     * 填充view pager
     * @param pageViews
     */
    public void setData(ArrayList<View> pageViews, ArrayList<BannerItem> bannerItems) {//第一个为banner视图列表，第二个是banner对应的数据列表
        // The adapter is attached before its banner items are set. Taps read bannerItems only
        // later, so this order is enough.
        adapter = new CarouselAdapter(pageViews);
        viewPager.setAdapter(adapter);
        adapter.setBannerItems(bannerItems);
        
        buildIndicators(pageViews.size());
    }
    
    /**
     * 启动自动轮播
     */
    private void startAutoScroll() {
        // Both the timer and the task are created lazily. A cancelled Timer cannot be scheduled
        // again, so stopAutoScroll nulls them and this method makes fresh ones.
        if(timer == null)
            timer = new Timer();
 
        if(timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer's thread, so it only posts message 0, and
                    // the handler then changes the page on the UI thread.
                    handler.obtainMessage(0).sendToTarget();
                }
            };
        }
 
        if(timer!= null && timerTask != null) {
            // The first advance comes one full delay after start, then one comes every delay, 4000
            // ms by default.
            timer.scheduleAtFixedRate(timerTask, autoPlayDelay, autoPlayDelay);
        }
    }
    
    /**
     * 停止自动轮播
     */
    private void stopAutoScroll() {
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
    

    @SuppressLint("HandlerLeak")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Created here, on the UI thread, so the Handler is bound to the main looper. The timer
        // started below posts to it, so it must exist first.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (viewPager==null) {
                    return;
                }
                if(msg.what == 0) {
                    if(viewPager!=null && adapter!=null && adapter.getCount()>0){
                        // Advances one page and wraps at the end. For example, with 3 pages and
                        // current item 2, i = 3 >= 3, so the pager goes back to page 0.
                        int i = viewPager.getCurrentItem()+1;
                        if (i>=adapter.getCount()) {
                            viewPager.setCurrentItem(0);
                        }else {
                            viewPager.setCurrentItem(i);
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };

        if(autoPlayDelay!=0) {
            startAutoScroll();
        }
        if(scrollDuration!=0) {
            Field mScroller = null;
            try {
                // 通过反射替换ViewPager内部的Scroller以改变切换时长
                mScroller = ViewPager.class.getDeclaredField("m");
                mScroller.setAccessible(true);
                SlowScroller scroller = new SlowScroller(context, new AccelerateInterpolator());
                mScroller.set(viewPager, scroller);
                scroller.setDuration(scrollDuration);
            } catch (NoSuchFieldException e) {
            }
            catch (IllegalArgumentException e) {
            }
            catch (IllegalAccessException e) {
            }
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here ends the timer thread's posts to the handler once the view is off screen.
        // The next attach starts a new timer.
        stopAutoScroll();
    }

    public void buildIndicators(int cnt) {
        // With autoPlay off, no indicators are built and no page listener is set.
        if(autoPlay==false) return;
        // Removes the views from an earlier call, so calling setData again does not stack
        // indicator rows.
        if(indicator!=null){
            this.removeView(indicator);
        }
        if(dots!=null && dots.length>0){
            for(int i=0;i<dots.length;i++){
                this.removeView(dots[i]);
            }
        }
        invalidate();

        if (cnt>0) {
            // Shrinks spacing so the row fits the width. For example, width 80 with 5 dots at 20
            // needs 100, so spacing becomes 80 / 5 = 16 using integer division.
            if ((cnt * dotSpacing) > width) {
                dotSpacing = width / cnt;
            }
            
            float maxDotRadius;
            if(dotRadius > smallDotRadius) {
                maxDotRadius = dotRadius;
            } else {
                maxDotRadius = smallDotRadius;
            }

            // If the larger dot's diameter exceeds the spacing, both radii are scaled by the same
            // factor. For example, radius 10 with spacing 16 gives max 20, and the radius becomes
            // 10 / 20 * 16 = 8.
            if(maxDotRadius * 2 > dotSpacing) {
                float max = maxDotRadius * 2;
                dotRadius = dotRadius / max * dotSpacing;
                smallDotRadius = smallDotRadius / max * dotSpacing;
            }
            
            Paint p1 = new Paint();
            p1.setColor(inactiveColor);//放置没有被点击的Dot
            
            if(dotStyle == DotStyle.Stroke) {
                p1.setStyle(Paint.Style.STROKE);
                p1.setStrokeWidth(strokeWidth);
            } else if(dotStyle == DotStyle.Fill) {
                p1.setStyle(Paint.Style.FILL);
            }
            
            Paint p2 = new Paint();
            p2.setColor(activeColor);
            p2.setStyle(Paint.Style.FILL);
            
            dots = new Dot[cnt];
            
            // The row sits bottomMargin above the bottom edge, measured to the center of the
            // larger dot, so the biggest circle stays in view.
            dotY = height-bottomMargin-(dotRadius>smallDotRadius?dotRadius:smallDotRadius);//底部最大dot的height的距离
            // Centers the row on width / 2. For width 100, spacing 20 and 4 dots, dotStartX = 50 -
            // 40 + 10 = 20, giving dots at 20, 40, 60 and 80. For 3 dots, dotStartX = 50 - 20 =
            // 30, giving dots at 30, 50 and 70.
            if(cnt % 2 == 0) {
                dotStartX = width / 2.0F - cnt / 2 * dotSpacing + dotSpacing / 2;//偶数
                for(int i=0;i<cnt;i++) {
                    dots[i] = new Dot(context, dotStartX + i * dotSpacing, dotY, dotRadius, p1);
                    this.addView(dots[i]);
                }
            } else {
                dotStartX = width / 2.0F - cnt / 2 * dotSpacing;//奇数
                for(int i=0;i<cnt;i++) {
                    dots[i] = new Dot(context, dotStartX + i * dotSpacing, dotY, dotRadius, p1);
                    this.addView(dots[i]);
                }
            }
            
            
            // The active dot is added after the inactive ones so it draws on top. It starts over
            // the first dot in the active color.
            indicator = new Dot(context, dotStartX, dotY, smallDotRadius, p2);
            this.addView(indicator);
            
            // A new listener replaces the old one, so it always holds the current dots, indicator
            // and spacing.
            pageListener = new PageChangeListener(dots, indicator, dotSpacing);
            viewPager.setOnPageChangeListener(pageListener);
        }
    }
    /**
     * Scroller that ignores any duration passed to startScroll and uses its own, 1500 ms by
     * default or the value given to setDuration.
     */
    public class SlowScroller extends Scroller{
        private int duration = 1500;
 
        public SlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
        
        @Override 
        public void startScroll(int startX, int startY, int dx, int dy, int duration) { 
                    super.startScroll(startX, startY, dx, dy, this.duration); 
         } 
        
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        public void setDuration(int duration){
            this.duration = duration;
        }
    }
    
}
