/*
 * Drives a post editor made of a title field, a cover image picked from the gallery and then
 * cropped, a vertical list of text and image blocks, and a location and tags chosen on other
 * screens. Blocks live in contentContainer and are tracked in contentViews; image blocks are also
 * kept in imageViews, which caps them at 12. Tapping a block highlights it and shows its delete
 * button, while refreshSelection clears the other blocks; a quick second tap on an image opens a
 * full-screen preview. Every picker and crop step returns through onActivityResult, which
 * dispatches on the request code, or for the location and tag screens on the result code.
 */
package com.galrovia.main;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lling.photopicker.PhotoPickerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import unnamed.LocationInfo;
import unnamed.TagInfo;
import unnamed.DataStore;
import unnamed.ToastManager;
import unnamed.AppContext;

public class SenorShareActivity extends BaseActivity {

    private static final String TAG = "SenorShareActivity";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these three, while
     * the location and tag screens are started with 3025 and 3026.
     */
    private static final int PICK_IMAGE_FOR_CONTENT = 1;
    private static final int PICK_IMAGE_FOR_COVER = 3;
    private static final int CROP_IMG_REQUEST_CODE = 2;

    private RelativeLayout closeLayout;
    private RelativeLayout addTextLayout;
    private RelativeLayout addImageLayout;
    private ImageView coverImage;
    private LinearLayout contentContainer;
    private TextView contentHint;

    private EditText titleEdit;
    private TextView titleHint1;
    private TextView titleHint2;
    private LinearLayout locationLayout;
    private RelativeLayout addTagLayout;
    private FlowLayout tagLayout;
    private TextView locationText;
    private TextView tagTextView;

    /**
     * Every block in the content container, text and image, in the order added; refreshSelection
     * walks this list to reset highlights.
     */
    private ArrayList<View> contentViews;
    /**
     * Image blocks only; its size sets the 12-image cap and how many more the picker may return.
     */
    private ArrayList<View> imageViews;
    private ArrayList<String> imageTags;

    /**
     * Times of the last two taps on selectedView, used to detect a double tap within 500 ms;
     * previousClickTime is reset to 0 when a different image is tapped.
     */
    private long lastClickTime;
    private long previousClickTime;
    private View selectedView;

    /**
     * Temporary JPEG in the external cache that the crop activity writes to; each new crop deletes
     * the previous file and creates a fresh one.
     */
    private File cropFile;

    /**
     * Set from DataStore when the location screen returns.
     */
    private LocationInfo location;
    private ArrayList<TagInfo> tags;

    private View previewLayout;
    private ImageView previewImage;

