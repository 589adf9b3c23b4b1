/*
 * Tab button that shows a centered icon in a normal or a selected image and tells a SwitchListener
 * when it changes state. The icon is added only by init, so nothing appears or responds to taps
 * until init is called. A tap selects the tab only when it is not already selected and then calls
 * onSelected. showNormal resets the tab and calls onReset, while setSelected marks it selected
 * without notifying the listener.
 */
package com.galrovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ImageTabButton extends RelativeLayout {
    public interface SwitchListener{
        void onSelected();
        void onReset();
    }
    
    private ImageView icon;
    private int selectedResId;
    private int normalResId;
    private SwitchListener switchListener;
    private boolean selected;
    
    public ImageTabButton(Context context) {
        super(context);
        icon = new ImageView(context);
    }
    
    public ImageTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
    }
    
    /**
     * w and h size the icon. The rule value -1 is RelativeLayout.TRUE, which centers the icon in
     * this layout.
     */
    public void init(int selectedResId, int normalResId, int w, int h){
        this.selectedResId = selectedResId;
        this.normalResId = normalResId;
        icon.setImageResource(normalResId);
        icon.setOnClickListener(new OnClickListener(){

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Tapping an already-selected tab does nothing, so onSelected fires once per
                // switch into the selected state.
                if(!selected){
                    icon.setImageResource(ImageTabButton.this.selectedResId);
                    selected = true;
                    /* 触发选项item的点击 */
                    if(switchListener!=null){
                        switchListener.onSelected();
                    }
                }
            }
            
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        this.addView(icon,params);
    }
    
    public void setOnSwitchListener(SwitchListener switchListener){
        this.switchListener = switchListener;
    }
    
    public void showNormal(){
        icon.setImageResource(normalResId);
        selected = false;
        if(switchListener!=null){
            switchListener.onReset();
        }
    }
    
    /**
     * Used to set the initial state in code. Unlike a tap, it calls no listener.
     */
    public void setSelected(){
        icon.setImageResource(selectedResId);
        selected = true;
    }
}
