/*
 * Lets the user order one goods item, passed in the launching intent as "goods_info", by picking a
 * quantity and filling in receiver details, then submits the order and opens payment. onCreate
 * must run initView, initListener, initData and setSubmitStatus in that order, since initData and
 * setSubmitStatus read mData and the text the earlier steps placed in the views. Saved details are
 * kept per user in a preference as one comma-joined string of name, region, detail address and
 * phone: initView reads it back to prefill the form and saveInfo writes it again before upload.
 * Text watchers keep four non-empty flags that setSubmitStatus turns into an enabled or greyed
 * submit bar. The quantity stays between the goods' pMinCount and pMaxCount, and updateTotal
 * redraws the total after each change.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.Goods;
import com.galrovia.main.pojo.Order;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.OrderViewBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.WAPreferences;
import com.google.gson.Gson;

public class OrderFillActivity extends BaseActivity implements View.OnClickListener {

  private TextView mGoodsName, mBrandName, mGoodsPrice, mPurchaseQuantity,
      mReceiverName, mOrderTianxie, mOrderSubmit, mMiddleName;
  private ImageView mAdd, mMinus, mIvThumbnail;
  private LinearLayout mAddressLL;
  private EditText mPhoneNum, mNote;
  protected Order mOrderBean;
  private int mGoodsNum;
  private Goods mData;
  private RelativeLayout mDetailAddress, mDetailAddress1;
  private ScrollView mSv;
  private TextView mTvOrderDetailAdr1, mTvOrderDetailAdr2;
  /**
   * Each flag records whether its field is non-empty; mIsSubmitGrey records whether the last
   * setSubmitStatus call found a required field missing.
   */
  private boolean mNameFlag, mPhoneNumFlag, mAddressFlag1, mAddressFlag2, mIsSubmitGrey;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.order_fill);

    if (getIntent() != null)
      mData = (Goods) getIntent().getSerializableExtra("goods_info");

    initView();
    initListener();
    initData();
    setSubmitStatus();
  }

  private void initView() {
    mIvThumbnail = (ImageView) findViewById(R.id.iv_order_thumbnail);
    mGoodsName = (TextView) findViewById(R.id.tv_order_goodsname);
    mBrandName = (TextView) findViewById(R.id.tv_order_restaurant_name);
    mGoodsPrice = (TextView) findViewById(R.id.tv_order_price);
    mPurchaseQuantity = (TextView) findViewById(R.id.tv_order_purchase_quantity);
    mReceiverName = (TextView) findViewById(R.id.tv_order_receiver_name);
    mDetailAddress = (RelativeLayout) findViewById(R.id.rl_order_tianxie_address);
    mDetailAddress1 = (RelativeLayout) findViewById(R.id.rl_order_detail_address1);
    mOrderTianxie = (TextView) findViewById(R.id.tv_order_tianxie);
    mOrderSubmit = (TextView) findViewById(R.id.tv_order_submit);
    mPhoneNum = (EditText) findViewById(R.id.et_order_phonenum);
    mAdd = (ImageView) findViewById(R.id.iv_order_add);
    mMinus = (ImageView) findViewById(R.id.iv_order_minus);
    mMiddleName = (TextView) findViewById(R.id.tv_middle_name);
    mMiddleName.setText(getResources().getString(R.string.order_write));
    mTvOrderDetailAdr1 = (TextView) findViewById(R.id.tv_order_detail_adr1);
    mTvOrderDetailAdr2 = (TextView) findViewById(R.id.tv_order_detail_adr2);
    mNote = (EditText) findViewById(R.id.et_order_remark);
    mSv = (ScrollView) findViewById(R.id.sv_order_content);
    mAddressLL = (LinearLayout) findViewById(R.id.ll_total_goods);

    // The key is the current user's UID, so each user on the device gets their own saved receiver
    // details.
    String orderInfo = WAPreferences.readPreference(this, "order_detail", "" + App.getConfig().getUID());
    // With nothing saved, the layout's default visibility and empty fields are kept.
    if ("".equals(orderInfo) || orderInfo == null)
    {
    } else {
      // Fields are read by position in the order saveInfo writes them: name, region, detail
      // address, phone.
      String[] info = orderInfo.split(",");
      String name = info[0];
      String adr1 = info[1];
      String adr2 = info[2];
      mReceiverName.setText(name);
      mTvOrderDetailAdr1.setText(adr1);
      mTvOrderDetailAdr2.setText(adr2);
      // If name and both address lines are all empty, the empty "fill in address" row is shown;
      // otherwise the filled address row is shown.
      if("".equals(name) && "".equals(adr1) && "".equals(adr2)){
        mDetailAddress.setVisibility(View.VISIBLE);
        mDetailAddress1.setVisibility(View.GONE);
      }else {
        mDetailAddress.setVisibility(View.GONE);
        mDetailAddress1.setVisibility(View.VISIBLE);        
      }
      mPhoneNum.setText(info[3]);
    }
    mMinus.setClickable(false);
  }

  private void initListener() {
    mAdd.setOnClickListener(this);
    mMinus.setOnClickListener(this);
    mOrderSubmit.setOnClickListener(this);
    mDetailAddress.setOnClickListener(this);
    mDetailAddress1.setOnClickListener(this);
    findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
    mPhoneNum.addTextChangedListener(new InfoTextWatcher("phoneNum"));
    mReceiverName.addTextChangedListener(new InfoTextWatcher("name"));
    mTvOrderDetailAdr1.addTextChangedListener(new InfoTextWatcher("address1"));
    mTvOrderDetailAdr2.addTextChangedListener(new InfoTextWatcher("address2"));
    mSv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {

        Rect r = new Rect();
        mSv.getWindowVisibleDisplayFrame(r);

        int screenHeight = mSv.getRootView().getHeight();

        // Root view height minus visible frame height gives the space the soft keyboard covers;
        // for example a 1920 px root with a 1080 px visible frame gives 840, which is over 100, so
        // the bar is hidden.
        int heightDifference = screenHeight - (r.bottom - r.top);

        // Hide the submit bar while the soft keyboard takes up the screen
        if (heightDifference > 100) {
          mOrderSubmit.setVisibility(View.GONE);
        } else {
          mSv.scrollTo(10, 0);
          mOrderSubmit.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  private void initData() {
    // The flags are computed here from the prefilled text because initView set that text before
    // initListener attached the watchers, so no watcher ran for it.
    mNameFlag = (!"".equals(mReceiverName.getText().toString()));
    mPhoneNumFlag = (!"".equals(mPhoneNum.getText().toString()));
    mAddressFlag1 = (!"".equals(mTvOrderDetailAdr1.getText().toString()));
    mAddressFlag2 = (!"".equals(mTvOrderDetailAdr2.getText().toString()));
    mOrderBean = new Order();
    String price;
    price = Helper.d2i(mData.pPrice);
    UILManager.displayImage(mData.getFirstPic(), mIvThumbnail);
    mGoodsName.setText(mData.pTitle);
    mBrandName.setText(mData.pBrandName);
    mGoodsPrice.setText(price + "元");
    mPurchaseQuantity.setText("" + mData.pMinCount);
    // The quantity starts at the goods' minimum count, matching the label set on the line above.
    mGoodsNum = mData.pMinCount;
    // Only goods of type 2 show the address section.
    if (mData.pType == 2) 
    {
      mAddressLL.setVisibility(View.VISIBLE);
    }
    updateTotal();
  }

  private void updateTotal() {
    // The total is unit price times quantity; for example a price of 12.5 and a quantity of 3
    // passes 37.5 to Helper.d2i.
    String submit = "合计 " + Helper.d2i(mData.pPrice * mGoodsNum) + "元     " + "提交订单";
    SpannableStringBuilder style = new SpannableStringBuilder(submit);
    // Only the first two characters, the "合计" label, are drawn at 75% size; the amount and the
    // submit text keep full size.
    style.setSpan(new RelativeSizeSpan(0.75f), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    mOrderSubmit.setText(style);
  }

  @Override
  public void onClick(View v) {
    if (v != null) {
      Intent intent = new Intent();
      switch (v.getId()) {
        case R.id.title_bar_left_menu:
          finish();
          break;
        case R.id.iv_order_minus:
          // Quantity only drops while it is above the minimum; with a minimum of 1, going from 2
          // to 1 also makes addMinus switch the minus icon to grey.
          if (mGoodsNum > mData.pMinCount)
          {
            mGoodsNum--;
            addMinus();
            mPurchaseQuantity.setText("" + mGoodsNum);
            updateTotal();
          }

          break;
        case R.id.iv_order_add:
          // Quantity only rises while it is below pMaxCount, so the total can never pass pMaxCount
          // times the price.
          if (mGoodsNum < mData.pMaxCount)
          {
            mGoodsNum++;
            addMinus();
            mPurchaseQuantity.setText("" + mGoodsNum);
            updateTotal();
          }

          break;
        // Both address rows open OrderDispatchActivity with request code 1; the empty row sends a
        // "Confirm" flag and the city id, and the filled row sends the current values for editing.
        case R.id.rl_order_tianxie_address:
          intent.putExtra("flag", "Confirm");
          intent.putExtra("city_id", mData.pCityId);
          intent.setClass(this, OrderDispatchActivity.class);
          startActivityForResult(intent, 1);
          break;
        case R.id.rl_order_detail_address1:
          Bundle b = new Bundle();
          b.putString("name", "" + mReceiverName.getText());
          b.putString("address", "" + mTvOrderDetailAdr1.getText());
          b.putString("detailAddress", "" + mTvOrderDetailAdr2.getText());
          intent.putExtras(b);
          intent.setClass(this, OrderDispatchActivity.class);
          startActivityForResult(intent, 1);
          break;
        case R.id.tv_order_submit:
          // While required fields are missing, tapping submit turns the prompt text and phone hint
          // red instead of sending anything.
          if (mIsSubmitGrey) {
            mOrderTianxie.setTextColor(getResources().getColor(R.color.red));
            mPhoneNum.setHintTextColor(getResources().getColor(R.color.red));
          } else {
            saveInfo();
          }

          break;
        default:
          break;
      }
    }
  }

  /**
   * Each icon is green while a step in its direction is still allowed and grey at the limit, using
   * the same bounds onClick checks.
   */
  private void addMinus() {
    if (mGoodsNum > mData.pMinCount) {
      mMinus.setImageResource(R.drawable.order_minus_green);
    } else {
      mMinus.setImageResource(R.drawable.order_minus_gray);
    }

    if (mGoodsNum < mData.pMaxCount) {
      mAdd.setImageResource(R.drawable.order_add_green);
    } else {
      mAdd.setImageResource(R.drawable.order_add_gray);
    }
  }

  private void saveInfo() {
    String name = "" + mReceiverName.getText();
    String addre1 = "" + mTvOrderDetailAdr1.getText();
    String addre2 = "" + mTvOrderDetailAdr2.getText();
    String phoneNum = "" + mPhoneNum.getText();
    // This string is stored in the same comma-joined format that initView splits when it reads it
    // back.
    String orderInfo = name + "," + addre1 + "," + addre2 + "," + phoneNum;
    WAPreferences.writePreference(this, "order_detail", "" + App.getConfig().getUID(), orderInfo);

    uploadData();
  }

  /**
   * The JSON body carries the goods id, user token, quantity, note and the four receiver fields as
   * currently shown in the views.
   */
  private String getRequestParams() {
    Params.OrderSubmitParam mParams = new Params.OrderSubmitParam();
    mParams.goods_id = mData.pGoodsId;
    mParams.access_token = App.getConfig().getUserToken();
    mParams.buy_number = mGoodsNum;
    mParams.note = mNote.getText().toString();
    mParams.phone_number = mPhoneNum.getText().toString();
    mParams.receiver_name = mReceiverName.getText().toString();
    mParams.receiver_address_region = mTvOrderDetailAdr1.getText().toString();
    mParams.receiver_address_detail = mTvOrderDetailAdr2.getText().toString();
    return new Gson().toJson(mParams, Params.OrderSubmitParam.class);
  }

  private void uploadData() {

    // On success the returned Order is passed to PayActivity and this screen finishes; a failed
    // result shows a toast, and a network error shows a network warning while keeping the form.
    query(new GsonRequest<OrderViewBean>("https://apiv25.shop.example/v28/order/submit", API.getParamsV25(getRequestParams()),
        OrderViewBean.class, new Response.Listener<OrderViewBean>() {
          @Override
          public void onResponse(OrderViewBean bean) {
            if (bean.isSuccess()) {
              mOrderBean = bean.body.pOrder;
              Intent intent = new Intent();
              intent.putExtra("order_info", mOrderBean);
              intent.setClass(OrderFillActivity.this, PayActivity.class);
              startActivity(intent);
              finish();
            } else {
              CmNotification.showMyToast(R.drawable.buy_failed);
            }
          }

        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            CmNotification.warnForNetworkDown();
          }

        }));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returned data is applied whenever it is present; resultCode is not checked.
    if (data != null) {
      Bundle bundle = data.getExtras();
      switch (requestCode) {
        case 1:
          mDetailAddress.setVisibility(View.GONE);
          mDetailAddress1.setVisibility(View.VISIBLE);
          String name = bundle.getString("name");
          String addr1 = bundle.getString("address");
          String addr2 = bundle.getString("detailAddress");
          // Setting these texts fires the InfoTextWatchers, which update the flags, the address
          // row background and the submit state.
          mReceiverName.setText(name);
          mTvOrderDetailAdr1.setText(addr1);
          mTvOrderDetailAdr2.setText(addr2);
          break;
        default:
          break;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * One instance is attached to each field; the tag given to its constructor selects which
   * non-empty flag it updates.
   */
  private class InfoTextWatcher implements TextWatcher {
    private String _flag;

    private InfoTextWatcher(String flag) {
      this._flag = flag;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s1, int start, int before, int count) {
      String s = s1.toString();

      if ("phoneNum".equals(_flag)) {
        mPhoneNumFlag = (!"".equals(s));
      }
      if ("name".equals(_flag)) {
        mNameFlag = (!"".equals(s));
      }
      if ("address1".equals(_flag)) {
        mAddressFlag1 = (!"".equals(s));
      }
      if ("address2".equals(_flag)) {
        mAddressFlag2 = (!"".equals(s));
      }

      // The address row turns green only when name, region and detail address are all non-empty;
      // the phone number is not part of this check.
      if (mNameFlag && mAddressFlag1 && mAddressFlag2) {
        mDetailAddress1.setBackgroundResource(R.drawable.order_goods_addr_bg_green);
      } else {
        mDetailAddress1.setBackgroundResource(R.drawable.order_goods_addr_bg_gray);
      }
      setSubmitStatus();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  }

  private void setSubmitStatus() {
    // Goods of type 1 need only a phone number; every other type also needs name and both address
    // lines before submit is enabled.
    if (mData.pType == 1) {
      if (mPhoneNumFlag) {
        mOrderSubmit.setBackgroundResource(R.color.app_base);
        mIsSubmitGrey = false;
      } else {
        mIsSubmitGrey = true;
        mOrderSubmit.setBackgroundResource(R.color.filter_count);
      }
    } else {
      if (mPhoneNumFlag && mNameFlag && mAddressFlag1 && mAddressFlag2) {
        mOrderSubmit.setBackgroundResource(R.color.app_base);
        mIsSubmitGrey = false;
      } else {
        mIsSubmitGrey = true;
        mOrderSubmit.setBackgroundResource(R.color.filter_count);
      }
    }
  }

}
