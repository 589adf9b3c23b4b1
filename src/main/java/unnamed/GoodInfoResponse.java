/*
 * Reply carrying a goods item's id, name, unit and price.
 */
package unnamed;

public class GoodInfoResponse extends BaseResponse2 {
    public Good good;

    public static class Good {
        public int id;
        public String name, unit;
        public float price;
    }
}
