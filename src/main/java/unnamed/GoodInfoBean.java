package unnamed;

import java.util.ArrayList;

/** A goods item with its shop place and related articles (goods detail). */
public class GoodInfoBean extends BaseResponse2 {
    public int nextPage;
    public Good good;
    public ArrayList<Article> articles;

    public static class Good {
        public int id, category, secId, favFlag;
        public String shareUrl, name, desc, intro, caption, unit;
        public float price, rawPrice;
        public ArrayList<String> phones, images;
        public Poi poi;
    }

    public static class Poi {
        public String name, address, lat, lng;
    }

    public static class Article extends ArticleDetailBean {
        public String cover, location;
        /** 1 = liked by the user. */
        public int liked;
    }
}
