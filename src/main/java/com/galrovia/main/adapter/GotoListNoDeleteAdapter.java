/*
 * Backs a list view of GotoBean items, each row showing the item's content, place name, formatted
 * creation time and an icon picked by type. Each row's child views are cached in a ViewHolder
 * stored in the row's tag, so a recycled view skips the lookups. The adapter edits the
 * GotoBean.Body passed to its constructor, so clear, append and remove change that shared object;
 * append and remove then redraw the list.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.pojo.GotoBean;
import com.galrovia.main.utils.Helper;

public class GotoListNoDeleteAdapter extends BaseAdapter {
  
  private LayoutInflater mInflater;
  private GotoBean.Body mData;
  public CmInterface.onListDeleteListener mlistener;
  private Context mContext;
  private int state;
  protected boolean isOk=false;
    
  
  public GotoListNoDeleteAdapter(Context ctx,GotoBean.Body data) {
    mInflater = LayoutInflater.from(ctx);
    mData=data;
    mContext=ctx;
  }

  @Override
  public int getCount() {
      return mData.getCount();
  }

  @Override
  public Object getItem(int position) {
      return mData.getItemList().get(position);
  }

  @Override
  public long getItemId(int position) {
      return 0;
  }

  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    GotoBean.Body.GotoItem item=(GotoBean.Body.GotoItem)getItem(position);
    
    // Only a newly inflated row looks up its child views; a recycled convertView already carries
    // its holder in its tag.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.goto_list, null);
      holder=new ViewHolder();
      holder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
      holder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_evaluate_person);
      holder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_show);
      holder.iv=(ImageView)convertView.findViewById(R.id.iv_goto_profile_icon);
      convertView.setTag(holder);
    }else{
      holder = (ViewHolder) convertView.getTag();
    }
    holder.tv_item1.setText(item.pContent);
    // Visibility is set both ways because a recycled row may still hold the state of a different
    // item.
    if(item.pContent.equals("")){
      holder.tv_item1.setVisibility(View.GONE);
    }else{
      holder.tv_item1.setVisibility(View.VISIBLE);
    }
    if(item.pPoiName.equals("")){
      // An empty place name makes the view INVISIBLE rather than GONE, so it keeps its space, and
      // any text left from a recycled row stays unseen.
      holder.tv_item2.setVisibility(View.INVISIBLE);
    }else{
      holder.tv_item2.setVisibility(View.VISIBLE);
      holder.tv_item2.setText(item.pPoiName);
    }
    holder.tv_item3.setText(Helper.getShowTime(item.pCreatedAt));
    holder.tv_item3.setCompoundDrawables(null, null, null, null);
    // A pType of 1 picks the smile icon; any other value picks the cry icon.
    holder.iv.setImageResource(item.pType==1?R.drawable.goto_smile_icon:R.drawable.goto_cry_icon);
    return convertView;
  }

  /**
   * Unlike append and remove, this does not notify the list, so the caller must trigger the
   * redraw.
   */
  public void clear() {
      mData.clean();
  }
  
  public  void append(GotoBean data){
    mData.append(data);
    notifyDataSetChanged();
  }
  
  private static class ViewHolder {
      TextView tv_item1;
      TextView tv_item2;
      TextView tv_item3;
      ImageView iv;
  }
  
  public int getState() {
    return state;
  }
  public void setState(int s){
    this.state=s;
    notifyDataSetChanged();
  }
  public void remove(int i){
    mData.getItemList().remove(i);
    notifyDataSetChanged();
  }
}
