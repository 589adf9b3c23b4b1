package com.galrovia.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What a list shows: the text of one view of each row, as its adapter draws it. The server is shared
 * by all tests, so lists may hold rows other tests added: check the seed's rows keep their order.
 */
public final class Shown {
    private Shown() {
    }

    public static List<String> texts(AdapterView<?> list, int textViewId) {
        List<String> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row == null ? null : (TextView) row.findViewById(textViewId);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /** What a recycler view shows: the text of one view of each row that has it. */
    public static List<String> texts(RecyclerView list, int textViewId) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = (TextView) holder.itemView.findViewById(textViewId);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether all the expected texts are shown, in this order (other rows may come between). */
    public static boolean inOrder(List<String> shown, String... expected) {
        int from = 0;
        for (String text : expected) {
            int i = shown.subList(from, shown.size()).indexOf(text);
            if (i < 0) {
                return false;
            }
            from += i + 1;
        }
        return true;
    }

    /** Whether the laid-out children of this layout (chips) each stand at a left/top of their own. */
    public static boolean apart(ViewGroup layout) {
        Set<String> places = new HashSet<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            places.add(layout.getChildAt(i).getLeft() + "," + layout.getChildAt(i).getTop());
        }
        return layout.getChildCount() > 1 && places.size() == layout.getChildCount();
    }

    /** Makes the app unlocated again (AppPrefs is process-wide; a screen that locates leaves it set). */
    public static void forgetLocation() {
        try {
            for (String field : new String[] {"cityId", "locationStatus", "city", "district"}) {
                java.lang.reflect.Field f = unnamed.AppPrefs.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(unnamed.AppPrefs.getInstance(), field.equals("cityId") || field.equals("locationStatus") ? "0" : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
