/*
 * Builds the rows of a theme list from SubjectListResponse.SubjectItem objects, plus one extra row
 * after them. getCount reports one more than the list holds, and getItem returns null for that
 * extra position. getView reads that null to choose the "more" text and the screen a tap opens. A
 * theme row opens its articles with its id and name, and the last row opens the more page with a
 * hot-zone index of 1.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.SubjectMoreActivity;
import com.galrovia.main.TagArticleListActivity;

import java.util.ArrayList;

/**
 * The recommended themes: a row per theme (its articles open on a tap), then a last row that opens
 * the more business areas page.
 */
public class SubjectAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<SubjectListResponse.SubjectItem> subjects;

    public SubjectAdapter(Activity activity, ArrayList<SubjectListResponse.SubjectItem> subjects) {
        this.activity = activity;
        this.subjects = subjects;
    }

    @Override
    public int getCount() {
        // The extra row is the trailing "more" entry: with 3 themes the count is 4 and position 3
        // is that row, and an empty list still shows just that one row.
        return subjects.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the list size yields null, and getView treats null as the "more"
        // row rather than as an error.
        return position < subjects.size() ? subjects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.subject_more_item, parent, false);
        }
        // May be null, as for the last row; every use below checks for that before reading the
        // item's fields.
        final SubjectListResponse.SubjectItem item = (SubjectListResponse.SubjectItem) getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(item == null ? "更多商圈" : item.tagName);
        ((TextView) convertView.findViewById(R.id.count)).setText(item == null ? "" : item.shopCount + "个店铺");
        // The listener is set again on every bind because a recycled row may have shown another
        // item; the captured final item keeps the tap in step with the row's current text.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, item == null ? SubjectMoreActivity.class : TagArticleListActivity.class);
                if (item == null) {
                    intent.putExtra("extra_is_hotzone_index", 1);
                } else {
                    intent.putExtra("extra_tag_id", item.tagId);
                    intent.putExtra("extra_tag_name", item.tagName);
                }
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
