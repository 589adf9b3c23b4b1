/*
 * Shows one order fetched from the server and lets the user pay, cancel, confirm receipt or call
 * for a refund. The order id and type arrive as intent extras. onCreate binds the views, and
 * setListener ends by calling autoRefresh, which shows the spinner and starts loadData. loadData,
 * cancelOrder and confirm each post the same JSON parameters from getOrderParam. Each stores a
 * returned order in mOrder and redraws it through updateUI. updateUI fills the plain fields and
 * then hands over to updateStatus, which picks which rows and buttons are visible from the goods
 * type and the order status.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.ConsumerCode;
import com.galrovia.main.pojo.Order;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.OrderViewBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 订单详情页面
 * 
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The refund button only opens a dial dialog with this one number; no refund request is sent
	 * to the server.
	 */
	public static final String TEL = "010-00000000";
	private TextView mOrderName;
	private TextView mOrderCode;
	private TextView mOrderTime;
	private TextView mReceiverName;
	private TextView mTvOrderDetailAdr1;
	private TextView mTvOrderDetailAdr2;
	private TextView mGoodsPrice;
	private TextView mGoodsNum;
	private TextView mGoodsTotalPrice;
	private TextView mWeixinTotalPrice;
	private EditText mPhoneNum;
	private LinearLayout mLlDetailAddress;
	private LinearLayout mfeeCodeStatusLL;
	private LinearLayout mLlOrderStatus;
	private TextView mDescriberContainer;
	private TextView mTvOrderStatus;
	private TextView mTvOrderConfirm;
	private TextView mTvOrderAddress;
	private TextView mMiddleName;
	private TextView mPayConfirm;
	private TextView mApplyRefund;
	private LinearLayout mLlConfirmPay;
	private TextView mOrderCancel;
	private EditText mEtOrderRemark;
	private TextView mOrderTypeTv;
	private TextView mTvOrderPayway;
	private RelativeLayout mRlOrderPayway;
	private RelativeLayout mRlOrderTotalpay;
	private TextView mTvLabelNote;

	/**
	 * Read from the detail_from extra, default 0; the value 1 makes cmFinish also close
	 * GoodsActivity.Instance.
	 */
	private int mFrom;
	private String mOrderId;
	/**
	 * Holds the latest order returned by any of the three requests and is replaced on each usable
	 * reply. updateUI, setViewPayway and the goods and pay clicks all read it.
	 */
	private Order mOrder;
	private LayoutInflater mInflater;
	/**
	 * Only chooses the background of the check dialog shown in onCreate; the layout branches in
	 * updateStatus use pGoodsInfo.pType instead.
	 */
	private int mOrderType;// 订单类型
	private RelativeLayout mRefreshCon;
	private ImageView mIvLoading;
	private LinearLayout mRefreshBtnLL;
	private TextView mRefreshBtn;
	/**
	 * True from showLoading(true) until showLoading(false), so the loadData callbacks hide the
	 * spinner only when it is showing.
	 */
	private boolean mIsShow;
	private Animation mRotateAnim;
	private ScrollView mSvDetailTop;
	private LinearLayout mLlRecommendNodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		mInflater = getLayoutInflater();
		// Missing extras leave mFrom and mOrderType at 0 and mOrderId null.
		if (getIntent() != null) {
			mFrom = getIntent().getIntExtra("detail_from", 0);
			mOrderId = getIntent().getStringExtra("order_id");
			mOrderType = getIntent().getIntExtra("order_type", 0);
		}
		LogUtils.d("finish:" + mOrderId + "ll" + mOrderType);
		// A type of 1 or 2 selects one of two dialog backgrounds; any other value shows no dialog.
		if (mOrderType == 1) {
			CmDialog.orderCheck(this, R.drawable.daodian_dialog_bg);
		} else if (mOrderType == 2) {
			CmDialog.orderCheck(this, R.drawable.waisong_dialog_bg);
		}
		// Must follow setContentView because every findViewById in initView needs the inflated
		// layout.
		initView();
	}

	/**
	 * Binds every view field. It must finish before setListener, because setListener starts the
	 * first load and showLoading touches the refresh and scroll views.
	 */
	private void initView() {
		mRotateAnim = Helper.getAnimation(this);
		mRefreshCon = (RelativeLayout) findViewById(R.id.rl_refresh);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		mRefreshBtnLL = (LinearLayout) findViewById(R.id.ll_refresh_btn_con);
		mRefreshBtn = (TextView) findViewById(R.id.tv_refresh_btn);

		mMiddleName = (TextView) findViewById(R.id.tv_middle_name);
		mOrderCancel = (TextView) findViewById(R.id.tv_order_cancel);
		mDescriberContainer = (TextView) findViewById(R.id.tv_order_describer);

		mOrderName = (TextView) findViewById(R.id.tv_order_name);
		mOrderCode = (TextView) findViewById(R.id.tv_order_code);
		mOrderTime = (TextView) findViewById(R.id.tv_order_time);
		mReceiverName = (TextView) findViewById(R.id.tv_order_receiver_name);
		mTvOrderDetailAdr1 = (TextView) findViewById(R.id.tv_order_detail_adr1);
		mTvOrderDetailAdr2 = (TextView) findViewById(R.id.tv_order_detail_adr2);
		mGoodsPrice = (TextView) findViewById(R.id.tv_order_price);
		mGoodsNum = (TextView) findViewById(R.id.tv_order_unit);
		mGoodsTotalPrice = (TextView) findViewById(R.id.tv_order_total_price);
		mWeixinTotalPrice = (TextView) findViewById(R.id.tv_order_weixin_total_price);
		mPhoneNum = (EditText) findViewById(R.id.et_order_phonenum);

		mLlDetailAddress = (LinearLayout) findViewById(R.id.ll_order_detail_address1);
		mfeeCodeStatusLL = (LinearLayout) findViewById(R.id.ll_tangshi_fee_container);
		mLlOrderStatus = (LinearLayout) findViewById(R.id.ll_order_status);
		mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);// 交易状态
		mTvOrderConfirm = (TextView) findViewById(R.id.tv_order_confirm);// 确定收货
		mTvOrderAddress = (TextView) findViewById(R.id.tv_label_goods_address);
		mPayConfirm = (TextView) findViewById(R.id.tv_pay_confirm);
		mLlConfirmPay = (LinearLayout) findViewById(R.id.ll_confirm_pay);
		mApplyRefund = (TextView) findViewById(R.id.tv_apply_refund);// 申请退款
		// 主页面滚动
		mSvDetailTop = (ScrollView) findViewById(R.id.sv_detail_top);
		mRlOrderPayway = (RelativeLayout) findViewById(R.id.rl_order_payway);
		mRlOrderTotalpay = (RelativeLayout) findViewById(R.id.rl_order_totalpay);
		mTvOrderPayway = (TextView) findViewById(R.id.tv_order_payway);
		mOrderTypeTv = (TextView) findViewById(R.id.tv_order_type);
		mEtOrderRemark = (EditText) findViewById(R.id.et_order_remark);
		mTvLabelNote = (TextView) findViewById(R.id.tv_label_note);
		setListener();
	}

	/**
	 * Routes each clickable view to onClick. The final autoRefresh starts the first request only
	 * after all views are bound.
	 */
	private void setListener() {
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		findViewById(R.id.ll_order_detail_address1).setOnClickListener(this);
		findViewById(R.id.rl_order_content).setOnClickListener(this);
		mApplyRefund.setOnClickListener(this);// 申请退款
		mOrderCancel.setOnClickListener(this);// 取消订单
		mRefreshBtn.setOnClickListener(this);
		mTvOrderConfirm.setOnClickListener(this);
		mPayConfirm.setOnClickListener(this);// 立即付款
		autoRefresh();
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		// The intent is used only by the goods and pay cases; the other cases ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			cmFinish();
			break;
		case R.id.tv_refresh_btn:
			autoRefresh();

			break;
		case R.id.rl_order_content:
			intent.setClass(this, GoodsActivity.class);
			// Opens the goods page for the loaded order's goods id.
			intent.putExtra("goods_id", mOrder.pGoodsInfo.pGoodsId);
			startActivity(intent);
			break;
		case R.id.tv_order_confirm:
			confirm();

			break;
		case R.id.tv_apply_refund:
			CmDialog.startDialDialog(new String[] { TEL }, this);
			break;
		case R.id.tv_order_cancel:
			CmDialog d = new CmDialog(this);
			d.showDialog(R.string.cancel_order_confirm, R.string.common_confirm, R.string.modify_article_tip_cancel);
			d.setDialogCallback(new CmDialog.Dialogcallback() {
				@Override
				public void dialogFeedback(int action) {
					// Only action 0 from the dialog cancels the order; any other action just
					// closes the prompt.
					if (action == 0) {
						cancelOrder();
					}
				}
			});
			break;
		case R.id.tv_pay_confirm:
			// The current order object is passed whole to PayActivity. This activity then
			// finishes, so it is no longer on the back stack.
			intent.putExtra("order_info", mOrder);
			intent.setClass(this, PayActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts a cancel request for mOrderId. On success it redraws the page from the returned order,
	 * which normally carries the new status. A network error only shows the standard warning.
	 */
	private void cancelOrder() {
		query(new GsonRequest<OrderViewBean>("http://api.example/v28/order/cancel", API.getParamsV25(getOrderParam()), OrderViewBean.class,
				new Response.Listener<OrderViewBean>() {
					@Override
					public void onResponse(OrderViewBean data) {
						if (data.isSuccess()) {
							mOrder = data.body.pOrder;
							if (mOrder != null) {
								updateUI();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						CmNotification.warnForNetworkDown();
					}
				}));
	}

	/**
	 * When opened with mFrom 1, also closes the goods page that started this one before closing
	 * itself.
	 */
	private void cmFinish() {
		switch (mFrom) {
		case 1:
			if (GoodsActivity.Instance != null) {
				GoodsActivity.Instance.finish();
			}
			break;
		default:
			break;
		}
		finish();
	}

	/**
	 * Fetches the order. Both callbacks first take down the spinner. A failed or empty reply
	 * leaves the page as it is, while a network error shows the retry panel.
	 */
	private void loadData() {
		query(new GsonRequest<OrderViewBean>("http://api.example/v28/order/view", API.getParamsV25(getOrderParam()), OrderViewBean.class,
				new Response.Listener<OrderViewBean>() {
					@Override
					public void onResponse(OrderViewBean data) {
						if (mIsShow) {
							showLoading(false);
						}
						// A reply that fails isSuccess or has no body is ignored with no message.
						// The spinner is already gone, so the page stays blank.
						if (data == null || !data.isSuccess() || data.body == null) {
							return;
						}
						mOrder = data.body.pOrder;
						if (mOrder != null) {
							// Made visible again here because showLoading hid the scroll view in
							// both of its branches.
							mSvDetailTop.setVisibility(View.VISIBLE);
							updateUI();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mIsShow) {
							showLoading(false);
						}
						// Shows the retry button. Tapping it runs autoRefresh, which starts the
						// load again.
						showRefresh();
					}
				}));

	}

	/**
	 * Fills the title, code, time, prices, phone and description from mOrder, then lets
	 * updateStatus set visibility. It assumes mOrder and its pGoodsInfo are present.
	 */
	private void updateUI() {
		mOrderName.setText(mOrder.pGoodsInfo.pTitle);
		mMiddleName.setText(mOrder.pGoodsInfo.pTitle);
		mOrderCode.setText(mOrder.pOrderId);
		mOrderTime.setText(Helper.timeFormat(mOrder.pCreateTime));
		double amount = mOrder.pGoodsInfo.pPrice;
		int num = mOrder.pBuyNumber;

		mGoodsPrice.setText(Helper.d2i(amount) + "元");
		mGoodsNum.setText(num + "");
		// The total is price times quantity, formatted after the product is taken. For example,
		// 12.5 × 3 passes 37.5 to Helper.d2i. The same string fills both total fields.
		String sTotalPrice = Helper.d2i(num * amount);
		mGoodsTotalPrice.setText(sTotalPrice + "元");
		mWeixinTotalPrice.setText(sTotalPrice + "元");
		mPhoneNum.setText(mOrder.pPhoneNumber);
		mDescriberContainer.setTextIsSelectable(true);
		mDescriberContainer.setText(mOrder.pGoodsInfo.pDescribes);
		updateStatus(mOrder, mOrder.pGoodsInfo.pType, mOrder.pOrderStatus);
	}

	/**
	 * 判断
	 * 
	 * @param order
	 * @param type
	 *            外卖/堂食
	 * @param orderStatus
	 *            交易状态
	 */
	@SuppressWarnings("deprecation")
	private void updateStatus(Order order, int type, int orderStatus) {
		// 根据配送方式
		String note = order.pNote;
		// The type block sets base visibility first, and the status switch below then overrides
		// it. For example, status 0 shows mLlConfirmPay again after this block hid it. A type
		// other than 1 or 2 skips both branches, and those views keep their earlier state.
		if (type == 1) {
			mTvOrderAddress.setVisibility(View.GONE);
			mLlDetailAddress.setVisibility(View.GONE);
			mOrderTypeTv.setText(getResources().getString(R.string.goto_shop));
			mLlOrderStatus.setVisibility(View.VISIBLE);
			mTvOrderConfirm.setVisibility(View.GONE);
			mApplyRefund.setVisibility(View.VISIBLE);// 申请退款一直可以显示
			mLlConfirmPay.setVisibility(View.GONE);
			isShowNote(note);
		} else if (type == 2) {
			mTvOrderAddress.setVisibility(View.VISIBLE);
			mLlDetailAddress.setVisibility(View.VISIBLE);
			mfeeCodeStatusLL.setVisibility(View.GONE);
			mReceiverName.setText(order.pReceiverName);
			mTvOrderDetailAdr1.setText(order.pAddressRegion);
			mTvOrderDetailAdr2.setText(order.pAddressDetail);
			isShowNote(note);
			mOrderTypeTv.setText(getResources().getString(R.string.home_delivery));
			mLlOrderStatus.setVisibility(View.VISIBLE);
			mApplyRefund.setVisibility(View.VISIBLE);
			mLlConfirmPay.setVisibility(View.GONE);
		}
		// 根据服务器返回的订单状态
		switch (orderStatus) {
		// Unpaid: hides the pay-way row and the refund button, shows the pay bar, and puts the
		// amount and quantity in both the status text and the pay button.
		case 0:
			mRlOrderPayway.setVisibility(View.GONE);
			setViewTotalPay(16, 20);
			String relStatus = "未付款  ";
			mLlConfirmPay.setVisibility(View.VISIBLE);
			mApplyRefund.setVisibility(View.GONE);
			mTvOrderStatus.setText(relStatus + Helper.d2i(order.pAmount) + "元" + " ×" + order.pBuyNumber);
			mTvOrderStatus.setTextColor(getResources().getColor(R.color.order_pay_price));
			mPayConfirm.setText("需付款  " + Helper.d2i(order.pAmount) + "元");
			break;
		// Statuses 1 to 4 share one pattern. setViewPayway shows how the order was paid. Type 1
		// hides the status row and lists the consumer codes, while type 2 shows a status text.
		case 1:
			setViewPayway();
			if (type == 1) {
				mLlOrderStatus.setVisibility(View.GONE);// 不显示
				showFeeCodeCon(order);

			} else if (type == 2) {
				mTvOrderStatus.setText("未发货");
				mTvOrderStatus.setTextColor(getResources().getColor(R.color.app_base));
			}
			break;
		case 2:
			setViewPayway();
			if (type == 1) {
				mLlOrderStatus.setVisibility(View.GONE);
				showFeeCodeCon(order);

			} else if (type == 2) {
				// The confirm-receipt button is made visible only here, for a type 2 order in
				// status 2.
				mTvOrderConfirm.setVisibility(View.VISIBLE);
				String relStatus1 = "配送中";
				mTvOrderStatus.setText(relStatus1);
				mTvOrderStatus.setTextColor(getResources().getColor(R.color.app_base));
			}
			break;
		case 3:
			setViewPayway();
			if (type == 1) {
				mLlOrderStatus.setVisibility(View.GONE);
				showFeeCodeCon(order);
			} else if (type == 2) {
				String relStatus2 = "已收货";
				mTvOrderStatus.setText(relStatus2);
				mTvOrderStatus.setTextColor(getResources().getColor(R.color.find_item));
			}
			break;
		case 4:
			setViewPayway();
			if (type == 1) {
				mLlOrderStatus.setVisibility(View.GONE);
				showFeeCodeCon(order);
			} else if (type == 2) {
				String relStatus3 = "已退款";
				mTvOrderStatus.setText(relStatus3);
				mTvOrderStatus.setTextColor(getResources().getColor(R.color.find_item));
			}
			break;
		// Closed: hides the pay-way row, the code list and the refund button, and uses the same
		// margins as the unpaid case.
		case 5:
			String relStatus3 = "已关闭";
			mRlOrderPayway.setVisibility(View.GONE);

			setViewTotalPay(16, 20);
			mfeeCodeStatusLL.setVisibility(View.GONE);
			mApplyRefund.setVisibility(View.GONE);
			mTvOrderStatus.setText(relStatus3);
			mTvOrderStatus.setTextColor(getResources().getColor(R.color.find_item));
			break;
		default:
			break;
		}
	}

	/**
	 * The empty string hides the note label and field. Any other value, including null, since
	 * "".equals(null) is false, shows both and puts the value in the field.
	 */
	@SuppressWarnings("deprecation")
	private void isShowNote(String note) {
		if ("".equals(note)) {
			mTvLabelNote.setVisibility(View.GONE);
			mEtOrderRemark.setVisibility(View.GONE);
		} else {
			mTvLabelNote.setVisibility(View.VISIBLE);
			mEtOrderRemark.setVisibility(View.VISIBLE);
			mEtOrderRemark.setText(note);
		}
	}

	/**
	 * Maps pPayWay to a label: alipay_app and wxpay_app each get their own string resource.
	 */
	@SuppressWarnings("deprecation")
	private void setViewPayway() {
		mRlOrderPayway.setVisibility(View.VISIBLE);
		if ("alipay_app".equals(mOrder.pPayWay)) {
			mTvOrderPayway.setText(getResources().getString(R.string.payment_alipay));
		} else if ("wxpay_app".equals(mOrder.pPayWay)) {
			mTvOrderPayway.setText(getResources().getString(R.string.payment_weixin));
		} else {
			// Any other or null pay way clears the label and hides the whole row, undoing the
			// VISIBLE set above.
			mTvOrderPayway.setText("");
			mRlOrderPayway.setVisibility(View.GONE);
		}
	}

	/**
	 * @param top
	 *            dp
	 * @param bottom
	 *            dp
	 */
	private void setViewTotalPay(float top, float bottom) {
		// Builds new LinearLayout params each time, replacing whatever the total-pay row had. The
		// top and bottom arguments are dp values converted by SizeFactory.dp2px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, SizeFactory.dp2px(top), 0, SizeFactory.dp2px(bottom));
		mRlOrderTotalpay.setLayoutParams(lp);
	}

	/**
	 * 显示消费券
	 * 
	 * @param order
	 */
	private void showFeeCodeCon(Order order) {
		// Adds one inflated row per consumer code to mfeeCodeStatusLL. A null or empty list hides
		// the container instead.
		ArrayList<ConsumerCode> list = order.pConsumerCodeList;
		if (list == null || list.size() <= 0) {
			mfeeCodeStatusLL.setVisibility(View.GONE);
			return;
		}
		final int size = list.size();
		mfeeCodeStatusLL.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int top = SizeFactory.dp2px(16);
		param.setMargins(0, top, 0, 0);
		for (int i = 0; i < size; i++) {
			// Each row is inflated without a parent and then given the shared params, which carry
			// a 16 dp top margin.
			RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.order_feecode_item, null);
			view.setLayoutParams(param);
			TextView feeCode = (TextView) view.findViewById(R.id.tv_order_fee_code);
			TextView feeCodeStatus = (TextView) view.findViewById(R.id.tv_feecode_status);
			ConsumerCode c = list.get(i);
			feeCode.setText(c.pConsumerCode);
			// Status 4 marks every code as refunded, whatever its pIsUsed value.
			if (order.pOrderStatus == 4) {
				feeCode.setTextColor(getResources().getColor(R.color.find_item));
				feeCodeStatus.setTextColor(getResources().getColor(R.color.find_item));
				feeCodeStatus.setText("已退款");
			} else {
				// pIsUsed 0 gets the usable text in the base colour and 1 gets the used text. Any
				// other value leaves the row's text and colours as inflated.
				int isused = c.pIsUsed;
				if (isused == 0) {
					feeCode.setTextColor(getResources().getColor(R.color.app_base));
					feeCodeStatus.setTextColor(getResources().getColor(R.color.app_base));
					feeCodeStatus.setText("可使用");
				} else if (isused == 1) {
					feeCode.setTextColor(getResources().getColor(R.color.find_item));
					feeCodeStatus.setTextColor(getResources().getColor(R.color.find_item));
					feeCodeStatus.setText("已使用");
				}
			}
			mfeeCodeStatusLL.addView(view);
		}
	}

	/**
	 * Serializes the user token and mOrderId as OrderViewParam JSON. The view, cancel and confirm
	 * requests all send this same payload through API.getParamsV25.
	 */
	private String getOrderParam() {
		Params.OrderViewParam orderParam = new Params.OrderViewParam();
		orderParam.access_token = App.getConfig().getUserToken();
		orderParam.order_id = mOrderId;
		String paramStr = new Gson().toJson(orderParam, Params.OrderViewParam.class);
		return paramStr;

	}

	/**
	 * Shows the refresh container with its retry button and without the spinner.
	 */
	protected void showRefresh() {
		mRefreshCon.setVisibility(View.VISIBLE);
		mIvLoading.setVisibility(View.GONE);
		mRefreshBtnLL.setVisibility(View.VISIBLE);
	}

	/**
	 * true shows the spinning loader over the page and hides the content. false stops the
	 * animation and hides the loader.
	 */
	public void showLoading(boolean isShow) {
		if (isShow) {
			mIsShow = true;
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mRefreshBtnLL.setVisibility(View.GONE);
			mSvDetailTop.setVisibility(View.GONE);
			mIvLoading.clearAnimation();
			mIvLoading.startAnimation(mRotateAnim);
		} else {
			mIsShow = false;
			mIvLoading.clearAnimation();
			mRefreshCon.setVisibility(View.GONE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
			// The scroll view is hidden in both branches; loadData shows it again only after an
			// order arrives.
			mSvDetailTop.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts a confirm-receipt request for mOrderId and redraws the page from the returned order.
	 */
	private void confirm() {
		query(new GsonRequest<OrderViewBean>("http://api.example/v28/order/confirm_goods", API.getParamsV25(getOrderParam()),
				OrderViewBean.class, new Response.Listener<OrderViewBean>() {
					@Override
					public void onResponse(OrderViewBean data) {
						// Unlike loadData, a failed or empty reply here shows the network warning
						// instead of staying silent.
						if (data == null || !data.isSuccess() || data.body == null) {
							CmNotification.warnForNetworkDown();
							return;
						}
						mOrder = data.body.pOrder;
						if (mOrder != null) {
							updateUI();
							// Hidden after updateUI on purpose: if the returned order is still
							// type 2 in status 2, updateStatus would have shown the button again.
							mTvOrderConfirm.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CmNotification.warnForNetworkDown();
					}
				}));
	}

	/**
	 * Shows the spinner first so mIsShow is set before loadData's callbacks check it.
	 */
	public void autoRefresh() {
		showLoading(true);
		loadData();
	}
}
