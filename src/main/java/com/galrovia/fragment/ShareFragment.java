/*
 * Builds a post from typed text, up to 12 picked images, an optional place and optional tags, then
 * publishes it in two network steps. onCreateView wires the views and click handlers, and the
 * picker screens return through onActivityResult, which adds, swaps or drops entries in
 * imageViews, imagePaths and the image container together. submit checks login and input, builds
 * the upload list on a background thread, and uploadImages sends the files. On upload success,
 * publishArticle posts a signed JSON body that embeds the returned picture URLs. A successful
 * publish clears the form through resetForm, posted to the handler stored in DataStore under
 * "mainHandler".
 */
package com.galrovia.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrovia.main.LoginActivity;
import com.galrovia.main.NearbyPositionActivity;
import com.galrovia.main.R;
import com.galrovia.main.SenorShareActivity;
import com.galrovia.main.ShareNoticeActivity;
import com.galrovia.main.TagSearchActivity;
import com.galrovia.widget.RoundImageViewByXfermode;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lling.photopicker.PhotoPickerActivity;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONObject;

import unnamed.ApiParams.ArticleParams;
import unnamed.ApiResponse;
import unnamed.ArticleWriteResponse;
import unnamed.ActionSheetDialog;
import unnamed.ActionSheetDialog.OnSheetItemClickListener;
import unnamed.ActionSheetDialog.SheetItemColor;
import unnamed.AppContext;
import com.umeng.analytics.MobclickAgent;
import unnamed.DataCallback;
import unnamed.DataStore;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoadingManager;
import unnamed.LocationInfo;
import unnamed.LoginManager;
import unnamed.MultipartRequest;
import unnamed.PicUploadResponse;
import unnamed.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import unnamed.TagInfo;
import unnamed.ToastManager;
import unnamed.UploadFile;
import unnamed.CityManager;

@Instrumented
public class ShareFragment extends Fragment implements DataCallback{

	private View rootView;
	private TextView contentEdit;
	private ImageView addImageButton;
	private FlowLayout imageContainer;
	private TextView locationText;
	private TextView tagText;
	private ImageView knowImage;
	private Button releaseButton;
	
	private LinearLayout locationLayout;
	private RelativeLayout tagLayout;
	private RelativeLayout senorKnowLayout;
	private FlowLayout associateLayout;
	
	
	
	/**
	 * Thumbnail views currently shown in imageContainer; its size is what limits picking to 12,
	 * and resetForm removes each of these views from the container.
	 */
	private ArrayList<ImageView> imageViews;
	/**
	 * File paths that submit uploads, one UploadFile each; validateContent refuses to submit while
	 * this is empty.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * Replaced by the URL list the upload returns, then read by buildArticleJson to add one pic
	 * entry per URL.
	 */
	private ArrayList<String> uploadedPicUrls;
	/**
	 * The thumbnail whose replace action was tapped; the replaceRequestCode result looks it up in
	 * both imageViews and imageContainer.
	 */
	private ImageView replacingImage;
	
	/**
	 * Request codes for a single gallery pick and for replacing a shown thumbnail; both results
	 * are read as one URI from data.getData().
	 */
	private final int pickRequestCode = 3022;
	private final int replaceRequestCode = 3023;
	/**
	 * Edge length in pixels of each square thumbnail and of the add button, computed once in
	 * onCreateView.
	 */
	private int thumbnailSize;
	
	/**
	 * Place chosen through NearbyPositionActivity; buildArticleJson sends its id, or 0 while this
	 * is null.
	 */
	private LocationInfo associatedPosition;
	
	/**
	 * Tags chosen through TagSearchActivity; each id is appended to the comma-joined tags field of
	 * the article.
	 */
	private ArrayList<TagInfo> associatedTags;
	
	/**
	 * Told after each edit whether the text box is empty; both notifications are skipped while it
	 * is null.
	 */
	private TextStateListener stateListener;
	
	@Override
	public void onPause() {
		VdsAgent.onFragmentPause(this);
		super.onPause();
		// Ends the "Share" page record that onResume starts, so each visible span of this page is
		// timed.
		MobclickAgent.onPageEnd("Share");
	}
	
