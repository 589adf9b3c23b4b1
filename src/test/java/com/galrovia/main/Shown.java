package com.galrovia.main;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
