/*
 * Loads one photo into a makeup editor, lets the user pick a makeup style from a horizontal list,
 * applies it with a native engine, and saves and shares the result. onCreate resolves the image
 * and starts two background jobs. loadMakeupList fills the shared materials list on its own
 * thread. loadImage decodes the photo, may crop it around the face and detects faces, then joins
 * that thread before choosing the selected item. applyMakeup passes the working bitmap to the
 * engine and redisplays it, and the seek bar, item clicks, manual face marking and the adjust
 * panel each lead back to it. Saving writes a JPEG, registers it with the media store and opens
 * the share screen.
 */
package com.solmevia.photo.makeup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.stat.Analytics;
import com.melnetor.share.MakeupShareActivity;
import com.melnetor.util.AppInitHelper;
import com.melnetor.util.BitmapLoader;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DeviceFeatures;
import com.melnetor.util.DownloadUtil;
import com.melnetor.util.LogHelper;
import com.melnetor.util.ToastHelper;
import com.melnetor.util.UriUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.BaseActivity;
import com.solmevia.photo.R;
import com.solmevia.photo.makeup.data.MakeupItem;
import com.solmevia.photo.makeup.data.MakeupLoader;
import com.solmevia.photo.makeup.data.OnlineMakeupItem;
import com.solmevia.photo.makeup.widget.MakeListItemView;
import com.solmevia.photo.makeup.widget.MakeupAdapter;
import com.solmevia.photo.makeup.widget.MakeupPanel;
import com.solmevia.photo.makeup.widget.ScaledImageView;
import com.thundersoft.hz.selfportrait.util.FilePathGenerator;
import com.thundersoft.hz.selfportrait.util.MediaInserter;
import com.thundersoft.hz.selfportrait.detect.FaceInfo;
import com.thundersoft.hz.selfportrait.makeup.MKFacePointActivity;
import com.ufotosoft.engine.MakeUpEngine;
import com.ufotosoft.shop.util.NetworkUtil;
import com.ufotosoft.watermark.Watermark;
import com.ufotosoft.watermark.WatermarkAdapter;
import com.ufotosoft.watermark.WatermarkListView;
import com.ufotosoft.watermark.WatermarkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MakeupActivity extends BaseActivity implements OnClickListener,SeekBar.OnSeekBarChangeListener,MakeupAdapter.MakeupItemListener {
	private static final String TAG = MakeupActivity.class.getSimpleName();
	/**
	 * File path of the last saved image; stays null until a save is attempted, and saveResult
	 * reuses it together with shareUri when nothing changed since.
	 */
	private String sharePath = null;
	/**
	 * Media URI of the last successful save, handed to the share screen.
	 */
	private Uri shareUri  = null;
	private ImageView backButton,saveButton;
	private ScaledImageView displayView;
	private ImageButton compareButton;
	private Uri imageUri ;
	/**
	 * Read from the intent; when true the loaded photo is flipped horizontally before use, and the
	 * flag is passed on to manual face marking.
	 */
	boolean mirror;
	/**
	 * Working bitmap shown in the display view and handed to the engine; after a crop it is the
	 * trimmed crop, otherwise the loaded image. It is recycled in onDestroy.
	 */
	private Bitmap bitmap;
	/**
	 * Size of the bitmap last given to the engine, passed back to it on every apply.
	 */
	private int bitmapWidth ;
	private int bitmapHeight ;
	private TextView progressText;
	
	private RecyclerView recyclerView;
	private MakeupAdapter adapter;
	private View adjustPointView ;
	/**
	 * Makeup entries in list order, filled by the loader thread and read by loadImage only after
	 * joining that thread; online entries are swapped for local ones after download.
	 */
	private List<MakeupItem> materials = new ArrayList<MakeupItem>();
	/**
	 * Item that applyMakeup uses; it can come from the stored makeup path, the intent's resource
	 * folder or the list itself.
	 */
	private MakeupItem selectedItem = null;
	private MakeupLoader makeupLoader ;
	
	private WatermarkListView watermarkList = null;
	
	protected Animation pushInAnimation = null;
	protected Animation pushOutAnimation = null;
	
	private SeekBar seekBar ;
	/**
	 * Set once makeup is applied; makes back ask for confirmation and makes save write a new file.
	 */
	private boolean edited = false;
	/**
	 * Forces the next save to write a new file because the composed output differs.
	 */
	private boolean watermarkChanged = false;
	
	/**
	 * Faces found by the engine; zero or less leads to the no-face dialog instead of applying, and
	 * manual marking sets it to 1.
	 */
	private int faceCount;
	/**
	 * Thread started by loadMakeupList; loadImage joins it before reading materials.
	 */
	private Thread loadThread;
    /**
     * Position of selectedItem in materials, -1 when not found; applyMakeup highlights the list
     * only when it is above -1.
     */
    private int selectedIndex ;
    private MakeUpEngine makeUpEngine ;
    /**
     * Also decides whether loadImage may crop: source 2 always may, source 1 only with the crop
     * extra. Saving reports source 1 as camera.
     */
    private int fromSource ;   //to mark share activity for type.
    private int watermarkIndex = 0;
    private Dialog noFaceDialog ;
    /**
     * Longest edge used when decoding; loadBitmap lowers it to 1024 or 1200 on weaker devices, and
     * the engine's crop bytes are decoded with the same limit.
     */
    private int maxSize = 1600;
	
    private ImageView adjustButton ;
    private MakeupPanel makeupPanel = null ;
    /**
     * Filesystem path of the image, or empty when the URI names no file; used for the original
     * bounds, the file size and the choice of crop method.
     */
    private String path = "";
    public String resFolderName = null;
    
	/**
	 * Bytes returned by the engine's crop, decoded into the working bitmap.
	 */
	private byte[] cropData = null ;
	/**
	 * Guard against overlapping applies: it is set before the engine call and cleared on the UI
	 * thread once the result is shown, so a call arriving in between returns without work.
	 */
	boolean applying = false ;
	/**
	 * Strength as a percentage for analytics, updated when the seek bar is released; it starts at
	 * 80, matching the 0.8 default apply.
	 */
	private int level = 80;
	
	/**
	 * Reads the image source, the mirror flag and the caller type from the intent. A non-empty
	 * "path" extra takes precedence over the intent data URI, whose file then gives the path ("" when
	 * it names no file). Finishes at once when neither gives an image.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records the start time of each lifecycle step for performance tracing.
		AppStartTrace.setLauncherActivityOnCreateTime("com.super.photo.makeup.MakeupActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makeup);
		imageUri = getIntent().getData();
		mirror = getIntent().getBooleanExtra("mirror", false);
		fromSource = getIntent().getIntExtra("share_from_activity", 0);
		if(getIntent().hasExtra("makeup_resfolder_name")) {
		    resFolderName = getIntent().getStringExtra("makeup_resfolder_name");
		}
		// The engine is created before the path is resolved because the original image size is
		// stored on it.
		makeUpEngine = new MakeUpEngine(getApplicationContext());
		//init new engine
		path = getIntent().getStringExtra("path");
		if(!TextUtils.isEmpty(path)) {
		    imageUri = Uri.fromFile(new File(path));
		}else if(imageUri != null) {
		    path = UriUtil.getPath(this, imageUri);
		    if(path == null) {
		        path = "";
		    }
		}
        
		// finish only schedules closing, so the else branch is what keeps the rest from running
		// without an image.
		if(imageUri == null) {
		    finish();
		}else {
		
    		Log.e("MakeupDebug", "mPath:"+path);
    		if(!TextUtils.isEmpty(path)) {
    		    // Decoding with inJustDecodeBounds reads only the header, so the original width
    		    // and height are known without allocating the full image.
    		    BitmapFactory.Options sizeOpts = new BitmapFactory.Options();
    		    sizeOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, sizeOpts);
                makeUpEngine.originalWidth = sizeOpts.outWidth;
                makeUpEngine.originalHeight = sizeOpts.outHeight;
                Log.e("MakeupDebug", "ori w:"+makeUpEngine.originalWidth+" h:"+makeUpEngine.originalHeight);
    		}
    		
    		// Makes sure the shared app environment has a context before its stored settings are
    		// read.
    		if(appEnvironment.context == null) {
    			appEnvironment.context = getApplicationContext();
    		}
    		
    		// The last applied makeup path becomes the starting selection, and is dropped when it
    		// no longer forms a valid item.
    		String localPath = appEnvironment.getMakeupPath();
    		if(!TextUtils.isEmpty(localPath)) {
    			selectedItem = new MakeupItem(getApplication(), localPath);
    			if(!selectedItem.isValid()) {
    				selectedItem = null;
    			}
    		}
    		makeupLoader = new MakeupLoader(this.getApplication());
    		// Views must exist before initWatermark and loadImage touch them, and the list thread
    		// starts before loadImage so that loadImage can join it.
    		initViews();
    		
    		initWatermark();
    		loadMakeupList();
    		loadImage();
		}
	}
	
	/**
	 * Tries an asset of that name first, copying it in chunks the size of the file on disk (1024
	 * bytes when that file is empty or absent) into a growing buffer. If the asset cannot be
	 * opened it reads the file from disk into a buffer of its length, and returns null only when
	 * that also fails.
	 */
	private byte[] readFileBytes(String file){//加载资源文件的字节码
           File f=new File(file);
           // File.length() is 0 for a missing file, which is why the buffer then falls back to
           // 1024 bytes.
           byte[]buf=new byte[(int)f.length()];
           if(buf==null||buf.length==0)
               buf=new byte[1024];
           
           InputStream is = null;
           try {
               is = getAssets().open(file);
               ByteArrayOutputStream bao = new ByteArrayOutputStream();
               int n;
               while((n = is.read(buf))!=-1)                    
                   bao.write(buf, 0, n);
               buf=bao.toByteArray();
           } catch (IOException e1) {
               if (is!=null)
                   try { is.close(); } catch (IOException ignore) {}
               
               try {
                   is=new FileInputStream(f);
                   is.read(buf);
               } catch (IOException e) {
                   Log.e(TAG, "Err in loadBuff IOException--->Line"+e.getStackTrace()[0].getLineNumber());
                   return null;
               } finally {
                   if (is!=null)
                       try { is.close(); } catch (IOException ignore) {}
               }
           } finally {
               if (is!=null)
                   try { is.close(); } catch (IOException ignore) {}
           }
           return buf;
    }
	
	/**
	 * Loads the slide animations, shows the stored watermark on the image and wires the watermark
	 * list: its down button hides it, and a selection updates the display, the stored index and
	 * analytics. Marking the watermark as changed here makes the first save write a file.
	 */
	private void initWatermark(){
		
		pushInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_in);
		pushOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_out);
		int index = appEnvironment.getWatermarkIndex();
		watermarkIndex = index;
		displayView.setWaterMark(currentWatermark(), index);
		watermarkChanged = true;
		watermarkList = ((WatermarkListView) findViewById(R.id.watermark_list));
		watermarkList.setCurrentIndex(index);
		watermarkList.setDownClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideWatermarkList();
			}
		});
		watermarkList.setOnWaterSelectedListener(new WatermarkAdapter.OnWaterSelectedListener() {
			@Override
			public void onWaterSelected(Watermark watermark, int index) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("watermark_name", index + "");
				watermarkIndex = index;
				Analytics.onEvent(getApplicationContext(), "beautyEdit_watermark_click", map);

				displayView.setWaterMark(watermark, index);
				watermarkChanged = true;
				try {
					// The stored index is looked up in the manager's list rather than taken from
					// the adapter position; any failure is ignored and the earlier stored index
					// stays.
					appEnvironment.setWatermarkIndex(WatermarkManager
							.getWatermarks().indexOf(watermark));
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * When the setting allows, briefly shows the watermark list after an apply: it slides in and
	 * is hidden again one second later. The work is posted to the UI thread.
	 */
	private void autoShowWatermark() {
		if (appEnvironment.isAutoShowWatermark())
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showWatermarkList();

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							hideWatermarkList();
						}
					}, 1000);
				}
			});
	}

    /**
     * Animates only when the list is not already visible, so repeated calls do not restart the
     * slide; bringToFront keeps it above the image.
     */
    public void showWatermarkList() {
        if (watermarkList.getVisibility() != View.VISIBLE) {
            watermarkList.setVisibility(View.VISIBLE);
            watermarkList.startAnimation(pushInAnimation);
            watermarkList.bringToFront();
        }
    }
	
	/**
	 * Hides without a visibility check, so the out animation runs even when the list is already
	 * gone.
	 */
	private void hideWatermarkList() {
		watermarkList.setVisibility(View.GONE);
		watermarkList.startAnimation(pushOutAnimation);
	}
	
	/**
	 * Tapping the watermark on the image toggles the list, while tapping elsewhere on the image
	 * only closes it.
	 */
	private ScaledImageView.ImageViewClickListener watermarkClickListener = new ScaledImageView.ImageViewClickListener() {
		
        @Override
        public void onWatermarkClick(View v) {
            Log.e("WatermarkDebug", "click watermark");
			if (watermarkList.getVisibility() == View.VISIBLE) {
				hideWatermarkList();
			} else {
				showWatermarkList();
			}
        }

        @Override
		public void onOutsideClick(View v) {
			if (watermarkList.getVisibility() == View.VISIBLE) {
				hideWatermarkList();
			}
		}
	};
	
	/**
	 * Returns null when watermarks are disabled, so the image shows without one; otherwise returns
	 * the entry at the stored index.
	 */
	public Watermark currentWatermark(){
		if (!appEnvironment.isWatermarkEnabled()) {
			return null;
		}
		return WatermarkManager.getWatermarks().get(appEnvironment.getWatermarkIndex());
	}
	
	/**
	 * Asks the display view to compose the output from the working bitmap; saveEditedImage
	 * recycles the result when it is a different object.
	 */
	public Bitmap getEditedBitmap(){
		return displayView.getEditedBitmap(bitmap);
	}
	
	/**
	 * The compare button, seek bar and adjust button start disabled, and applyMakeup enables them.
	 */
	private void initViews() {
		
		backButton = (ImageView) findViewById(R.id.iv_makeup_back);
		backButton.setOnClickListener(this);
		saveButton = (ImageView) findViewById(R.id.iv_makeup_save);
		saveButton.setOnClickListener(this);
		
		displayView = (ScaledImageView) findViewById(R.id.iv_display);
		displayView.setOnViewClickListener(watermarkClickListener);
		compareButton = (ImageButton) findViewById(R.id.makeup_btn_compare);
		compareButton.setOnTouchListener(compareTouchListener);
		compareButton.setEnabled(false);
		seekBar = (SeekBar) findViewById(R.id.makeup_seek);
		seekBar.setEnabled(false);
		progressText = (TextView) findViewById(R.id.tv_showProgress);
		progressText.setShadowLayer(3, 0, 1, Color.parseColor("#4D000000"));
		seekBar.setOnSeekBarChangeListener(this);
		
		recyclerView = (RecyclerView) findViewById(R.id.rv_makeup);
        recyclerView.setHasFixedSize(true);
        // With no item animator, setData and selection changes redraw without animations.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);
		adapter = new MakeupAdapter(this, this);
		recyclerView.setAdapter(adapter);
		
		adjustPointView = findViewById(R.id.minor_adjust_point_view);
		// swallow clicks so they do not reach the views below
		adjustPointView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The adjust panel shares the engine; when the user finishes adjusting, the current item
		// is applied again at the default strength.
		makeupPanel = new MakeupPanel(this, makeUpEngine, new MakeupPanel.PanelListener() {
			
			@Override
			public void onAdjustDone() {
				applyAfterSelect();
			}
		});
		
		adjustButton = (ImageView) findViewById(R.id.adjust_btn);
		adjustButton.setEnabled(false);
		adjustButton.setVisibility(View.GONE);
		adjustButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel gets the current working bitmap each time adjusting starts.
				makeupPanel.setBitmap(bitmap);
				enterAdjustMode();
			}
		});
		
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
            //when sdk_int >= lollipop 
            if(backButton!=null) {
                backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            }
            if(saveButton!=null) {
                saveButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            }
        }
	}
	
	/**
	 * Runs off the UI thread. Decodes the photo, hands it to the engine and detects faces,
	 * cropping around the face first when the rules below allow. It then waits for the list
	 * thread, resolves the selected item and either applies it at 0.8 or shows the no-face dialog.
	 */
	private void loadImage() {
		AppInitHelper.runInBackground(this, new Runnable() {
			
			@Override
			public void run() {

				Bitmap loadBmp =null;
				// Decodes only when no live working bitmap exists yet.
				if (imageUri != null
						&& (bitmap == null || bitmap.isRecycled())) {
					loadBmp = loadBitmap(imageUri);
					if (loadBmp == null) {
						finish();
						return;
					}
				}
				bitmapWidth = loadBmp.getWidth();
	            bitmapHeight = loadBmp.getHeight();
	            makeUpEngine.setBitmap(loadBmp);
	            // Portrait images give width over height rounded to two decimals, so 900x1200
	            // gives 0.75; landscape and square images count as 1.0.
	            float aspectRatio = bitmapWidth < bitmapHeight
	                    ? (Math.round(((float)bitmapWidth/(float)bitmapHeight)* 100) / 100f)
	                    : 1.0f;
				boolean needCrop = false;
				// Anything outside 0.7 to 0.8 is a crop candidate: 0.75 is left alone, while 1.0
				// or 0.56 qualify.
				if(aspectRatio < 0.7f || aspectRatio > 0.8f) {
					needCrop = true;
				}
				Log.e("MakeupDebug", "isScale:"+needCrop+" scale:"+aspectRatio);
				boolean needAlign = ((fromSource == 1 && getIntent().getBooleanExtra("crop", false)) 
						|| (fromSource == 2)) ;
				
				if (needAlign && needCrop) {
					//fitting for the crop.
					LogHelper.startTrace("JNI face Rect");
					// Faces are detected on the full image first so that the engine can give a
					// face rectangle to crop around.
					faceCount = makeUpEngine.detectFace(0);
					LogHelper.stopTrace("JNI face Rect");
					// File size in whole megabytes, truncated, so a 1.9 MB file counts as 1; files
					// under 2 MB also have their raw bytes handed to the engine.
					int sizeMb = (int)(new File(path)).length()/1024/1024;
					if(sizeMb < 2) {
					    makeUpEngine.fileData = readFileBytes(path);
					}
					
					Log.e("MakeupDebug", "len:"+sizeMb);
					if(faceCount <=0) {
					    makeUpEngine.resetFace();
					}
					// The crop is done in Java for a non-JPEG path or a file of 2 MB or more,
					// otherwise by the engine. For example photo.png is cropped in Java, while a 1
					// MB photo.jpg or an empty path goes to the engine.
					boolean cropInJava = false;
					if(!TextUtils.isEmpty(path) && (path == null || !path.endsWith("jpg")) 
					        && (path == null || !path.endsWith("jpeg"))) {
					    cropInJava = true;
					}
					if(cropInJava == false) {
					    cropInJava = sizeMb >= 2;
					}
					RectF rect = null;
					// getFaceRect receives true when the engine will do the crop itself.
					rect = makeUpEngine.getFaceRect(!cropInJava);

					Bitmap cropped = null;
					if (cropInJava) {
						Log.e("MakeupDebug", "jave crop");
						LogHelper.startTrace("jave crop Button");
						if(rect != null) {
							// Without a rectangle nothing is cropped, and the full image is kept
							// with a fresh detection.
							cropped = Bitmap.createBitmap(loadBmp,(int)rect.left,(int)rect.top,(int)rect.width(),(int)rect.height());
						}
						LogHelper.stopTrace("jave crop Button");
						LogHelper.startTrace("faceOutLine");
						if (cropped != null) {
							setCroppedBitmap(cropped);
						
							LogHelper.stopTrace("faceOutLine");
						} else {
						    // Falling back to the uncropped image, faces are detected again on it.
						    faceCount = makeUpEngine.detectFace(1);
							bitmap = loadBmp;
						}
					} else {
					    
						Log.e("MakeupDebug", "JNI crop");
						LogHelper.startTrace("JNI crop Button");
						cropData = makeUpEngine.cropFace(rect);
						
						LogHelper.stopTrace("JNI crop Button");
						// The engine returns the crop as bytes, decoded under the same size limit
						// as the original.
						cropped = BitmapLoader.decodeBytes(cropData, maxSize, maxSize);
						LogHelper.startTrace("face check");
						if (cropped != null) {
							setCroppedBitmap(cropped);
							LogHelper.stopTrace("face check");
						} else {
						    faceCount = makeUpEngine.detectFace(1);
							bitmap = loadBmp;
						}
					}
				} else {
				    faceCount = makeUpEngine.detectFace(1);
					bitmap = loadBmp;
				}
				// The image is shown as soon as it is ready, before the list thread is joined.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(bitmap != null && !bitmap.isRecycled()) {
							displayView.setImageBitmap(bitmap);
						}
					}
				});

				try {
					// Waits for loadMakeupList's thread so that materials is complete before a
					// selection is chosen; an interruption is only logged and the method goes on.
					loadThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
                // With no restored selection the first entry is chosen; a restored item that is
                // not in the list is replaced by the first non-online entry.
                if(selectedItem==null&&materials!=null&&materials.size()>0) {
                    selectedItem = materials.get(0);
                    selectedIndex = 0;
                }else {
                    selectedIndex = findIndex(materials, selectedItem);
                    if(selectedIndex == -1){
                        selectedItem = findFirstMakeup();
                    }
                }
				// Only with a face are the panel's points refreshed and makeup applied at 0.8;
				// otherwise the no-face dialog offers manual marking.
				if (faceCount > 0) {
                    makeupPanel.refreshFacePoints();
                    if (makeUpEngine != null && makeUpEngine.isReady()&&selectedItem != null) {
                        applyMakeup(0.8f);
                    }
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							showNoFaceDialog();
						}
					});
				}
			}
		}, handler);
	}

    /**
     * Trims the crop down to multiples of 8, for example 1003x757 becomes 1000x752. The engine is
     * then reset with the new bitmap, whose size becomes the one handed to it, and faces are
     * detected again, since the earlier detection belonged to the uncropped image.
     */
    private void setCroppedBitmap(Bitmap cropped) {
        if(cropped.getWidth()%8==0&&cropped.getHeight()%8==0) {
            bitmap = cropped;
        }else {
            bitmap = Bitmap.createBitmap(cropped, 0,0, (cropped.getWidth()/8)*8, 
                    (cropped.getHeight()/8)*8);
            // The untrimmed crop is recycled only when a new bitmap has replaced it.
            cropped.recycle();
        }
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        makeUpEngine.release();
        makeUpEngine.setBitmap(bitmap);
        faceCount = makeUpEngine.detectFace(1);
        
    }
	
	/**
	 * Returns the first non-null entry that is not an online item and records its position. When
	 * no entry qualifies it returns the last entry, leaving selectedIndex unchanged, and it
	 * returns null for an empty list.
	 */
	public MakeupItem findFirstMakeup() {
		if(materials!=null&&materials.size()>0){
			MakeupItem makeupItem = null;
			for (int i = 0; i < materials.size(); i++) {
				makeupItem = materials.get(i);
				if(makeupItem!=null&&!(makeupItem instanceof OnlineMakeupItem)){
					selectedIndex = i;
					return makeupItem;
				}
			}
			return makeupItem;
		}
		return null ;
	}
	
	/**
	 * Online items need the network; without it only a toast is shown and the selection stays.
	 * Local items are applied at once. Online items are downloaded first, with the list showing
	 * progress, and applied when the download finishes.
	 */
	@Override
	public void onItemClick(final MakeListItemView itemView, final MakeupItem item,final int position) {
		if(item!=null&&item instanceof OnlineMakeupItem&&!NetworkUtil.isAvailable(this)) {
			runOnUiThread(new Runnable() {
			    @Override
				public void run() {
					ToastHelper.show(MakeupActivity.this, R.string.sns_msg_network_unavailable);
				}
			});
		}else {
			selectedItem = item;
			selectedIndex = position;
    		if(item instanceof OnlineMakeupItem){
    			final String fName = ((OnlineMakeupItem)item).getFileName();
    			// The position is stored on the view so that the success callback can check
    			// whether this item is still the selected one.
    			itemView.setTag(Integer.valueOf(position));
    			adapter.addDownloading(position);
    			itemView.setDownIconVisible(View.GONE);
    			itemView.setProgressDownloadVisible(View.VISIBLE);
    			makeupLoader.download(itemView,item, new DownloadUtil.DownloadCallback() {
    				
    				@Override
    				public void onDownloadFailed(String errorString) {
    					ToastHelper.show(MakeupActivity.this, R.string.sns_msg_network_unavailable);
    					itemView.setDownIconVisible(View.VISIBLE);
    					itemView.setProgressDownloadVisible(View.GONE);
    					// On failure the item goes back to its download icon and its download and
    					// task entries are dropped.
    					adapter.removeDownloading(position);
    					makeupLoader.removeTask(fName);
    				}

    				@Override
    				public void onProgress(int progress) {
    					itemView.setProgress(progress);
    				}
    
    				@Override
    				public void onDownloadSucceed() {
    					itemView.setProgressDownloadVisible(View.GONE);
    					adapter.removeDownloading(position);
    					makeupLoader.removeTask(fName);
    					// The finished item is swapped for a local one in materials.
    					replaceOnlineItem((OnlineMakeupItem) item);
    					// The list is refreshed, and the item applied, only once no other
    					// downloads are pending; a download that finishes while others run leaves
    					// the adapter data as it was.
    					if(makeupLoader.getTasks().size()==0) {
    						adapter.setData(materials);
    						// Applies only if the user has not picked another position meanwhile,
    						// compared with the position stored on the view.
    						if(selectedIndex == ((Integer) itemView.getTag()).intValue()){
                				recyclerView.scrollToPosition(position);
                				if (faceCount > 0) {
    								AppInitHelper.runInBackground(MakeupActivity.this,
    										new Runnable() {
    
    											@Override
    											public void run() {
    												applyMakeup(0.8f);
    											}
    										}, handler);
    								
    							} else {
    								showNoFaceDialog();
    							}
                				seekBar.setProgress((int)(0.8f*seekBar.getMax()));
                			}
    					}
    				}
    			});
			}
    		else {
                applyAfterSelect();
    		}
		}
	}
	
	/**
	 * Applies the selected item at 0.8 on a background thread when a face is known, else shows the
	 * no-face dialog. The seek bar is set to 80 percent in both cases so that it matches the
	 * default strength.
	 */
	private void applyAfterSelect() {
		if (faceCount > 0) {
			AppInitHelper.runInBackground(MakeupActivity.this, new Runnable() {

				@Override
				public void run() {
					applyMakeup(0.8f);
				}
			}, handler);
		} else {
			showNoFaceDialog();
		}
		seekBar.setProgress((int) (0.8f * seekBar.getMax()));
	}
	

	
	/**
	 * Synchronized and guarded by applying, so only one engine call runs at a time and a call
	 * while one is pending returns at once. Callers pass a strength from 0 to 1. UI changes are
	 * posted to the main thread because callers run in the background.
	 */
	public synchronized void applyMakeup(float level){
		if(applying)
			return ;
		if(selectedItem == null||(selectedItem != null&&!selectedItem.isValid())) {
		    // the seek bar disabled in onStopTrackingTouch comes back as the last apply left it
		    runOnUiThread(new Runnable(){
		        @Override
		        public void run() {
		            seekBar.setEnabled(compareButton.isEnabled());
		        }
		    });
		    return ;
		}
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("beauty_name", selectedItem.getName());
		Analytics.onEvent(this.getApplicationContext(), "beautyEdit_beautyItem_click", maps);
		
		// Highlights and scrolls to the item, marks the image as edited, enables adjusting and
		// stores the item's path, which onCreate restores next time.
		runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				if(recyclerView != null && adapter != null && selectedIndex > -1) {
					adapter.setSelectedIndex(selectedIndex);
					recyclerView.scrollToPosition(selectedIndex);
				}
				
				edited = true;
				compareButton.setImageResource(R.drawable.but_original_normal);
				adjustButton.setImageResource(R.drawable.makeup_adjust_btn_selector);
				adjustButton.setEnabled(true);
				appEnvironment.setMakeupPath(selectedItem.getPath());
			}

		});
		// The engine receives the size recorded when the bitmap was handed to it, together with
		// the working bitmap, which is then shown in both the display and the adjust preview.
		if (makeUpEngine != null && makeUpEngine.isReady()&&selectedItem != null) {
			applying = true;
			makeUpEngine.applyMakeup(selectedItem.getPath(), bitmapWidth, bitmapHeight, level, bitmap);
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(bitmap != null && !bitmap.isRecycled() && displayView != null) {
						displayView.setImageBitmap(bitmap);
						if(makeupPanel != null && makeupPanel.previewView != null) {
						    makeupPanel.previewView.setImageBitmap(bitmap);
						}
					}
					// applying is cleared only here, after the result is shown, so the guard also
					// covers the display update.
					compareButton.setEnabled(true);
					seekBar.setEnabled(true);
					applying = false;
					autoShowWatermark();
				}
				
			});
			
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Back goes through onBackPressed so the unsaved-changes prompt applies.
		if (id == R.id.iv_makeup_back) {
			onBackPressed();
		} else if (id == R.id.iv_makeup_save) {
			saveResult();
		}
	}
	
	/**
	 * While the button is pressed or moving, the engine is asked to show the original through the
	 * working bitmap and the display is refreshed; on release the makeup is shown again. Returning
	 * true keeps the rest of the gesture's events coming here.
	 */
	private OnTouchListener compareTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				compareButton.setImageResource(R.drawable.but_original_pressed);
				makeUpEngine.showOriginal(MakeupActivity.this.bitmap);
				if(bitmap != null && !bitmap.isRecycled()) {
					displayView.setImageBitmap(bitmap);
				}
				break;

			case MotionEvent.ACTION_UP:
				compareButton.setImageResource(R.drawable.but_original_normal);
				makeUpEngine.showMakeup(MakeupActivity.this.bitmap);
				if(bitmap != null && !bitmap.isRecycled()) {
					displayView.setImageBitmap(bitmap);
				}
				break;

			default:
				break;
			}
			return true;
		}
	};
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Leaves the adjust layout: the top bar comes back and the point view is hidden, and
	 * onBackPressed reads that view's visibility to detect adjust mode.
	 */
	public void restoreTopBar() {
		findViewById(R.id.makeup_top_rl).setVisibility(View.VISIBLE);
		adjustPointView.setVisibility(View.GONE);
	}
	
	/**
	 * The panel is prepared before the layout switch, and showing it is posted so that it runs on
	 * a later pass of the main loop, after the visibility change.
	 */
	private void enterAdjustMode() {
		makeupPanel.prepareAdjust();
		findViewById(R.id.makeup_top_rl).setVisibility(View.GONE);
		adjustPointView.setVisibility(View.VISIBLE);
		handler.post(new Runnable() {
            
            @Override
            public void run() {
                makeupPanel.showAdjust();
                
            }
        });
	}
	
	/**
	 * In adjust mode, back closes one layer at a time: the help view, storing false under its key,
	 * then the tip view, then adjust mode itself. Outside it, an edited image asks for
	 * confirmation before finishing; otherwise the default back handling runs.
	 */
	@Override
    public void onBackPressed() {
	    Analytics.onEvent(this.getApplicationContext(), "beautyEdit_back_click");
	    if(adjustPointView.getVisibility() == View.VISIBLE) {//in adjust mode
	        if( makeupPanel.helpView.getVisibility() == View.VISIBLE) {
	            AppConfig.getInstance().putBoolean("key_makeup_help_view", false);
	            makeupPanel.helpView.setVisibility(View.GONE);
	        }else {
	            if( makeupPanel.tipView.getVisibility() == View.VISIBLE) {
	                makeupPanel.tipView.setVisibility(View.GONE);
	            }else {
	                makeupPanel.exitAdjust();
	                restoreTopBar();
	            }
	        }
	    }else {
	        if(edited) {
	            final Dialog dialog = createBackDialog(R.string.edt_lnl_quitmsg);
	            
	            ( dialog.findViewById(R.id.back_dialog_confirm)).setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        //finish activity
                        dialog.dismiss();
                        MakeupActivity.this.finish();
                    } 
                });
	            (dialog.findViewById(R.id.back_dialog_cancel)).setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        //click cancel button
                        dialog.dismiss();
                    }
                });
	            // Avoids showing a dialog on an activity that is already closing.
	            if(!MakeupActivity.this.isFinishing()){
	                dialog.show(); 
	            }
	        }else {
	            super.onBackPressed();
	        }
	        
	    }
	}
	
	/**
	 * Recycles the working bitmap and the copy shared with manual face marking, then releases the
	 * engine and the panel.
	 */
	@Override
	protected void onDestroy() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if(CommonUtil.sharedBitmap != null && !CommonUtil.sharedBitmap.isRecycled()) {
			CommonUtil.sharedBitmap.recycle();
			CommonUtil.sharedBitmap = null;
		}
		
		makeUpEngine.release();
		// The null engine makes the later null checks in applyMakeup and onActivityResult skip
		// work.
		makeUpEngine = null;
		edited = false;
		if(makeupPanel!=null) {
		    makeupPanel.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Only OK results are handled. From the share screen, a toback extra naming another activity
	 * is passed up and this screen finishes so the stack unwinds toward it. From manual face
	 * marking (the request code showNoFaceDialog uses), the returned face info is given to the
	 * engine as one face and makeup is applied.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
        	switch (requestCode) {
        	case 2://share activity
        		if(data!=null&&data.hasExtra("toback")){
					if (!getClass().getCanonicalName().equals(
							data.getStringExtra("toback"))) {
						Intent i = new Intent();
						i.putExtra("toback", data.getStringExtra("toback"));
						setResult(RESULT_OK, i);
						finish();
					}
				}
        		break;
        	case 4353:
        		FaceInfo info = data.getParcelableExtra("mk_face_info");
        		if(makeUpEngine != null && info != null){
        			if (makeUpEngine.isReady()) {
						faceCount = 1;
						makeUpEngine.setFaceInfo(info);
						
						makeupPanel.refreshFacePoints();
						AppInitHelper.runInBackground(MakeupActivity.this,
								new Runnable() {
		
									@Override
									public void run() {
										applyMakeup(0.8f);
									}
								}, handler);
					}
        		}
        		break;
    		default:
    			break;
        	}
        }
    }
	
    /**
     * A new file is written when makeup or the watermark changed, or when nothing has been saved
     * yet. Otherwise the previously saved image is shared again. Both flags are cleared so a
     * repeated save without changes reuses that file; a failed save shares nothing and keeps them.
     */
    private void saveResult() {
    // Source 1 is reported as camera, any other value as gallery.
    String from = fromSource == 1?"camera":"gallery";
    HashMap<String, String>  maps = new HashMap<String, String>(); 
      maps.put("beauty_name",  selectedItem == null ? "" : selectedItem.getName());
      maps.put("beauty_level", level+"");
      maps.put("come_from", from);
      Analytics.onEvent(this.getApplicationContext(), 
              "beautyEdit_save_click", maps);
      
      maps = new HashMap<String, String>();
      maps.put("watermark_name", watermarkIndex + "");
      Analytics.onEvent(this.getApplicationContext(), "beautyEdit_watermark_save_click", maps);
      
        if(edited||watermarkChanged||(shareUri == null || sharePath == null)) {
    		if(!saveEditedImage()) {
    			return;
    		}
    		shareResult();
    	}else {
    		shareResult();
    	}
    	edited = false;
    	watermarkChanged = false;
    }
    
    
    
    /**
     * Opens the share screen for the last saved file with request code 2, which onActivityResult
     * handles; a missing activity is only logged.
     */
    private void shareResult() {
        Intent i = new Intent(this,MakeupShareActivity.class);
        i.putExtra("share_from_activity", fromSource);
        i.setData(shareUri);
        i.putExtra("share_Image_Path", sharePath);
        try{
            startActivityForResult(i, 2);
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds materials on a separate thread. With an online catalogue, each online entry appears
     * in catalogue order, replaced by a local item whose file name matches, and local items
     * without a counterpart are left out; without one, only local items are listed. It then
     * preselects the entry whose path ends in makeup_v2 plus the requested folder, such as
     * .../makeup_v2/rose, and hands the list to the adapter on the UI thread.
     */
    private void loadMakeupList () {
    	loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				List<MakeupItem> localItems = makeupLoader.loadLocalItems(MakeupActivity.this.getApplication());
				// materials is cleared and refilled in place because loadImage reads the same list
				// after joining this thread.
				materials.clear();
				List<OnlineMakeupItem> onlineItems = makeupLoader.loadOnlineItems();
				if(onlineItems!=null&&onlineItems.size()>0) {
					for (OnlineMakeupItem onlineItem : onlineItems) {
						// prefer an already downloaded item with the same file name
						boolean noLocalMatch = true;
						for (MakeupItem makeupItem : localItems) {
							if(isSameFileName(makeupItem.getPath(), onlineItem.getPath())){
								materials.add(makeupItem);
								noLocalMatch = false;
								break;
							}
						}
						if(noLocalMatch){
							materials.add(onlineItem);
						}
					}
				}else {
				    for (MakeupItem makeupItem : localItems) {
				        materials.add(makeupItem);
				    }
				}
				if(!TextUtils.isEmpty(resFolderName)) {
				    
				    for (int i = 0; i < materials.size(); i++) {
				        MakeupItem makeupItem = materials.get(i);
				        
				        if(makeupItem != null &&  makeupItem.getPath().endsWith("makeup_v2" +File.separator+ resFolderName)) {
				            selectedIndex = i;
				            selectedItem = makeupItem;
				            break;
				        }
				    }
				}
				if(materials.size() > 0) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							adapter.setData(materials);
						}
					});
				}
			}
		});

    	loadThread.start();
    }
    
    /**
     * Compares the parts after the last slash, so /a/b/rose and /c/rose match; null paths and
     * paths without a slash never match.
     */
    public boolean isSameFileName(String strA, String strB) {
    	if(strA!=null&&strB!=null) {
    		int indexA = strA.lastIndexOf("/");
        	int indexB = strB.lastIndexOf("/");
        	if(indexA > -1&&indexB > -1){
        		if(strA.substring(indexA +1).equals(strB.substring(indexB+1))){
        			return true;
        		}
    		}
    	}
    	return false;
    }

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		showProgress(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	/**
	 * The bar stays disabled until an apply finishes and enables it again. Strength is progress
	 * over max: 60 of 100 gives 0.6 and a level of 60.
	 */
	@Override
	public void onStopTrackingTouch(final SeekBar bar) {
		seekBar.setEnabled(false);
		AppInitHelper.runInBackground(MakeupActivity.this, new Runnable() {

			@Override
			public void run() {
				applyMakeup(bar.getProgress() * 1.0f / bar.getMax());
			}
		}, handler);
		
		
		level = (int) ((bar.getProgress() * 1.0f / bar.getMax()) * 100);
	}
	
	/**
	 * Matches by path and returns the first matching position, or -1 when there is none.
	 */
	private int findIndex(List<MakeupItem> list,MakeupItem target) {
		int index = -1;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			MakeupItem item = list.get(i);
			if(item.getPath().equals(target.getPath())){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Replaces any dialog still showing so that only one is open. Confirming copies the working
	 * bitmap as RGB_565 into CommonUtil.sharedBitmap for the manual face point screen, whose
	 * result onActivityResult handles; cancelling only closes the dialog.
	 */
	private void showNoFaceDialog() {
	    if(noFaceDialog!=null&& noFaceDialog.isShowing()){
	        noFaceDialog.dismiss();
            noFaceDialog = null;
	    }
	    noFaceDialog = createBackDialog(R.string.edt_lbl_noface);
        
	    ( noFaceDialog.findViewById(R.id.back_dialog_confirm)).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //open manual face point marking
                noFaceDialog.dismiss();
                
                CommonUtil.sharedBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                Intent intent=new Intent();
                intent.putExtra("mirror", mirror);
                intent.setClass(MakeupActivity.this, MKFacePointActivity.class); 
                startActivityForResult(intent, 4353);
            } 
        });
	    ( noFaceDialog.findViewById(R.id.back_dialog_cancel)).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //click cancel button
                noFaceDialog.dismiss();
            }
        });
	    if(!MakeupActivity.this.isFinishing()){
	        noFaceDialog.show(); 
	    }
	}
	
    /**
     * Schedules the hiding of the progress label.
     */
    protected Handler progressHandler = new Handler();
    
	/**
	 * Each change cancels the pending hide and schedules a new one, so the label stays up until
	 * one second after the last change.
	 */
	public void showProgress(int progress) {
        progressText.setText(progress+"%");
        progressText.setVisibility(View.VISIBLE);
        progressHandler.removeCallbacks(hideProgressTask);
		progressHandler.postDelayed(hideProgressTask, 1000);
    }
    /**
     * Hides the label and runs a half-second fade on it.
     */
    Runnable hideProgressTask = new Runnable() {
        
        @Override
        public void run() {
            progressText.setVisibility(View.GONE);
            Animation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(500);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(fadeOut);
            set.setFillEnabled(true);
            progressText.setAnimation(set);
            set.startNow();
        }
    };
	
	/**
	 * Swaps the first entry equal to the downloaded online item for a local item built from the
	 * same path, keeping its position; nothing changes when no entry matches.
	 */
	private synchronized void replaceOnlineItem(OnlineMakeupItem item) {
			
		if(materials!=null&&materials.size()>0) {
			MakeupItem newLocalItem = new MakeupItem(getApplication(), item.getPath());
			int len = materials.size();
			for (int i = 0; i < len; i++) {
				MakeupItem matItem = materials.get(i);
				if(matItem.equals(item)) {
					materials.remove(i);
					materials.add(i, newLocalItem);
					break;
				}
			}
		}
	}
	/**
	 * Decode limit: 1024 below medium devices, 1200 for medium but not high devices, 1600
	 * otherwise. The image is mirrored if asked, then trimmed, so 1021x767 becomes 1016x760; if
	 * the trim runs out of memory the untrimmed image is returned.
	 */
	private Bitmap loadBitmap (Uri uri){
		Bitmap resultBmp = null;
			
		if (!DeviceFeatures.isMediumDevice() ) {
			maxSize = 1024;
		} else if (!DeviceFeatures.isHighDevice()) {
			maxSize = 1200;
		}

		Bitmap loadBmp = BitmapLoader.loadBitmap(uri, getApplicationContext(), maxSize, maxSize);
		if(loadBmp==null) {
			resultBmp = null;
		}else {
			if (mirror) {
				loadBmp = mirrorBitmap(loadBmp);
				
			}
			resultBmp = loadBmp;
			// the engine needs dimensions that are multiples of 8
			if((loadBmp.getWidth()%8!=0)||(loadBmp.getHeight()%8!=0)) {
				Bitmap trimmed = null;
				try{
					trimmed = Bitmap.createBitmap(loadBmp, 0,0, (loadBmp.getWidth()/8)*8, 
							(loadBmp.getHeight()/8)*8);
					loadBmp.recycle();
				}catch (OutOfMemoryError e) {
					trimmed = null;
				}
				if(trimmed!=null){
					resultBmp = trimmed;
				}
			}
			
		}
		return resultBmp;
	}
	/**
	 * Flips the image with a negative x scale and draws the flipped copy onto a new ARGB_8888
	 * bitmap of the same size; the intermediate copy is recycled, and the input is not.
	 */
	Bitmap mirrorBitmap(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		Bitmap newBmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBmp);
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		Bitmap flipped = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		canvas.drawBitmap(flipped,
				new Rect(0, 0, flipped.getWidth(), flipped.getHeight()), new Rect(0,
						0, width, height), null);
		flipped.recycle();
		return newBmp;
	}
	
	/**
	 * Builds the two-button dialog with the given message, and the caller attaches the confirm and
	 * cancel handlers; ripple backgrounds are used from Lollipop on, selectors before.
	 */
	private Dialog createBackDialog(int msgRes) {
		Dialog dialog=new Dialog(this,R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_back);
		((TextView)dialog.findViewById(R.id.alter_dialog_main_text)).setText(msgRes);
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
		    //when sdk_int >= lollipop 
			dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
			dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
		}else {
		    //when sdk_int < lollipop 
			dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
			dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
		}
		return dialog;
	}
	
	/**
	 * Writes the edited image as JPEG at quality 80 to a new timestamped path, registers it with
	 * the media store and asks the media scanner to index the file. The edited copy is recycled
	 * unless it is the working bitmap itself. Returns false, after a toast, when it was not saved.
	 */
	private boolean saveEditedImage(){
		
    	long currentTime = System.currentTimeMillis();
        // sharePath is set before writing, so after a failed save it names the new path while
        // shareUri keeps its earlier value.
        sharePath = FilePathGenerator.generatePath(currentTime);
        MediaInserter.prepare();
		try{
			File f = new File(sharePath);
			FileOutputStream os = new FileOutputStream(f);
			
			
			Bitmap edited = getEditedBitmap();
			boolean written = false;
			if(edited != null && !edited.isRecycled()) {
				written = edited.compress(Bitmap.CompressFormat.JPEG, 80, os);
				if(edited!=bitmap){
					edited.recycle();
				}
			}
			// The stream is closed before the result is checked, so an image that was not written
			// still releases the file.
			os.close();
			if(!written) {
				// Throwing sends an unwritten image through the same toast and false result as any
				// other failure.
				throw new IOException("image not written: " + sharePath);
			}
			
			shareUri = MediaInserter.insertImage(sharePath, 
					currentTime, 0, 0L, null, getContentResolver());

			// The scan request lets gallery apps index the new file.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(sharePath));
			intent.setData(uri);
			sendBroadcast(intent);
			return true;
		}catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.file_save_failed, Toast.LENGTH_SHORT).show();
			return false;
		}
    }

	@Override	
	protected void onResume() {
		// Records the resume time for performance tracing before the base class runs.
		AppStartTrace.setLauncherActivityOnResumeTime("com.super.photo.makeup.MakeupActivity");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.super.photo.makeup.MakeupActivity");
		super.onStart();
	}
}
