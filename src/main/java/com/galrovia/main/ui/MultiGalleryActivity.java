/*
 * Lets the user pick several jpeg or png images from device storage, folder by folder, hands their
 * paths to EditArticlePicActivity, and passes that screen's result back to its own caller.
 * onCreate wires the views, then one background thread checks MediaStore for any images and a
 * second one groups them by parent folder into mImageFloders. The main-thread handler then builds
 * and opens the folder popup. Picking a folder fills the grid, and each grid tap comes back
 * through the adapter listener, which toggles the path in mSelectedList, the current folder and
 * the adapter together and moves mSelectCnt. mArrowUp and mTime are shared by the title click and
 * the popup's dismiss paths, so the tap that closed the list does not open it again.
 */
package com.galrovia.main.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrovia.main.R;
import com.galrovia.main.adapter.FolderAdapter;
import com.galrovia.main.adapter.MultiGalleryGridAdapter;
import com.galrovia.main.pojo.GalleryItem;
import com.galrovia.main.pojo.ImageFloder;
import com.galrovia.main.utils.Helper;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 多图添加页面
 */
public class MultiGalleryActivity extends BaseActivity implements View.OnClickListener {

	private GridView mGvGallery;
	private RelativeLayout mActionBar;

	private MultiGalleryGridAdapter mAdapter;
	private FolderAdapter m_floderAdapter;
	private ObjectAnimator translationUp;
	private TextView mTitle, mRightIcon, mTip;
	private LinearLayout mNoData;

	/**
	 * Time in ms of the last popup dismissal, read by isShowPopu to spot a title tap that arrives
	 * with that same dismissal.
	 */
	private long mTime;

	/**
	 * Filled by the first scan thread and only checked for emptiness, which decides between the
	 * no-data view and the folder scan.
	 */
	private ArrayList<GalleryItem> m_imageses = new ArrayList<GalleryItem>();
	private ArrayList<String> mCurrentImageses = new ArrayList<String>();
	private ListView mFolderList;
	/**
	 * Folders already seen during the folder scan; set to null once the scan finishes.
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	/**
	 * Written by the scan thread, then handed to FolderAdapter only after message 1 reaches the
	 * main thread.
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	private int mPicCount;
	/**
	 * Selection limit; onCreate lowers it by the images the caller already has, so 5 existing
	 * leaves 15 here.
	 */
	private int MAX_PIC_COUNT = 20;

	private View mPopupWindowView;
	private PopupWindow mPopupWindow;
	/**
	 * Number of selected images, kept in step with mSelectedList by the grid listener.
	 */
	private int mSelectCnt = 0;
	

