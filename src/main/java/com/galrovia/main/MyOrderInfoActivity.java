/*
 * Shows the details of one order. onCreate reads the order id from the launching intent and binds
 * the views, then loadOrderInfo queues a signed request. The response handler fills the views and
 * stores the goods info and the first phone number in fields. onClick reads those two fields.
 * Until a response has arrived, the rebuy button does nothing and the call button builds a "tel:"
 * URI from the empty initial number.
 */
package com.galrovia.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoginManager;
import unnamed.OrderInfoResponse;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;

public class MyOrderInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView goodTitleText;
    private TextView goodAccountText;
    private TextView orderDateText;
    private TextView statusText;
    private ImageView goodImage;
    private TextView receiverNameText;
    private TextView addressText;
    private TextView phoneText;
    private Button rebuyButton;
    private ImageView backButton;
    private TextView orderIdText;
    private Button callButton;
    /**
     * Stays empty until a response lists at least one phone number; the call button uses whatever
     * value it holds at click time.
     */
    private String phone = "";

    private String orderId;
    /**
     * Set only in onResponse, so it stays null if the request fails, and the rebuy click is
     * ignored while it is null.
     */
    private OrderInfoResponse.GoodInfo goodInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Read before any request is built: buildRequestParam copies it into the request body, and
        // the response handler shows it as the order number. It is null when the extra is absent.
        orderId = intent.getStringExtra("order_id");

        setContentView(R.layout.activity_my_order_info);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        orderIdText = (TextView) findViewById(R.id.order_id);


        orderDateText = (TextView) findViewById(R.id.order_date);

        goodImage = (ImageView) findViewById(R.id.good_image);
        goodAccountText = (TextView) findViewById(R.id.good_account);
        statusText = (TextView) findViewById(R.id.good_status);
        goodTitleText = (TextView) findViewById(R.id.good_title);
        receiverNameText = (TextView) findViewById(R.id.name);
        // Makes the receiver name bold through the paint's fake-bold flag rather than a bold
        // typeface.
        receiverNameText.getPaint().setFakeBoldText(true);
        addressText = (TextView) findViewById(R.id.addr);
        phoneText = (TextView) findViewById(R.id.tel);

        callButton = (Button) findViewById(R.id.tips_call);
        callButton.setOnClickListener(this);

        rebuyButton = (Button) findViewById(R.id.re_buy);
        rebuyButton.setOnClickListener(this);

        // Called last so that every view field is assigned before a response can write to it.
        loadOrderInfo();

    }

    /**
     * Serializes the order id and the current login token to JSON with Gson. The string returned
     * by AppContext.sign for that JSON becomes the request body.
     */
    private String buildRequestParam() {

        ApiParams.OrderInfoParams params = new ApiParams.OrderInfoParams();
        params.orderId = orderId;
        params.token = LoginManager.getInstance().getToken();

        String paramStr = new Gson().toJson(params);
        return AppContext.getInstance().sign(paramStr);

    }

    private void loadOrderInfo() {

        String param = buildRequestParam();

        Log.d("MyOrderInfoActivity", "param:" + param);

        JsonRequest request = new JsonRequest(
                "https://api.shop.example/good/order_info",
                param,
                OrderInfoResponse.class,
                new Response.Listener<OrderInfoResponse>() {

                    @Override
                    public void onResponse(OrderInfoResponse response) {
                        goodInfo = response.order.goodInfo;

                        if (response.order.phones != null && response.order.phones.size() >= 1) {
                            phone = response.order.phones.get(0);
                        }

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // The server time is in seconds. Multiplying by 1000L gives milliseconds
                        // in long arithmetic, so 1500000000 becomes 1500000000000 without int
                        // overflow. It is formatted as year-month-day in the device's default time
                        // zone.
                        Timestamp timestamp = new Timestamp(response.order.timestamp * 1000L);
                        orderDateText.setText(simpleDateFormat.format(timestamp));

                        orderIdText.setText("订单号：" + orderId);

                        AppContext.loadImage(response.order.goodInfo.imageUrl, goodImage);
                        goodTitleText.setText(goodInfo.title);
                        // Joins price, unit and quantity; for example, price 12, unit "kg" and
                        // count 3 show as "12kg x3".
                        goodAccountText.setText(goodInfo.price + goodInfo.unit + " x" + response.order.count);
                        // Only statuses 2 and 1 get a label; any other value leaves the status
                        // view with its layout text.
                        if (response.order.status == 2) {
                            statusText.setText("已收货");
                        } else if (response.order.status == 1) {
                            statusText.setText("等待收货");
                        }

                        // The address block is optional. When it is null, the receiver, address
                        // and phone views keep their layout text.
                        if (response.order.address != null) {
                            receiverNameText.setText(response.order.address.name);
                            // Region and detail are joined with no separator between them.
                            addressText.setText(response.order.address.region + response.order.address.detail);
                            phoneText.setText(response.order.address.phone);
                        } else {
                            Log.d("MyOrderInfoActivity", "addr info none");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is only logged: the views keep their layout defaults and
                        // goodInfo stays null.
                        Log.d("MyOrderInfoActivity", "onErrorResponse");
                        error.printStackTrace();
                    }
                });

        // The request runs asynchronously on the shared queue, so onCreate returns before any data
        // arrives.
        RequestQueue.getInstance().add(request);

    }

    @Override
    public void onClick(View v) {
        Log.d("MyOrderInfoActivity", "onclick:" + v);

        if (v == backButton) {
            finish();
        } else if (v == rebuyButton && goodInfo != null) {
            Intent intent = new Intent(this, OrderActivity.class);
            intent.putExtra("good_id", goodInfo.id);
            intent.putExtra("category", goodInfo.category);
            intent.putExtra("good_unit", goodInfo.unit);
            intent.putExtra("good_name", goodInfo.title);
            intent.putExtra("good_price", goodInfo.price);
            startActivity(intent);
        } else if (v == callButton) {
            // ACTION_CALL places the call directly instead of opening the dialer, which on Android
            // needs the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

}
