/*
 * Binds the featured-feed items into a RecyclerView, using each item's k as the view type so one
 * adapter builds carousel, heading and card rows. onCreateViewHolder picks the view by k and
 * onBindViewHolder fills it by the same k, so the two must agree: k 1 gets a Carousel, k 2 the
 * heading layout, any other k the item layout. update swaps the whole list and redraws; card
 * clicks go through the fragment or AppContext.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.fragment.IndexsFragment;
import com.galrovia.main.ActivityTopicActivity;
import com.galrovia.main.ArticleDetailActivity;
import com.galrovia.main.R;
import com.galrovia.widget.Carousel;

import java.util.ArrayList;

/**
 * The featured feed in a grid: the banner carousel (k 1), headings (k 2), topics (k 6, open the
 * topic page) and articles (open the article page).
 */
public class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.Holder> {
    private final IndexsFragment fragment;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Not final because update replaces it; getItemCount reads its size, so it must not be null.
     */
    private ArrayList<IndexResponse.IndexItem> items;

    public IndexAdapter(IndexsFragment fragment, Context context, LayoutInflater inflater,
            ArrayList<IndexResponse.IndexItem> items) {
        this.fragment = fragment;
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

    /**
     * Keeps the given list reference and redraws every row.
     */
    public void update(ArrayList<IndexResponse.IndexItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The view type is k itself, so onCreateViewHolder receives k as its second argument; an
     * unknown k falls through to the item layout.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).k;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int k) {
        if (k == 1) {
            // The carousel is built in code at full screen width and 160 dp tall; the layout
            // params repeat those sizes so the RecyclerView keeps them.
            int width = AppContext.getInstance().getScreenWidth(), height = AppContext.dpToPx(context, 160);
            Carousel carousel = new Carousel(context, width, height);
            carousel.setLayoutParams(new RecyclerView.LayoutParams(width, height));
            carousel.setShowPlace("home");
            return new Holder(carousel);
        }
        // Inflated against parent for its layout params but not attached, since the RecyclerView
        // attaches rows itself.
        return new Holder(inflater.inflate(k == 2 ? R.layout.b_index_heading : R.layout.b_index_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final IndexResponse.IndexItem item = items.get(position);
        // Banner rows have no title view, so binding stops after the banners are shown.
        if (item.k == 1) {
            HomeListAdapter.show((Carousel) holder.itemView, item.banners);
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.title);
        // Headings show only the title: no image and no click listener.
        if (item.k == 2) {
            return;
        }
        AppContext.loadImage(item.imageUrl, (ImageView) holder.itemView.findViewById(R.id.image));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Topics open the topic page from the fragment with the item's id and title; every
                // other k opens the article page with the item's url.
                if (item.k == 6) {
                    fragment.startActivity(new Intent(context, ActivityTopicActivity.class)
                            .putExtra("data_id", item.id).putExtra("topic_title", item.title));
                } else {
                    AppContext.getInstance().openActivity(ArticleDetailActivity.class, item.url, item);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