	/**
	 * Absolute paths in the order they were tapped; this order is the order sent to the editor.
	 */
	private ArrayList<String> mSelectedList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_gallery_main);

		mPicCount = getIntent().getIntExtra("current_pic_count", 0);
		// Computed before updateActionBar, so the first tip already shows the reduced limit.
		MAX_PIC_COUNT = MAX_PIC_COUNT - mPicCount;
		initView();
		initData();
		setListener();
		updateActionBar();

		getGalleryPhotos();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			/**
			 * 跳转到编辑文章
			 */
			case 13058:

				// 13058 is the code gotoEdit starts the editor with; its paths and count are
				// forwarded unchanged and this screen closes.
				int count = data.getExtras().getInt("edit_pic_count");
				String urlList[] = data.getExtras().getStringArray("edit_article_image_paths");

				Intent intent = new Intent();
				intent.putExtra("edit_article_image_paths", urlList);
				intent.putExtra("edit_pic_count", count);
				setResult(RESULT_OK, intent);
				finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Built while the activity is constructed, so it runs on the main thread. The scan threads
	 * post here: 1 means the folder list is ready, 0 means no jpeg or png was found. A screen
	 * already closed opens no folder list.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message msg) {
			if (msg.what == 1 && !isFinishing()) {
				popGallery();
			} else if (msg.what == 0) {
				mNoData.setVisibility(View.VISIBLE);
			}

			// Returning false lets the Handler's own handleMessage run too, which does nothing
			// here.
			return false;
		}
	});

	/**
	 * True while the folder list is closed (title shows the down arrow), false while it is shown.
	 */
	private boolean mArrowUp = true;

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.title_bar_right_menu:
				if (mSelectCnt > 0) {
					gotoEdit();
				}

				break;
			case R.id.tv_middle_title:

				isShowPopu();
				break;
			case R.id.title_bar_left_menu:
				finish();
			default:
				break;
			}
		}
	}

	/**
	 * Toggles the folder list from the title bar and keeps the arrow icon and mArrowUp in step.
	 */
	private void isShowPopu() {
		long time = System.currentTimeMillis();
		long timeDiv = time - mTime;

		System.out.println("mTime=" + mTime);
		System.out.println("time=" + time);
		// An outside touch on the title first dismisses the list and stamps mTime, then the click
		// arrives; within 150 ms (mTime 1000, click at 1100, diff 100) it counts as that same tap
		// and the list stays closed. mTime starts at 0, so the first click never matches.
		if (timeDiv <= 150) {
			mTitle.setCompoundDrawables(
					null,
					null,
					Helper.getTextViewIcon(MultiGalleryActivity.this,
							R.drawable.multi_gallery_down_arrow), null);
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			mArrowUp = true;
			return;
		}

		if (mArrowUp) {
			mTitle.setCompoundDrawables(
					null,
					null,
					Helper.getTextViewIcon(MultiGalleryActivity.this,
							R.drawable.multi_gallery_up_arrow), null);
			if (mPopupWindow != null) {
				mPopupWindow.showAsDropDown(mActionBar);
			}
			mArrowUp = false;
		} else {
			mTitle.setCompoundDrawables(
					null,
					null,
					Helper.getTextViewIcon(MultiGalleryActivity.this,
							R.drawable.multi_gallery_down_arrow), null);
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			mArrowUp = true;
		}
	}

	private void initView() {
		mGvGallery = (GridView) findViewById(R.id.gv_multi_gallery);
		mTip = (TextView) findViewById(R.id.tv_tip);
		mNoData = (LinearLayout) findViewById(R.id.nodata);
	}

	private void initData() {
		mAdapter = new MultiGalleryGridAdapter(MultiGalleryActivity.this);
		mGvGallery.setAdapter(mAdapter);

		initAnim();
	}

	/**
	 * Flashes the tip from red back to white in 150 ms; started when a tap would go past the
	 * limit.
	 */
	private void initAnim() {
		translationUp = ObjectAnimator.ofInt(mTip, "backgroundColor",
				Color.RED, Color.WHITE);

		translationUp.setInterpolator(new DecelerateInterpolator());
		translationUp.setDuration(150);
		translationUp.setEvaluator(new ArgbEvaluator());
	}

	private void setListener() {

		mAdapter.setOnUpdateActionbarListener(new MultiGalleryGridAdapter.OnUpdateActionbarListener() {

			@Override
			public void notify(int position) {
				// Path is the adapter's current directory joined directly to the tapped file name.
				String absPath = mAdapter.getDir() + (String) mAdapter.getItem(position);
				// The limit only blocks adding: a path already selected in this folder can always
				// be removed, even at the limit.
				if (!m_floderAdapter.getCurrentFloder().isHasExist(absPath)) {
					// With a limit of 15 and 15 selected, a new image only flashes the tip and
					// changes nothing.
					if (mSelectCnt >= MAX_PIC_COUNT) {
						translationUp.start();
						return;
					}
				}

				// The path is toggled in three places that must stay in step: the activity list,
				// the folder's own record and the adapter.
				addSelectedMap(absPath);
				m_floderAdapter.getCurrentFloder().addSelectedMap(absPath);

				// The adapter's return value sets the direction: true means the path was added, so
				// the count rises; false means it fell out.
				if (mAdapter.addSelectedMap(absPath)) {
					mSelectCnt += 1;
					updateSelectCnt(mSelectCnt);
				} else {
					mSelectCnt -= 1;
					updateSelectCnt(mSelectCnt);
				}

			}
		});
	}

	private void updateActionBar() {
		mActionBar = (RelativeLayout) findViewById(R.id.actionbar);
		TextView leftIcon = (TextView) findViewById(R.id.tv_left_icon);
		mRightIcon = (TextView) findViewById(R.id.title_bar_right_menu);
		mTitle = (TextView) findViewById(R.id.tv_middle_title);

		leftIcon.setText(getResources().getString(R.string.cancel));
		mTitle.setText(getResources().getString(R.string.multi_gallery));

		setTitleStatus();
		updateSelectCnt(mSelectCnt);

		mRightIcon.setOnClickListener(this);
		mRightIcon.setVisibility(View.VISIBLE);

		mTitle.setOnClickListener(this);
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
	}

	/**
	 * Shows the selected count on the confirm button and the remaining count in the tip.
	 */
	private void updateSelectCnt(int cnt) {
		// Clamps to 0..MAX_PIC_COUNT; with a limit of 15 and 4 picked, the button shows 4 and the
		// tip 11.
		if (cnt < 0) {
			cnt = 0;
		} else if (cnt > MAX_PIC_COUNT) {
			cnt = MAX_PIC_COUNT;
		}

		CharSequence OK = getString(R.string.multi_gallery_confirm, cnt);
		mRightIcon.setText(OK);
		int tempCount = MAX_PIC_COUNT - cnt;
		CharSequence txt = getString(R.string.multi_gallery_select_count, tempCount > 0 ? tempCount
				: 0);
		mTip.setText(txt);
		if (tempCount < 0) {
			mTip.setBackgroundResource(R.color.article_delete_item_ok);
			mTip.setTextColor(getResources().getColor(R.color.white));
		}else{
			mTip.setBackgroundResource(R.color.white);
			mTip.setTextColor(getResources().getColor(R.color.find_item));
		}
	}

	/**
	 * Applies the current mArrowUp state to the icon and popup without toggling it; the popup is
	 * still null on the first call from updateActionBar.
	 */
	private void setTitleStatus() {
		if (mArrowUp) {
			mTitle.setCompoundDrawables(
					null,
					null,
					Helper.getTextViewIcon(MultiGalleryActivity.this,
							R.drawable.multi_gallery_down_arrow), null);
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
		} else {
			mTitle.setCompoundDrawables(
					null,
					null,
					Helper.getTextViewIcon(MultiGalleryActivity.this,
							R.drawable.multi_gallery_up_arrow), null);
			if (mPopupWindow != null) {
				mPopupWindow.showAsDropDown(mActionBar);
			}
		}
	}

	/**
	 * Toggles a path: it is added if absent, otherwise its first match is removed, found by a
	 * linear search.
	 */
	public void addSelectedMap(String absPath) {
		int index = -1;
		for (int i = 0; i < mSelectedList.size(); i++) {
			if (absPath.equals(mSelectedList.get(i))) {
				index = i;
				break;
			}
		}

		if (index < 0) {
			mSelectedList.add(absPath);
		} else {
			mSelectedList.remove(index);
		}
	}

	/**
	 * The result comes back to onActivityResult under the same request code 13058.
	 */
	private void gotoEdit() {
		Intent intent = new Intent();

		intent.setClass(MultiGalleryActivity.this, EditArticlePicActivity.class);
		intent.putExtra("edit_article_image_paths", iteratMap());
		startActivityForResult(intent, 13058);
	}

	/**
	 * get all Photos
	 */
	private void getGalleryPhotos() {
		// Without mounted external storage it stops with a toast and sends no message, so neither
		// the popup nor the no-data view appears.
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(MultiGalleryActivity.this, getResources().getString(R.string.nosdcard),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// MediaStore queries run off the main thread; results reach the UI only through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				final String[] columns = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.MIME_TYPE,
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATE_MODIFIED };

				// Only jpeg and png rows, newest first.
				Cursor imageCursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");

				int dataColumnIndex = imageCursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				while (imageCursor.moveToNext()) {
					GalleryItem item = new GalleryItem();
					item.sdcardPath = imageCursor.getString(dataColumnIndex);

					m_imageses.add(item);
				}

				if (imageCursor != null) {
					imageCursor.close();
				}

				// Message 0 shows the no-data view; otherwise a second thread builds the folder
				// list.
				if (m_imageses.size() == 0) {
					handler.sendEmptyMessage(0);
				} else {
					getImages();
				}
			}
		}).start();
	}

	/**
	 * Collects the folders that contain images, with their first image and picture count.
	 */
	private void getImages() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				String firstImage = null;

				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();

				// Sorted by DATE_MODIFIED ascending, so the first path seen in a folder, kept as
				// its first image, is its oldest by that date.
				Cursor mCursor = mContentResolver.query(
						mImageUri,
						null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				Log.e("TAG", mCursor.getCount() + "");
				while (mCursor.moveToNext()) {

					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					if (firstImage == null) {
						firstImage = path;
					}

					File parentFile = new File(path).getParentFile();
					if (parentFile == null) {
						continue;
					}
					String dir = parentFile.getAbsolutePath();
					// Each folder is recorded once, the first time one of its images comes up.
					if (mDirPaths.contains(dir)) {
						continue;
					}
					mDirPaths.add(dir);
					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setDir(dir);
					imageFloder.setFirstImagePath(path);
					// The count comes from the files on disk, not from MediaStore; endsWith is
					// case-sensitive, so a name ending in ".JPG" is not counted.
					String[] pictures = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					});
					// A folder that can't be listed (gone, or not readable) is left out.
					if (pictures == null) {
						continue;
					}
					int picSize = pictures.length;

					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);
				}
				mCursor.close();

				// Message 1 is sent after the scan so the popup sees the finished mImageFloders.
				mDirPaths = null;
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Builds a focusable, full-width popup over the folder list and opens it once the scan is
	 * done.
	 */
	private void popGallery() {
		initMenuView();
		mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mPopupWindow.dismiss();
				mTitle.setCompoundDrawables(
						null,
						null,
						Helper.getTextViewIcon(MultiGalleryActivity.this,
								R.drawable.multi_gallery_down_arrow), null);
				// Stamped so isShowPopu can tell this dismissal from a new title tap.
				mTime = System.currentTimeMillis();

				mArrowUp = true;
			}
		});
		// With mArrowUp still true this opens the list at once under the action bar.
		isShowPopu();
		// Touch modal is turned off through reflection, and the interceptor below handles touches
		// outside the list.
		setPopupWindowTouchModal(mPopupWindow, false);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// An outside touch closes the list, resets the arrow and stamps mTime, the same
				// steps as the dismiss listener.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mTitle.setCompoundDrawables(
								null,
								null,
								Helper.getTextViewIcon(MultiGalleryActivity.this,
										R.drawable.multi_gallery_down_arrow),
								null);
						mTime = System.currentTimeMillis();
						mArrowUp = true;
					}
				}
				return false;
			}
		});

	}

	/**
	 * Inflates the folder list and wires its adapter; called anew each time popGallery runs.
	 */
	private void initMenuView() {
		mPopupWindowView = LayoutInflater.from(this).inflate(R.layout.multi_gallery_folder_path,
				null);
		mFolderList = (ListView) mPopupWindowView.findViewById(R.id.lv_folder_path);
		m_floderAdapter = new FolderAdapter(mImageFloders, this);
		mFolderList.setAdapter(m_floderAdapter);
		mFolderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a folder lists its image files again from disk with the same extension
				// filter as the scan.
				ImageFloder imageFloder = (com.galrovia.main.pojo.ImageFloder) parent
						.getAdapter().getItem(position);
				m_floderAdapter.setCheck(position);

				File mImgDir = new File(imageFloder.getDir());
				List<String> ims = Arrays.asList(mImgDir.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						if (filename.endsWith(".jpg") || filename.endsWith(".png")
								|| filename.endsWith(".jpeg"))
							return true;
						return false;
					}
				}));

				// The grid gets the new names, the folder path used to build absolute paths, and
				// that folder's saved selections so earlier picks stay marked.
				mCurrentImageses.clear();
				mCurrentImageses.addAll(ims);

				mAdapter.setData(mCurrentImageses);
				mAdapter.setDir(imageFloder.getDir());
				mAdapter.setSelectedMap(m_floderAdapter.getCurrentFloder().getSelectedMap());
				// Title shows the folder's name without its first character.
				mTitle.setText(imageFloder.getName().substring(1));
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Copies the selection into an array in tap order, the form the edit intent carries.
	 */
	public String[] iteratMap() {
		return mSelectedList.toArray(new String[mSelectedList.size()]);
	}

	// setTouchModal is hidden in PopupWindow, so it is called through reflection
	private void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
		// A null popup is left untouched; a failed reflective call is printed and the popup keeps
		// its default behaviour.
		if (null == popupWindow) {
			return;
		}
		Method method;
		try {
			method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
			method.setAccessible(true);
			method.invoke(popupWindow, touchModal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
