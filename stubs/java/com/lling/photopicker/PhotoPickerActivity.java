/*
 * Stand-in for lling's PhotoPicker PhotoPickerActivity (not served by any registry): a small
 * picker over the pictures of the device's media store, newest first, three to a row. With extra
 * "select_mode" 1 the user ticks up to "max_num" pictures (default 9) and confirms with Done;
 * with 0 a tap picks one picture at once. The result (RESULT_OK) holds the picked files' paths as
 * a string list under "picker_result". No camera entry is offered ("is_show_camera").
 */
package com.lling.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> picked = new ArrayList<>();
    private int maxNum;
    private boolean multi;
    private TextView title;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxNum = getIntent().getIntExtra("max_num", 9);
        multi = getIntent().getIntExtra("select_mode", 0) == 1;
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (c != null && c.moveToNext()) {
            paths.add(c.getString(0));
        }
        if (c != null) {
            c.close();
        }
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView v = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                v.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inSampleSize = 4;
                v.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), o));
                boolean on = picked.contains(paths.get(position));
                v.setBackgroundColor(on ? Color.rgb(0x20, 0x90, 0xE0) : Color.TRANSPARENT);
                int pad = on ? cell / 12 : 0;
                v.setPadding(pad, pad, pad, pad);
                return v;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (!multi) {
                    picked.add(path);
                    finishWithResult();
                } else if (picked.contains(path)) {
                    picked.remove(path);
                } else if (picked.size() < maxNum) {
                    picked.add(path);
                }
                ((ArrayAdapter<?>) parent.getAdapter()).notifyDataSetChanged();
                showCount();
            }
        });
        title = new TextView(this);
        done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (multi) {
            root.addView(done);
        }
        setContentView(root);
        showCount();
    }

    private void showCount() {
        title.setText(paths.isEmpty() ? "No pictures" : picked.size() + " / " + (multi ? maxNum : 1));
        done.setEnabled(!picked.isEmpty());
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
        finish();
    }
}