    /**
     * Image block shown in the preview overlay, which the preview's delete button removes.
     */
    private View previewTargetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_senor_activity_layout);

        assignViews();

    }

    private void assignViews() {
        //TODO NOTE 将相关index改为非硬编码形式
        closeLayout = (RelativeLayout) findViewById(R.id.share_senor_close_layout);
        addTextLayout = (RelativeLayout) findViewById(R.id.share_edit_senor_add_text);
        addImageLayout = (RelativeLayout) findViewById(R.id.share_edit_senor_add_image);

        locationLayout = (LinearLayout) findViewById(R.id.share_edit_sample_add_location_layout);
        addTagLayout = (RelativeLayout) findViewById(R.id.share_edit_sample_add_tag_layout);
        locationText = (TextView) findViewById(R.id.share_edit_sample_location_textview);
        tagTextView = (TextView) findViewById(R.id.share_edit_sample_tag_textview);
        tagLayout = (FlowLayout) findViewById(R.id.share_edit_sample_associate_flowlayout);

        titleHint1 = (TextView) findViewById(R.id.share_edit_senor_title_hint1);
        titleHint2 = (TextView) findViewById(R.id.share_edit_senor_title_hint2);
        contentHint = (TextView) findViewById(R.id.content_hint);
        titleEdit = (EditText) findViewById(R.id.share_edit_senor_title_textview);
        coverImage = (ImageView) findViewById(R.id.share_edit_senor_cover_imageview);
        contentContainer = (LinearLayout) findViewById(R.id.share_edit_senior_edit_layout);

        previewLayout = findViewById(R.id.preview_layout);
        previewImage = (ImageView) findViewById(R.id.preview_pic);

        findViewById(R.id.preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the preview only hides the overlay; the block it showed stays in place.
                previewLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Deleting from the preview removes the double-tapped block from the container and from
        // imageViews, which frees a slot under the 12-image cap.
        findViewById(R.id.preview_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewLayout.setVisibility(View.INVISIBLE);
                contentContainer.removeView(previewTargetView);
                imageViews.remove(previewTargetView);
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cover images come from the system gallery; onActivityResult turns the result
                // into a file URI and hands it to the crop step.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_IMAGE_FOR_COVER);
            }
        });

        titleHint1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTitleHints();
            }
        });
        titleHint2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTitleHints();
            }
        });

        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTitleHints();
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hints hide once the title holds two or more characters; a single character
                // leaves them visible.
                if (titleEdit.getText().toString().length() > 1) {
                    hideTitleHints();
                }
            }
        });

        // The lists are created here, before any listener that uses them can fire.
        contentViews = new ArrayList<>();
        imageViews = new ArrayList<>();
        imageTags = new ArrayList<>();

        addImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentHint.setVisibility(View.GONE);
                // Example: with 5 image blocks the picker may return at most 7 more; at 12 it is
                // not opened and a toast is shown instead.
                if (imageViews.size() < 12) {
                    Intent intent = new Intent(SenorShareActivity.this, PhotoPickerActivity.class);
                    intent.putExtra("is_show_camera", false);
                    intent.putExtra("select_mode", 1);
                    intent.putExtra("max_num", 12 - imageViews.size());
                    startActivityForResult(intent, PICK_IMAGE_FOR_CONTENT);
                } else {
                    ToastManager.getInstance().show("最多添加12张图片");
                }
            }
        });

        addTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentHint.setVisibility(View.GONE);
                // Inflated with no parent, so the layout attributes on the XML root are ignored
                // and the container's default layout params apply once addView attaches it.
                final View view = getLayoutInflater().inflate(R.layout.share_edit_senor_content_layout, null);

                final EditText contentEdit = (EditText) view.findViewById(R.id.content_edit);
                final ImageView deleteView = (ImageView) view.findViewById(R.id.delete_image_view);
                contentContainer.addView(view);
                contentViews.add(view);

                // Clears the highlight on every other block; the new block keeps the look it was
                // inflated with.
                refreshSelection(view);
                // 弹出键盘
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            contentEdit.requestFocus();
                            imm.showSoftInput(contentEdit, 0);
                        }
                    }
                }, 100);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the text block from both the container and contentViews, so
                        // later refreshSelection calls skip it.
                        contentContainer.removeView(view);
                        contentViews.remove(view);
                    }
                });

                contentEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the text first clears every other block's highlight, then
                        // toggles this block's blue border and delete button.
                        refreshSelection(view);
                        if (deleteView.getVisibility() == View.VISIBLE) {
                            contentEdit.setBackgroundResource(R.drawable.black_dot_border);
                            deleteView.setVisibility(View.INVISIBLE);
                        } else {
                            contentEdit.setBackgroundResource(R.drawable.share_senor_content_blue_border);
                            deleteView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent in=new Intent();
                in.setClass(SenorShareActivity.this, NearbyPositionActivity.class);

                // The location screen reports back through DataStore; see the 3025 branch in
                // onActivityResult.
                startActivityForResult(in, 3025);
            }

        });
        addTagLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent in=new Intent();
                in.setClass(SenorShareActivity.this, TagSearchActivity.class);

                // The tag screen reports back through DataStore; see the 3026 branch in
                // onActivityResult.
                startActivityForResult(in, 3026);
            }
        });
    }

    private void hideTitleHints() {
        titleHint1.setVisibility(View.GONE);
        titleHint2.setVisibility(View.GONE);
    }

    /**
     * Resets block highlights: with null it resets every block in contentViews, otherwise every
     * block except the given one, which the caller then toggles. Image blocks lose their
     * background, delete button and double-click hint; text blocks get the dotted border back and
     * hide their delete button.
     */
    private void refreshSelection(View view) {
        if (view == null) {
            for (int i = 0; i < contentViews.size(); i++) {
                View view1 = contentViews.get(i);
                if (isImageItem(view1)) {
                    ImageView contentImage = (ImageView) view1.findViewById(R.id.image_edit);
                    ImageView deleteImage = (ImageView) view1.findViewById(R.id.delete_image_view);
                    contentImage.setBackground(null);
                    deleteImage.setVisibility(View.INVISIBLE);
                    view1.findViewById(R.id.double_click_hint).setVisibility(View.INVISIBLE);
                } else {
                    EditText contentEdit = (EditText) view1.findViewById(R.id.content_edit);
                    ImageView deleteView = (ImageView) view1.findViewById(R.id.delete_image_view);
                    contentEdit.setBackgroundResource(R.drawable.black_dot_border);
                    deleteView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (int i = 0; i < contentViews.size(); i++) {
                View view1 = contentViews.get(i);
                if (view != null && view != view1) {
                    if (isImageItem(view1)) {
                        ImageView contentImage = (ImageView) view1.findViewById(R.id.image_edit);
                        ImageView deleteImage = (ImageView) view1.findViewById(R.id.delete_image_view);
                        contentImage.setBackground(null);
                        deleteImage.setVisibility(View.INVISIBLE);
                        view1.findViewById(R.id.double_click_hint).setVisibility(View.INVISIBLE);
                    } else {
                        EditText contentEdit = (EditText) view1.findViewById(R.id.content_edit);
                        ImageView deleteView = (ImageView) view1.findViewById(R.id.delete_image_view);
                        contentEdit.setBackgroundResource(R.drawable.black_dot_border);
                        deleteView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

    }

    /**
     * A block counts as an image when it has no content_edit child, so any layout without that id
     * is treated as an image block.
     */
    private boolean isImageItem(View view) {
        EditText contentEdit = (EditText) view.findViewById(R.id.content_edit);
        return contentEdit == null;
    }

    /**
     * Turns a content URI into a file URI by reading the MediaStore DATA column of the first row.
     * Returns null when the query gives no cursor, the column is missing, or there is no row or
     * path; a URI with any other scheme comes back unchanged.
     */
    private Uri resolveContentUri(final Uri uri) {
        Uri realUri = uri;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(projection[0]);
                String path = index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
                realUri = path != null ? Uri.fromFile(new File(path)) : null;
                cursor.close();
            } else {
                realUri = null;
            }
        }
        return realUri;
    }

    /**
     * Starts the system crop activity, using the cover's width and height both as the aspect ratio
     * and as the output size, and has the result written to cropFile instead of returned in the
     * intent. Returns false if the temp file cannot be created or no activity handles the intent;
     * true means only that the activity was launched.
     */
    private boolean startCropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        int coverHeigh = (int) getResources().getDimension(R.dimen.share_cover_heigh);
        int coverWidth = (int) getResources().getDimension(R.dimen.share_cover_width);
        Log.i(TAG, "startCropImage: coverHeigh"+coverHeigh);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", coverWidth);
        intent.putExtra("aspectY", coverHeigh);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", coverWidth);
        intent.putExtra("outputY", coverHeigh);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);

        try {
            if (cropFile != null) {
                cropFile.delete();
            }
            cropFile = File.createTempFile("crop_", ".jpg", getExternalCacheDir());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        } catch (IOException e) {
            Log.w("SensorShareActivity", "onActivityResult", e);
            return false;
        }

        boolean success;
        try {
            // When any activity matches, the intent is pinned to the first match, so no chooser
            // appears; with no match, the implicit start throws ActivityNotFoundException.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                ActivityInfo info = list.get(0).activityInfo;
                intent.setClassName(info.packageName, info.name);
            }
            startActivityForResult(intent, CROP_IMG_REQUEST_CODE);
            success = true;
        } catch (ActivityNotFoundException e) {
            Log.w("SensorShareActivity", "onActivityResult", e);
            success = false;
        }
        return success;
    }

    /**
     * Appends one image block per path, in the picker's order, after the existing blocks. Each
     * file is halved while it stays at least the screen width, then scaled to the content width.
     * Files that cannot be decoded are skipped.
     */
    private void addImages(ArrayList<String> paths) {
        // Each path adds a new block, even if the same file was added before.
        for(int i=0;i<paths.size();i++){
            final String path = paths.get(i);
            Bitmap bitmap = decodeForScreenWidth(path);
            if (bitmap == null) {
                continue;
            }
            // Example: a file 3000 pixels wide on a 1080-pixel screen decodes at 1500 wide and is
            // then scaled to the content width.
            bitmap = scaleBitmap(bitmap);

            final View itemView = getLayoutInflater().inflate(R.layout.share_edit_senor_image_layout, null);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.image_edit);
            imageView.setImageBitmap(bitmap);

            final ImageView deleteView = (ImageView) itemView.findViewById(R.id.delete_image_view);
            final TextView hintView = (TextView) itemView.findViewById(R.id.double_click_hint);
            // The block is added in three places: the container for display, contentViews for
            // highlight resets and imageViews for the 12-image cap.
            contentContainer.addView(itemView);
            contentViews.add(itemView);
            imageViews.add(itemView);

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting removes the block from the container and imageViews and drops its
                    // view tag from imageTags.
                    contentContainer.removeView(itemView);
                    String tag = (String) itemView.getTag();
                    imageTags.remove(tag);
                    imageViews.remove(itemView);

                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Timing chains only across repeated taps on the same image; tapping another
                    // image resets previousClickTime to 0, so its first tap can never count as a
                    // double tap. Example: taps on one image at 1000 and 1300 ms leave a gap of
                    // 300, which opens the preview.
                    if (v == selectedView) {
                        previousClickTime = lastClickTime;
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        previousClickTime = 0;
                        lastClickTime = System.currentTimeMillis();
                    }

                    selectedView = v;
                    // 500ms 内连续点击同一张图则打开大图预览
                    if ((lastClickTime - previousClickTime) < 500) {
                        previewTargetView = itemView;
                        previewLayout.setVisibility(View.VISIBLE);
                        // The preview decodes the original file again, at screen width, rather
                        // than reusing the scaled bitmap shown in the list.
                        Bitmap target = decodeForScreenWidth(path);
                        previewImage.setImageBitmap(target);
                    } else {
                        // A single tap clears the other blocks, then toggles this block's
                        // highlight, delete button and hint.
                        refreshSelection(itemView);
                        if (deleteView.getVisibility() == View.VISIBLE) {
                            imageView.setBackground(null);
                            deleteView.setVisibility(View.INVISIBLE);
                            hintView.setVisibility(View.INVISIBLE);
                        } else {
                            imageView.setBackgroundResource(R.drawable.share_senor_image_blue_border);
                            deleteView.setVisibility(View.VISIBLE);
                            hintView.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
        }

    }
    /**
     * The location and tag screens are matched on resultCode inside the non-OK branch, not on
     * requestCode; any other result that is not RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            if (resultCode == 3025) {
                // The location screen leaves its choice in DataStore under associatePosition;
                // nothing changes if that entry is absent.
                Object obj = DataStore.getInstance().get("associatePosition");
                if (obj != null) {
                    location = (LocationInfo) obj;
                    locationText.setText(location.name);
                }
            } else if (resultCode == 3026) {
                tags = (ArrayList<TagInfo>) DataStore.getInstance().get("associateTags");
                // Tag chips are rebuilt from scratch each time; with no tags the layout is emptied
                // but keeps its current visibility.
                tagLayout.removeAllViews();
                if (tags != null && tags.size() > 0) {
                    tagLayout.setVisibility(View.VISIBLE);
                    // The text size is 11 dp converted to pixels and then to sp, and setTextSize
                    // reads its argument as sp.
                    int size = AppContext.dpToPx(AppContext.getInstance().getContext(), 11.0F);
                    int textSize = AppContext.pxToSp(AppContext.getInstance().getContext(), size);
                    for (int i = 0; i < tags.size(); i++) {
                        TagInfo tag = tags.get(i);
                        TextView tagView = new TextView(AppContext.getInstance().getContext());
                        tagView.setText(tag.name);
                        tagView.setGravity(Gravity.CENTER);
                        tagView.setGravity(Gravity.CENTER_VERTICAL);
                        tagView.setTextSize(textSize);
                        tagView.setTextColor(Color.parseColor("#16CFD0"));
                        tagView.setBackgroundResource(R.drawable.blue_border);
                        // Each chip is 26 dp high, with a 10 dp left margin and 5 dp above and
                        // below.
                        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, AppContext.dpToPx(AppContext.getInstance().getContext(), 26.0F));
                        lp.leftMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 10.0F);
                        lp.topMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 5.0F);
                        lp.bottomMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 5.0F);

                        tagLayout.addView(tagView, lp);
                    }
                }

            }
            return;
        }

        int type = requestCode;

        switch (type) {
            case PICK_IMAGE_FOR_CONTENT:
                // Clears all highlights before the new image blocks are appended.
                refreshSelection(null);
                // The picker returns file paths under picker_result.
                ArrayList<String> result = data.getStringArrayListExtra("picker_result");
                addImages(result);
                break;
            case PICK_IMAGE_FOR_COVER:
                // Cropping starts only when the gallery URI resolves to a file path.
                if(data!=null && data.getData() !=null){
                    Uri uri = data.getData();
                    uri = resolveContentUri(uri);
                    if (uri != null) {

                        startCropImage(uri);
                    }
                }

                break;

            case CROP_IMG_REQUEST_CODE:
                if (resultCode == RESULT_OK && cropFile != null) {
                    // The cropped file is scaled to the content width, and the cover view's height
                    // is set to the scaled height so the layout matches the image.
                    Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
                    if (bitmap == null) {
                        break;
                    }
                    bitmap = scaleBitmap(bitmap);
                    coverImage.setImageBitmap(bitmap);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                    layoutParams.height = bitmap.getHeight();
                    coverImage.setLayoutParams(layoutParams);

                }
        }
    }

    /**
     * Scales to the screen width minus twice the adv_share_margin dimension, keeping the aspect
     * ratio, without filtering. Example: a 1080 px screen with a 30 px margin gives 1020 px, so a
     * 2040x1530 bitmap becomes 1020x765.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int displayWidth = AppContext.getInstance().getScreenWidth();
        int margin = (int) getResources().getDimension(R.dimen.adv_share_margin);
        int imageWidth = displayWidth - 2 * margin;
        float aspectRatio = (float) imageWidth / bitmap.getWidth();
        int imageHeight = (int) (aspectRatio * bitmap.getHeight());
        bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
        return bitmap;
    }

    /**
     * Reads only the image bounds first, then decodes with the largest power-of-two inSampleSize
     * that keeps the decoded width at or above the screen width. Example: a 4000 px image on a
     * 1080 px screen gives 4000/2 = 2000, which qualifies, and 4000/4 = 1000, which does not, so
     * the sample size is 2. Images narrower than twice the screen width decode at full size, and a
     * file that cannot be decoded yields null.
     */
    private Bitmap decodeForScreenWidth(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int reqWidth = AppContext.getInstance().getScreenWidth();
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

}
