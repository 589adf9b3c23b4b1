/*
 * Reply of HomePageDataSource: a header id, banners, goods, and three HomeItem lists (more, top
 * and bottom).
 */
package unnamed;

import java.util.ArrayList;

public class HomePageListResult extends ApiResponse {
    public Header header;
    public ArrayList<BannerItem> banners;
    public ArrayList<GoodListResult.GoodItem> goods;
    public ArrayList<HomeItem> moreItems, topItems, bottomItems;

    public static class Header {
        public int id;
    }
}
