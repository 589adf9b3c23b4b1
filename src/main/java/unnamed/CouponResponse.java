/*
 * Reply describing one order: its goods item, the shop's place (lat and lng as strings), contact
 * phones and vouchers with codes and status. The create and expire times are in seconds, so they
 * must be multiplied by 1000 for Java's millisecond times.
 */
package unnamed;

import java.util.ArrayList;

public class CouponResponse extends BaseResponse2 {
    public Data data;

    public static class Data {
        public String orderId, goodTitle, caption, account;
        /** Seconds. */
        public long createTime, expireTime;
        public int secId;
        public ArrayList<String> phones;
        public Poi poi;
        public Good good;
        public ArrayList<Voucher> vouchers;
    }

    public static class Poi {
        public String name, addr, lat, lng;
    }

    public static class Good {
        public int goodId, category;
        public String goodName, imageUrl, unit;
        public float price;
    }

    public static class Voucher {
        public String code;
        /** 1 = unused. */
        public int status;
    }
}