	@Override
	public void onResume() {
		VdsAgent.onFragmentResume(this);
		super.onResume();
		MobclickAgent.onPageStart("Share");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The lists are recreated on every view creation, so images picked before a view was
		// destroyed are not carried over.
		imageViews = new ArrayList<ImageView>();
		imagePaths = new ArrayList<String>();
		uploadedPicUrls = new ArrayList<String>();
		rootView = inflater.inflate(R.layout.share_edit_sample_fragment_layout, container, false);
		contentEdit = (TextView)rootView.findViewById(R.id.share_edit_sample_detail_edittext);
		addImageButton = (ImageView)rootView.findViewById(R.id.share_edit_sample_add_imageview);
		knowImage = (ImageView)rootView.findViewById(R.id.share_edit_sample_know_imageview);
		imageContainer = (FlowLayout)rootView.findViewById(R.id.share_edit_sample_images_layout);
		locationText = (TextView)rootView.findViewById(R.id.share_edit_sample_location_textview);
		tagText = (TextView)rootView.findViewById(R.id.share_edit_sample_tag_textview);
		locationLayout = (LinearLayout)rootView.findViewById(R.id.share_edit_sample_add_location_layout);
		tagLayout = (RelativeLayout)rootView.findViewById(R.id.share_edit_sample_add_tag_layout);
		senorKnowLayout = (RelativeLayout)rootView.findViewById(R.id.share_edit_senor_know_layout);
		associateLayout = (FlowLayout)rootView.findViewById(R.id.share_edit_sample_associate_flowlayout);
		releaseButton = (Button)rootView.findViewById(R.id.share_release_button);
		releaseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				submit();
			}
		});
		// Opens SenorShareActivity through the application context without waiting for a result.
		senorKnowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent();
				intent.setClass(AppContext.getInstance().getContext(), SenorShareActivity.class);
				AppContext.getInstance().getContext().startActivity(intent);
			}
		});
		
		// Opens ShareNoticeActivity the same way, with no result expected.
		knowImage.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent();
				intent.setClass(AppContext.getInstance().getContext(), ShareNoticeActivity.class);
				AppContext.getInstance().getContext().startActivity(intent);
			}
		});
		
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, not only when emptiness flips, so the listener can get
				// onContentFilled many times in a row while typing.
				if(contentEdit.getText().toString().length() > 0) {
					if(stateListener != null) {
						stateListener.onContentFilled();
					}
				}
				else {
					if(stateListener != null) {
						stateListener.onContentCleared();
					}
				}
			}
		});
		
		locationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent();
				intent.setClass(AppContext.getInstance().getContext(), NearbyPositionActivity.class);
				// 3025 is the code onActivityResult checks before reading the chosen place from
				// DataStore.
				startActivityForResult(intent, 3025);
			}
		});
		
		tagLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent();
				intent.setClass(AppContext.getInstance().getContext(), TagSearchActivity.class);
				// 3026 is the code onActivityResult checks before rebuilding the tag chips from
				// DataStore.
				startActivityForResult(intent, 3026);
			}
		});
		
		addImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Example: with 5 thumbnails shown, the picker is allowed 12 - 5 = 7 more; at 12
				// it is not opened and a limit toast is shown.
				if(imageViews.size()<12) {
					Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
					intent.putExtra("is_show_camera", false);
					intent.putExtra("select_mode", 1);
					intent.putExtra("max_num", 12 - imageViews.size());
					// Request code 1 is the case in onActivityResult that reads the
					// "picker_result" path list.
					startActivityForResult(intent, 1);
				}
				else {
					ToastManager.getInstance().show("最多添加" + 12 + "张图片");
				}
			}
		});
		
		// Fits four thumbnails per row: screen width minus 70 dp of margins, divided by 4.
		// Example: if the width is 1080 px and 70 dp is 210 px, each side is (1080 - 210) / 4 =
		// 217 px.
		thumbnailSize = (AppContext.getInstance().getScreenWidth() -
				AppContext.dpToPx(AppContext.getInstance().getContext(), 70)) / 4;
		// The add button gets the same square size so that it lines up with the thumbnails in the
		// flow grid.
		FlowLayout.LayoutParams params = (FlowLayout.LayoutParams)addImageButton.getLayoutParams();
		params.width = thumbnailSize;
		params.height = thumbnailSize;
		addImageButton.setLayoutParams(params);
		
		return rootView;
	}
	
	@Override
	public void onDataLoaded(ApiResponse r) {
		
	}
	
	/**
	 * Starts the system content picker with the caller's request code; if no app handles it, a
	 * toast is shown instead of letting the exception escape.
	 */
	public void openGallery(int requestCode) {
		try {
			startActivityForResult(createGetContentIntent(),
									requestCode);
		} catch (ActivityNotFoundException anf) {
			Toast toast = Toast.makeText(AppContext.getInstance().getContext(), "读取相册失败",
					Toast.LENGTH_LONG);
			if(!(toast instanceof Toast)) {
				toast.show();
			}
			else {
				VdsAgent.showToast((Toast)toast);
			}
		}
	}
	
	private Intent createGetContentIntent() {
		// ACTION_GET_CONTENT restricted to image MIME types; the pick comes back as a URI in
		// data.getData().
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		return intent;
	}
	
	/**
	 * Routes each picker result: on RESULT_OK the three image cases add or swap thumbnails;
	 * otherwise codes 3025 and 3026 refresh the place and the tags from DataStore.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Paths come in the order the picker returned them; each one is decoded, cut
                    // to a centred thumbnailSize square and inserted into the grid.
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra("picker_result");
                    for(int i = 0; i < selectedPhotos.size(); i ++) {
                    	String photoPath = selectedPhotos.get(i);
                    	Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    	// OPTIONS_RECYCLE_INPUT frees the full-size bitmap once the thumbnail is
                    	// made, so only the small copy stays in memory.
                    	Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, thumbnailSize, thumbnailSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    	RoundImageViewByXfermode imageView = new RoundImageViewByXfermode(AppContext.getInstance().getContext());
                    	imageView.setType(1);
                    	imageView.setImageBitmap(thumbnail);
                    	// The tag is the view's position in imageViews at the moment it is added.
                    	// A later replace looks the view up in imageViews instead of reading this
                    	// tag.
                    	imageView.setTag(imageViews.size());
                    	imageViews.add(imageView);
                    	imagePaths.add(photoPath);
                    	// Inserting at childCount - 1 puts the thumbnail just before the
                    	// container's current last child, which therefore stays at the end.
                    	addImageToLayout(imageView, imageContainer.getChildCount() - 1);
                    	// Each thumbnail opens a sheet with replace and delete actions; the
                    	// handlers capture this view and its path, so delete removes this exact
                    	// pair.
                    	imageView.setOnClickListener(new View.OnClickListener() {
            				
            				@Override
            				@Instrumented
            				public void onClick(View v) {
            					VdsAgent.onClick(this, v);
            					new ActionSheetDialog(AppContext.getInstance().getContext())
            					.setup()
            					.setCancelable(true)
            					.setCanceledOnTouchOutside(true)
            					.addButton("更换", SheetItemColor.Blue,
            							new OnSheetItemClickListener() {

            								@Override
            								public void onClick(int which) {
            									// Remembered so that the replaceRequestCode result
            									// knows which view to swap out.
            									replacingImage = imageView;
            									openGallery(replaceRequestCode);
            								}
            							})
            					.addButton("删除", SheetItemColor.Blue,
            							new OnSheetItemClickListener() {

            								@Override
            								public void onClick(int which) {
            									imageContainer.removeView(imageView);
            									imageViews.remove(imageView);
            									// Removes by value, so if the same path was added
            									// twice, the first matching entry is the one
            									// dropped.
            									imagePaths.remove(photoPath);
            								}
            							}).show();
            				}
            			});
                    	
                    }
                    break;
                case pickRequestCode: {
                	// A single URI from the content picker, turned into a file path by
                	// AppContext.getPath before decoding.
                	Uri uri = data.getData();
                	String picturePath = AppContext.getInstance().getPath(uri);
                	Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                	Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, thumbnailSize, thumbnailSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                	RoundImageViewByXfermode imageView = new RoundImageViewByXfermode(AppContext.getInstance().getContext());
                	imageView.setType(1);
                	imageView.setImageBitmap(thumbnail);
                	imageView.setTag(imageViews.size());
                	imageViews.add(imageView);
                	imagePaths.add(picturePath);
                	addImageToLayout(imageView, imageContainer.getChildCount() - 1);
                	imageView.setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				@Instrumented
        				public void onClick(View v) {
        					VdsAgent.onClick(this, v);
        					new ActionSheetDialog(AppContext.getInstance().getContext())
        					.setup()
        					.setCancelable(true)
        					.setCanceledOnTouchOutside(true)
        					.addButton("更换", SheetItemColor.Blue,
        							new OnSheetItemClickListener() {

        								@Override
        								public void onClick(int which) {
        									replacingImage = imageView;
        									openGallery(replaceRequestCode);
        								}
        							})
        					.addButton("删除", SheetItemColor.Blue,
        							new OnSheetItemClickListener() {

        								@Override
        								public void onClick(int which) {
        									imageContainer.removeView(imageView);
        									imageViews.remove(imageView);
        									imagePaths.remove(picturePath);
        								}
        							}).show();
        				}
        			});
                	break;
                }
                case replaceRequestCode: {
                	// Put the newly chosen picture where the tapped one was
                	Uri uri = data.getData();
                	String picturePath = AppContext.getInstance().getPath(uri);
                	Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                	Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, thumbnailSize, thumbnailSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                	RoundImageViewByXfermode imageView = new RoundImageViewByXfermode(AppContext.getInstance().getContext());
                	imageView.setType(1);
                	imageView.setImageBitmap(thumbnail);
                	// The new view goes at the end, so the index found next for the old view is
                	// unchanged by this add.
                	imageViews.add(imageView);
                	// The old view's position in imageViews selects which path to drop. The new path is appended to
                	// the end of imagePaths rather than put at that index.
                	int replaceIndex = imageViews.indexOf(replacingImage);
                	// Example: with paths A, B, C and B replaced, index 1 is dropped and the new
                	// path goes last, giving A, C, new.
                	imagePaths.remove(replaceIndex);
                	imagePaths.add(picturePath);
                	// The new view takes the old view's slot in the container before the old one
                	// is removed, so its grid position is kept.
                	addImageToLayout(imageView, imageContainer.indexOfChild(replacingImage));
                	imageContainer.removeView(replacingImage);
                	imageViews.remove(replacingImage);
                	// The replacement gets the same replace and delete sheet, bound to its own
                	// view and path.
                	imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							new ActionSheetDialog(AppContext.getInstance().getContext())
        					.setup()
        					.setCancelable(true)
        					.setCanceledOnTouchOutside(true)
        					.addButton("更换", SheetItemColor.Blue,
        							new OnSheetItemClickListener() {

        								@Override
        								public void onClick(int which) {
        									replacingImage = imageView;
        									openGallery(replaceRequestCode);
        								}
        							})
        					.addButton("删除", SheetItemColor.Blue,
        							new OnSheetItemClickListener() {

        								@Override
        								public void onClick(int which) {
        									imageContainer.removeView(imageView);
        									imageViews.remove(imageView);
        									imagePaths.remove(picturePath);
        								}
        							}).show();
						}
					});
                	break;
                }
                default:
                	break;
            }   
        } else {
            // The location and tag pickers hand back their choice through DataStore
        	if(requestCode == 3025) {
        		// If DataStore holds no place, the previously shown place and associatedPosition
        		// are kept.
        		if(DataStore.getInstance().get("associatePosition")!=null) {
	        		associatedPosition = (LocationInfo)DataStore.getInstance().get("associatePosition");
	        		locationText.setText(associatedPosition.name);
	        		locationText.setTextColor(Color.parseColor("#aaaaaa"));
        		}
        	}
        	else if(requestCode == 3026) {
        		// Chips are rebuilt from scratch; with a null or empty stored list the row is left
        		// empty and the placeholder visibility is not changed here.
        		associateLayout.removeAllViews();
        		associatedTags = (ArrayList<TagInfo>)DataStore.getInstance().get("associateTags");
        		if(associatedTags != null && associatedTags.size() > 0) {
        			tagText.setVisibility(View.INVISIBLE);
        			associateLayout.setVisibility(View.VISIBLE);
        			// 14 dp is turned into pixels and back into sp because setTextSize with one
        			// argument reads its value as sp.
        			int textSizeDPX = AppContext.dpToPx(
							AppContext.getInstance().getContext(), 14);
					int textSizeDPS = AppContext.pxToSp(
							AppContext.getInstance().getContext(), textSizeDPX);
	        		for(int i = 0; i < associatedTags.size(); i ++) {
	        			TagInfo tag = associatedTags.get(i);
	        			TextView textview = new TextView(AppContext.getInstance().getContext());
	        			textview.setText(tag.name);
	        			textview.setGravity(Gravity.CENTER);
	        			textview.setGravity(Gravity.CENTER_VERTICAL);
						textview.setTextSize(textSizeDPS);
						textview.setTextColor(Color.parseColor("#16CFD0"));
						textview.setBackgroundResource(R.drawable.blue_border);
						// Each chip is 26 dp tall and as wide as its text, with 10 dp on the left
						// and 5 dp above and below.
						FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
								FlowLayout.LayoutParams.WRAP_CONTENT,
								AppContext.dpToPx(AppContext.getInstance().getContext(), 26));
						params.leftMargin = AppContext.dpToPx(
											AppContext.getInstance().getContext(), 10);
						params.topMargin = AppContext.dpToPx(
								AppContext.getInstance().getContext(), 5);
						params.bottomMargin = AppContext.dpToPx(
												AppContext.getInstance().getContext(), 5);
						associateLayout.addView(textview, params);
	        		}
        		}
        	}
        }
	}
	
	/**
	 * Inserts a thumbnail at the given child index with 10 dp left and bottom margins; its size
	 * follows the bitmap, since the params wrap content.
	 */
	private void addImageToLayout(ImageView imageView, int index) {
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 10);
		params.bottomMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 10);
		imageContainer.addView(imageView, index, params);
	}
	
	private boolean validateContent() {
		// Text is checked first, so a post with no text and no images only reports the missing
		// text.
		if(contentEdit.getText()==null || contentEdit.getText().toString().length() == 0) {
			ToastManager.getInstance().show("请填写内容");
			return false;
		}
		else if(imagePaths.size() == 0) {
			ToastManager.getInstance().show("请至少添加一张图片");
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false both when not logged in and when detached. Logged-out users are sent to
	 * LoginActivity through the host activity with code 3027, so that result reaches the
	 * activity's onActivityResult, not this fragment's.
	 */
	private boolean checkLoggedIn() {
		if(!LoginManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent();
			if(getActivity() == null) {
				return false;
			}
			intent.setClass(getActivity(), LoginActivity.class);
			getActivity().startActivityForResult(intent, 3027);
			return false;
		}
		return true;
	}
	
	public void submit() {
		// Login is checked before the loading indicator appears, and the validation failure below
		// dismisses it again before returning.
		if(!checkLoggedIn()) {
			return;
		}
		LoadingManager.getInstance().show();
		if(!validateContent()) {
			LoadingManager.getInstance().dismiss();
			return;
		}
		
		// The file list is built off the main thread; the upload itself is queued on RequestQueue.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<UploadFile> filesToUpload = new ArrayList<UploadFile>();
				for(int i = 0; i < imagePaths.size(); i ++) {
					UploadFile file = new UploadFile();
					// Every file uses the same form field name, img[], so the server receives them
					// as one array.
					file.setFormName("img[]");
					file.setFilePath(imagePaths.get(i));
					filesToUpload.add(file);
				}
				uploadImages(filesToUpload);
			}
		}).start();
	}
	
	/**
	 * Upload step of the publish chain: on success it stores the returned URLs and calls
	 * publishArticle; a failed response or a network error dismisses the loader and shows an
	 * upload failure toast.
	 */
	private void uploadImages(List<UploadFile> filesToUpload) {
		RequestQueue.getInstance().add(new MultipartRequest<PicUploadResponse>(
    			"http://api.example/articlepic/upload_multi_pics", filesToUpload,
				PicUploadResponse.class, new Listener<PicUploadResponse>() {

					@Override
					public void onResponse(PicUploadResponse response) {
						if(response.isSuccess()) {
							// 上传图片成功，将用户、标签、位置和所有图片的网络地址放进文章进行发布
							uploadedPicUrls = response.urls;
							publishArticle();
						}
						else {
							LoadingManager.getInstance().dismiss();
							ToastManager.getInstance().show("上传图片失败");
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingManager.getInstance().dismiss();
						ToastManager.getInstance().show("上传图片失败");
						error.printStackTrace();
					}
				}));
	}
	
	/**
	 * Final step. Both listeners post their UI work to the handler stored as "mainHandler" in
	 * DataStore, so the loader dismissal, the toast and resetForm run on that handler's thread.
	 */
	private void publishArticle() {
		String  url = "http://api.example/article/write";
		String json = buildArticleJson();
		RequestQueue.getInstance().add(new JsonRequest<ArticleWriteResponse>(
    			url, json, ArticleWriteResponse.class,
				new Listener<ArticleWriteResponse>() {

					@Override
					public void onResponse(final ArticleWriteResponse response) {
						// The handler is read from DataStore on each response rather than kept in
						// a field.
						Handler handler = (Handler)DataStore.getInstance().get("mainHandler");
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								LoadingManager.getInstance().dismiss();
								if(response.isSuccess()) {
									ToastManager.getInstance().show("发布成功");
									resetForm();
								}
								else {
									ToastManager.getInstance().show("发布失败");
								}
							}
						});
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError error) {
						Handler handler = (Handler)DataStore.getInstance().get("mainHandler");
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								LoadingManager.getInstance().dismiss();
								ToastManager.getInstance().show("发布失败");
								error.printStackTrace();
							}
						});
						
					}
				}));
	}
	
	/**
	 * Removes each thumbnail view from the container before imageViews is cleared, since the loop
	 * reads the views from that list; then clears the text, place, tags and stored URLs.
	 */
	private void resetForm() {
		contentEdit.setText("");
		for(int i = 0; i < imageViews.size(); i ++) {
			imageContainer.removeView(imageViews.get(i));
		}
		locationText.setText("添加地点");
		associatedPosition = null;
		associateLayout.removeAllViews();
		associateLayout.setVisibility(View.INVISIBLE);
		tagText.setVisibility(View.VISIBLE);
		imagePaths.clear();
		imageViews.clear();
		replacingImage = null;
		// associatedTags stays null until a 3026 result has been read.
		if(associatedTags != null) {
			associatedTags.clear();
		}
		uploadedPicUrls.clear();
	}
	
	/**
	 * Fills ArticleParams, serialises it with Gson and returns AppContext.sign applied to that
	 * JSON string.
	 */
	private String buildArticleJson() {
		ArticleParams articleParams = new ArticleParams();
		articleParams.userId = LoginManager.getInstance().getUserId();
		articleParams.cityName = CityManager.getInstance().getCity();
		articleParams.remark = "";
		if(associatedPosition!=null) {
			articleParams.locationId = associatedPosition.id;
		}
		else {
			articleParams.locationId = 0;
		}
		
		// Each id is prefixed with a comma, so tags 4 and 9 give ",4,9", and no tags give an empty
		// string.
		String tags = "";
		if(associatedTags!=null) {
			for(int i = 0; i < associatedTags.size(); i ++) {
				tags += ",";
				TagInfo tag = associatedTags.get(i);
				tags+=tag.id;
			}
		}
		articleParams.tags = tags;
		
		// The text is quoted so that quotes or line breaks in it keep the content valid JSON
		String content = "[{\"ch\":" + JSONObject.quote(contentEdit.getText().toString()) + "}";
		// Example: text hi and URLs u1 and u2 give [{"ch":"hi"},{"pic":"u1"},{"pic":"u2"}], with
		// the text first and pictures in upload order.
		for(int i = 0; i < uploadedPicUrls.size(); i ++) {
			content += ",{\"pic\":\"" + uploadedPicUrls.get(i) + "\"}";
		}
		content += "]";
		articleParams.content = content;
		Gson serializer = new Gson();
		String originalJson = serializer.toJson(articleParams);
		return AppContext.getInstance().sign(originalJson);
	}
	
	/**
	 * Implemented by whoever wants to react to the text box becoming filled or empty; called from
	 * the text watcher set up in onCreateView.
	 */
	public interface TextStateListener {
		void onContentFilled();
		void onContentCleared();
	}

	/**
	 * Called when the hidden state (as returned by {@link #isHidden()} of
	 * the fragment has changed.  Fragments start out not hidden; this will
	 * be called whenever the fragment changes state from that same state.
	 *
	 * @param hidden True if the fragment is now hidden, false if it is not
	 *               visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);

	}

	/**
	 * Passes the new visibility hint to VdsAgent after the base class has recorded it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);

	}

}
