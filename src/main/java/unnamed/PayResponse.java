package unnamed;

import com.galrovia.main.retbean.PayOrderViewBean;

/** B's answers of its pay step: the new order (v28/order/submit), an unpaid order's WeChat prepay info (v28/order/weixin_prepay). */
public class PayResponse extends BaseResponse2 {
    public OrderListResponse.OrderItem order;
    public PayOrderViewBean.Body.WxPrepayInfo prepay;
}
