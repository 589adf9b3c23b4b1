/*
 * Backs the home ListView with one flat index over three lists: one carousel row when headers
 * holds any banner, then the goods rows, then the article rows. Callers fill headers and items
 * through the returned lists and fill goods through setGoods, then notify the adapter. Goods and
 * articles are drawn by one shared ArticleAdapter that holds a single bean at a time. The banners
 * are drawn in a Carousel. There are two view types, so a recycled carousel is never handed to a
 * row, or a row to the carousel.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galrovia.widget.Carousel;

import java.util.ArrayList;

/** The home list: the banner carousel (when there are banners), the goods, then the articles. */
public class HomeListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<BannerItem> headers = new ArrayList<BannerItem>();
    private final ArrayList<HomeItem> items = new ArrayList<HomeItem>();
    private final ArrayList<ArticleDetailBean> goods = new ArrayList<ArticleDetailBean>();
    /** Draws one row (a goods item or an article) at a time. */
    private final ArticleAdapter<ArticleDetailBean> row = new ArticleAdapter<ArticleDetailBean>();

    public HomeListAdapter(Context context) {
        this.context = context;
    }

    public ArrayList<BannerItem> getHeaders() {
        return headers;
    }

    public ArrayList<HomeItem> getItems() {
        return items;
    }

    /** Goods show as rows: picture, name and place. */
    public void setGoods(ArrayList<GoodListResult.GoodItem> goodItems) {
        goods.clear();
        for (GoodListResult.GoodItem good : goodItems) {
            // Each goods item is copied into an ArticleDetailBean so the article row can draw it.
            // The shop's poiName goes where a writer's name would be.
            ArticleDetailBean bean = new ArticleDetailBean();
            bean.id = good.id;
            bean.imageUrl = good.imageUrl;
            bean.title = good.name;
            bean.userName = good.poiName;
            goods.add(bean);
        }
    }

    /**
     * 1 when there is a banner row, which shifts every other position down by one.
     */
    private int top() {
        return headers.isEmpty() ? 0 : 1;
    }

    @Override
    public int getCount() {
        return top() + goods.size() + items.size();
    }

    @Override
    public Object getItem(int position) {
        int i = position - top();
        // With banners, 2 goods and 3 articles: position 0 returns the banner list, 1–2 are the
        // goods, and 3–5 are items 0–2.
        return i < 0 ? headers : i < goods.size() ? goods.get(i) : items.get(i - goods.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < top() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < top()) {
            int width = AppContext.getInstance().getScreenWidth(), height = AppContext.dpToPx(context, 160);
            // Casting convertView is valid because getItemViewType gives type 1 only to this row,
            // so the list recycles only a Carousel here.
            Carousel carousel = convertView != null ? (Carousel) convertView : new Carousel(context, width, height);
            carousel.setLayoutParams(new AbsListView.LayoutParams(width, height));
            carousel.setShowPlace("home");
            show(carousel, headers);
            return carousel;
        }
        // The shared row adapter is refilled with just this item, so that its position 0 is the
        // row wanted.
        row.getItems().clear();
        row.getItems().add((ArticleDetailBean) getItem(position));
        return row.getView(0, convertView, parent);
    }

    /** Shows the banners' pictures in the carousel, one page each. */
    static void show(Carousel carousel, ArrayList<BannerItem> banners) {
        ArrayList<View> pages = new ArrayList<View>();
        for (BannerItem banner : banners) {
            ImageView page = new ImageView(carousel.getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AppContext.loadImage(banner.imageUrl, page);
            pages.add(page);
        }
        carousel.setData(pages, banners);
    }
}
