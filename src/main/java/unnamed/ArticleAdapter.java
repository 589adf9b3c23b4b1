/*
 * Is a BaseAdapter over a list it holds by reference. setItems swaps that list without copying it
 * and without calling notifyDataSetChanged, and getItems hands back the same list for callers to
 * change. getView reuses a recycled row or inflates b_article_item, then fills the image, title
 * and subtitle. Subclasses change only the second line, by overriding subtitle.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;

import java.util.ArrayList;

/** Rows of articles: picture, title and author. */
public class ArticleAdapter<T extends ArticleDetailBean> extends BaseAdapter {
    private ArrayList<T> items = new ArrayList<T>();

    public ArticleAdapter() {
    }

    /**
     * The context is ignored; rows inflate from the parent's context instead.
     */
    public ArticleAdapter(Context context) {
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.b_article_item, parent, false);
        }
        T item = items.get(position);
        AppContext.loadImage(item.imageUrl, (ImageView) convertView.findViewById(R.id.image));
        ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.subtitle)).setText(subtitle(item));
        return convertView;
    }

    /** The row's second line: the author. */
    protected String subtitle(T item) {
        return item.userName;
    }
}
