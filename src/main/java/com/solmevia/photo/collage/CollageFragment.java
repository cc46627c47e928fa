/*
 * Runs a photo collage editor screen. It decodes the chosen photos on the host's worker, sorts
 * bundled and host-supplied templates into a grid list and a funny list, applies the template the
 * user taps, and lets a cell's photo be replaced from an embedded gallery. Per-cell state lives in
 * three structures keyed by cell index: bitmaps (decoded photos, reached modulo their count),
 * cachedBitmaps (effect results that override them) and effects, so swaps, replacements and
 * template changes must update all three together. Background threads only gather data and hand UI
 * work back through runOnUiThread or the Handler. onCreateView starts loading with the photos from
 * setPhotos and the CollageHost from onAttach, so both must already be in place.
 */
package com.solmevia.photo.collage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.filter.Filter;
import com.melnetor.stat.ClickStat;
import com.melnetor.stat.PageStat;
import com.melnetor.stat.TabStat;
import com.melnetor.stat.UsageStat;
import com.melnetor.util.BitmapLoader;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DownloadUtil;
import com.melnetor.util.LogHelper;
import com.melnetor.util.ToastHelper;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.BaseFragment;
import com.solmevia.photo.R;
import com.solmevia.photo.giftbox.GiftBox;
import com.ufotosoft.collage.CollageListItemView;
import com.ufotosoft.collage.CollageView;
import com.ufotosoft.gallery.GalleryBucketAdapter;
import com.ufotosoft.gallery.GalleryPhotoAdapter;
import com.ufotosoft.gallery.collage.BounderTextView;
import com.ufotosoft.gallery.collage.CollageListView;
import com.ufotosoft.gallery.utils.GalleryUtil;
import com.ufotosoft.gallery.utils.GalleryUtil.BucketInfo;
import com.ufotosoft.gallery.utils.GalleryUtil.PhotoInfo;
import com.ufotosoft.gallery.widget.GalleryLayout;
import com.ufotosoft.template.CollageInfo;
import com.ufotosoft.template.CollageLoader;
import com.ufotosoft.template.CollageResUtil;
import com.ufotosoft.template.NetCollageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollageFragment extends BaseFragment
	implements OnClickListener, CollageListItemView.OnItemClickListener, CollageView.OnCellListener,
	GalleryPhotoAdapter.PhotoListener, GalleryBucketAdapter.BucketListener, BounderTextView.OnBounderListener {

	private static final String className = CollageFragment.class.getName();

	/**
	 * Set in onAttach and used for preferences, statistics and media queries, so most methods need
	 * the fragment to be attached.
	 */
	private Context context = null;
	private View topBar = null;

	private CollageListView templateList = null;
	private CollageView collageView = null;

	/**
	 * One decoded photo per entry of photos, in the same order. Cells beyond its length reuse
	 * entries modulo the length, so with one photo every cell shows bitmaps[0].
	 */
	private Bitmap[] bitmaps = null;
	/**
	 * Cell index reported by onCellSelected. At -1, applyEffect and onPhotoClick change nothing
	 * and getCurrentBitmap returns null.
	 */
	private int selectedCell = -1;

	private ImageView funnyNewIcon;
	private View galleryContainer = null;
	private GalleryLayout galleryLayout = null;
	private List<BucketInfo> buckets = null;

	// 1: photos of a bucket are shown, 2: the bucket list is shown
	private int pageMode = 1;
	/**
	 * refreshBuckets looks the bucket up again by this name, not by bucketId.
	 */
	private String bucketName = "Camera";
	/**
	 * Set in onAttach only when the activity implements CollageHost. While it is null, no photos
	 * or templates load and save or share requests go nowhere.
	 */
	private CollageHost listener = null;
	private BounderTextView borderText = null;

	private TextView gridButton = null;
	private TextView funnyButton = null;

	/**
	 * Effect results per cell index. An entry here wins over bitmaps when a template is applied,
	 * and an entry that is removed is recycled unless it moves to another key.
	 */
	private Map<Integer, Bitmap> cachedBitmaps = new HashMap<>();
	/**
	 * Set by any change to the collage and cleared by getCollageBitmap and by the back dialog's
	 * confirm. The back button asks for confirmation only while it is true.
	 */
	public boolean edited = false;

	private int photoCount = 0;
	private List<PhotoInfo> photos = null;
	private Map<Integer, Filter> effects = new HashMap<>();
	private DownloadUtil downloader = null;
	private int bucketId = 0;

	private ImageView saveButton = null;
	private ImageView shareButton = null;
	/**
	 * Position of the last applied template. It is passed back to setCollages when the host's
	 * templates arrive, so the highlighted item stays the same.
	 */
	private int templateIndex = 0;
	private List<CollageInfo> gridCollages = new ArrayList<>();
	private List<CollageInfo> funnyCollages = new ArrayList<>();

	/**
	 * Once assigned, it blocks every later loadTemplates call, even after the thread has finished.
	 */
	private Thread loadThread = null;
	private boolean netTemplatesLoaded = false;
	private SharedPreferences prefs = null;
	private Handler handler = new Handler();

	private TextView saveToastText;
	protected Animation showAnim = null;
	protected Animation hideAnim = null;
	private Runnable hideToastRunnable;

	/**
	 * Parameters sent with the save or share click: 0/1 flags for Replace, Rotate and
	 * Specialeffect, plus the current border and template.
	 */
	private Map<String, String> stats = new HashMap<>();
	/**
	 * Supplies TemplateClass for the template use event. It uses a different class label for grid
	 * templates than stats does.
	 */
	private Map<String, String> templateStats = new HashMap<>();
	/**
	 * Download URLs in flight. A URL already listed is not downloaded again, and the list
	 * refreshes only when it is empty.
	 */
	private List<String> downloadingUrls = new ArrayList<>();
	private Runnable scrollRunnable = null;
	public GiftBox giftBox;

	private Activity activity;

	/**
	 * Stores the effect output for the selected cell, recycling that cell's earlier result first,
	 * and shows it without animation. The decoded photo in bitmaps is kept, so getCurrentBitmap
	 * still returns the unfiltered image.
	 */
	public void applyEffect(Bitmap bitmap, Filter effect) {
		if (selectedCell != -1) {
			Bitmap lastBitmap = cachedBitmaps.remove(selectedCell);
			if (lastBitmap != null && lastBitmap.isRecycled() == false) {
				lastBitmap.recycle();
			}
			cachedBitmaps.put(selectedCell, bitmap);
			setCellImage(bitmap, false);
			if (effect != null && selectedCell != -1) {
				effects.put(selectedCell, effect);
			}
			stats.put("Specialeffect", "1");
		}
	}

	/**
	 * Returns null when the selected cell has no stored effect, including when no cell is
	 * selected, because applyEffect never stores under -1.
	 */
	public Filter getEffect() {
		return effects.get(selectedCell);
	}

	public Bitmap getCurrentBitmap() {
		// Example: with one photo and cell 3 selected, 3 % 1 = 0, so the single decoded photo is
		// returned.
		return selectedCell == -1 ? null : bitmaps[selectedCell % bitmaps.length];
	}

	@Override
	public void onBounderChanged(int borderId) {
		if (collageView != null) {
			collageView.setBounder(borderId);
			edited = true;
			String name = "1";
			// Border ids outside 0 to 3 are reported as 1, the same value onCreateView records as
			// the default.
			if(borderId >= 0 && borderId <= 3) {
				name = Integer.toString(borderId);
			}
			stats.put("Border", name);
			templateStats.put("Border", name);

			Map<String, String> stat = new HashMap<>();
			stat.put("Border", name);
			UsageStat.logEventWithParams(context.getApplicationContext(), "collage_editpage_Border_use", stat);
		}
	}

	public void clearCollage() {
		if (collageView != null) {
			collageView.clearSelection();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		downloader = new DownloadUtil();
		rootView = inflater.inflate(R.layout.fragment_collage, container, false);
		topBar = rootView.findViewById(R.id.rl_topbar_layout);
		gridButton = (TextView) rootView.findViewById(R.id.btn_dorge);
		gridButton.setOnClickListener(this);
		funnyButton = (TextView) rootView.findViewById(R.id.btn_cute);
		funnyButton.setOnClickListener(this);
		funnyNewIcon = (ImageView) rootView.findViewById(R.id.btn_cute_new_icon);
		// The badge shows until selectFunnyTemplate stores false under cute_btn_first2.
		funnyNewIcon.setVisibility(isFunnyFirstLaunch() ? View.VISIBLE : View.GONE);

		ImageView backButton = (ImageView) rootView.findViewById(R.id.iv_topbar_back);
		backButton.setOnClickListener(this);
		shareButton = (ImageView) rootView.findViewById(R.id.iv_topbar_jump);
		shareButton.setOnClickListener(this);
		saveButton = (ImageView) rootView.findViewById(R.id.iv_save_img);
		saveButton.setOnClickListener(this);

		// The ripple drawables are used only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			shareButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			saveButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
		}

		borderText = (BounderTextView) rootView.findViewById(R.id.btn_bounder);
		borderText.setListener(this);

		collageView = (CollageView) rootView.findViewById(R.id.collage_view);
		collageView.invalidate();
		collageView.setOnCellListener(this);

		rootView.findViewById(R.id.iv_topbar_left).setOnClickListener(this);
		rootView.findViewById(R.id.top_other_bucket).setOnClickListener(this);

		galleryContainer = rootView.findViewById(R.id.include_gallery_viewgroup);
		galleryLayout = (GalleryLayout) rootView.findViewById(R.id.layout_content_gallery);
		galleryLayout.setBackgroundColor(Color.WHITE);
		galleryLayout.setListener(this);

		templateList = (CollageListView) rootView.findViewById(R.id.layout_dorgelayout);
		templateList.setListener(this);

		// Loading runs on the host's worker. Its UI callback runs after this method returns, so it
		// finds the list, the tab buttons and the toast views already wired.
		loadPhotosAndTemplates();

		saveToastText = (TextView) rootView.findViewById(R.id.gallery_collage_save_toast_text);
		showAnim = AnimationUtils.loadAnimation(context, R.anim.push_in);
		hideAnim = AnimationUtils.loadAnimation(context, R.anim.push_out);
		// Setting GONE when the hide animation ends lets showSaveToast's visibility check accept
		// the next toast.
		hideAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				saveToastText.setVisibility(View.GONE);
			}
		});

		hideToastRunnable = new Runnable() {
			public void run() {
				if (saveToastText.getVisibility() == View.VISIBLE) {
					saveToastText.startAnimation(hideAnim);
				}
			}
		};

		// The defaults describe an unedited collage: nothing replaced, rotated or filtered, border
		// 1, and the template name recorded here.
		stats.put("Replace", "0");
		stats.put("Rotate", "0");
		stats.put("Specialeffect", "0");
		stats.put("Border", "1");
		stats.put("TemplateClass", "Gridcollage");
		stats.put("TemplateName", "collage/c_2_1");
		templateStats.put("TemplateClass", "Multi-Gridcollage");
		templateStats.put("TemplateName", "collage/c_2_1");

		Map<String, String> stat = new HashMap<>();
		stat.put("Border", "1");
		// The default border is logged once as used when the view is built.
		UsageStat.logEventWithParams(context.getApplicationContext(), "collage_editpage_Border_use", stat);

		// The gift box is created only if setActivity was called before the view was built.
		if (activity != null) {
			showGiftBox();
		}

		return rootView;
	}

	/**
	 * Runs at most once per fragment. netTemplatesLoaded is set only on the UI thread after a successful
	 * load. loadThread stays non-null after it finishes, so every later call returns at the second
	 * check, even if the load failed first.
	 */
	private void loadTemplates(final boolean isFunny) {
		if (netTemplatesLoaded == true) {
			return;
		}
		if (loadThread != null) {
			return;
		}
		loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Without a host there is nothing to request, and because loadThread stays
					// set, no later call retries.
					if (listener == null) {
						return;
					}

					int count = photos.size();
					@SuppressWarnings("unchecked")
					List<CollageInfo> nets = (List<CollageInfo>) listener.request(1, count);
					int n = nets.size();
					// With one photo every template qualifies. Downloaded entries are pulled out
					// first and added as local collages through toCollage, so they land ahead of
					// the undownloaded ones in each list. Removing at index shifts the next item
					// into the same index, which is why index advances only when nothing is
					// removed. Example: downloaded flags [no, yes, no] add one local entry, then
					// the two network entries.
					if (count == 1) {
						int index = 0;
						while (index < n && index < nets.size()) {
							NetCollageInfo net = (NetCollageInfo) nets.get(index);
							if (CollageResUtil.isDownloaded(context, net.getFileName())) {
								if (net.isFunny() == true) {
									funnyCollages.add(((NetCollageInfo) nets.remove(index)).toCollage());
								} else {
									gridCollages.add(((NetCollageInfo) nets.remove(index)).toCollage());
								}
							} else {
								index++;
							}
						}
						for (CollageInfo net : nets) {
							if (net.isFunny() == true) {
								funnyCollages.add(net);
							} else {
								gridCollages.add(net);
							}
						}
					} else {
						// With several photos, only templates whose cell count equals the photo
						// count are kept, and zero-cell entries are skipped. For example, 3 photos
						// keep only 3-cell templates.
						for (int i = 0; i < n; i++) {
							if (nets.size() > 0 && i < nets.size()) {
								CollageInfo net = nets.get(i);
								if ((net.getCellCount() == count || count == 1) && net.getCellCount() != 0) {
									if (net.isFunny() == true) {
										funnyCollages.add(net);
									} else {
										gridCollages.add(net);
									}
								}
							}
						}
					}
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								netTemplatesLoaded = true;

								// The scroll offset is read before setCollages and restored after
								// it, so adding templates does not move the strip the user is
								// looking at.
								int offset = templateList.getScrollX();
								if (isFunny) {
									templateList.setCollages(funnyCollages, templateIndex);
									gridButton.setSelected(false);
									funnyButton.setSelected(true);
								} else {
									templateList.setCollages(gridCollages, templateIndex);
									gridButton.setSelected(true);
									funnyButton.setSelected(false);
								}
								templateList.scrollTo(offset, 0);
							} catch (NullPointerException e) {
							} catch (Exception e) {
							}
						}
					});
				} catch (NullPointerException e) {
				} catch (Exception e) {
				}
			}
		});

		loadThread.start();
	}

	private void loadPhotosAndTemplates() {
		if (listener != null) {
			listener.runOnWorker(new Runnable() {

				@Override
				public void run() {
					LogHelper.startTiming("getImageBmp");
					try {
						if (photos != null) {
							photoCount = photos.size();
							// The array is sized before decoding starts because loadScaledBitmap
							// reads its length to pick the size limit.
							bitmaps = new Bitmap[photos.size()];

							if (bitmaps == null || photoCount == 0) {
								return;
							}
							int pos = 0;
							for (PhotoInfo photo : photos) {
								// A null entry is skipped without advancing pos. setPhotos already
								// drops nulls, so normally every slot is filled.
								if (photo != null) {
									bitmaps[pos++] = loadScaledBitmap(photo.path);
								}
							}
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						return;
					}
					LogHelper.stopTiming("getImageBmp");

					if (photos == null || photos.isEmpty()) {
						return;
					}

					int photoCount = photos.size();
					LogHelper.startTiming("getTemplateCollages");
					// Bundled templates are loaded for this photo count. If there are none, the
					// method returns before the UI hand-off, so the lists are never shown from
					// here.
					List<CollageInfo> templates = CollageLoader.loadCollages(context.getApplicationContext(), photoCount);
					if (templates.size() == 0) {
						return;
					}
					for (CollageInfo template : templates) {
						// Hidden templates never reach either list.
						if (template.isHidden()) {
							continue;
						}
						if (template.isFunny() == true) {
							if (funnyCollages == null) {
								funnyCollages = new ArrayList<>();
							}
							funnyCollages.add(template);
						} else {
							if (gridCollages == null) {
								gridCollages = new ArrayList<>();
							}
							gridCollages.add(template);
						}
					}
					LogHelper.stopTiming("getTemplateCollages");

					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The host says whether to open on the funny list and which
								// template key to preselect. A null or empty key keeps index 0.
								boolean showFunny = (Boolean) listener.request(2);
								String templateKey = (String) listener.request(3);

								List<CollageInfo> list = showFunny ? funnyCollages : gridCollages;
								// last template whose key matches the requested one, else the first
								int index = 0;
								if (!TextUtils.isEmpty(templateKey)) {
									for (int i = list.size() - 1; i >= 0; i--) {
										if (list.get(i).getKey().equals(templateKey)) {
											index = i;
											break;
										}
									}
								}
								// The funny path reaches loadTemplates(true) through
								// selectFunnyTemplate, and the grid path calls
								// loadTemplates(false) directly, so the host's templates are
								// requested whichever list opens.
								if (showFunny) {
									selectFunnyTemplate(index);
								} else {
									templateList.setCollages(list, index);
									gridButton.setSelected(true);
									loadTemplates(false);
								}
								// The scroll hint plays only while the AppConfig int under this
								// key is 0.
								if (AppConfig.getInstance().getInt("dorge20161208") == 0) {
									autoScrollHint(true);
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * prefs is created on first use because context exists only after onAttach. A flag that was
	 * never written counts as a first launch.
	 */
	private boolean isFunnyFirstLaunch() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref", Activity.MODE_PRIVATE);
		}
		return prefs.getBoolean("cute_btn_first2", true);
	}

	private void saveConfigFlag(String key, boolean value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref", Activity.MODE_PRIVATE);
		}
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * Shows the success or failure text only when no toast is visible. It schedules
	 * hideToastRunnable for 2000 ms later after removing any earlier one, so only one hide is
	 * pending.
	 */
	public void showSaveToast(boolean save) {
		if (saveToastText.getVisibility() != View.VISIBLE) {
			saveToastText.setVisibility(View.VISIBLE);
			saveToastText.startAnimation(showAnim);
			saveToastText.setText(save ? R.string.edit_save_succeed : R.string.file_save_failed);

			if (handler != null) {
				handler.removeCallbacks(hideToastRunnable);
				handler.postDelayed(hideToastRunnable, 2000);
			}		
		}
	}

	/**
	 * Decodes within a square bound of 1024 pixels, or 800 once the bitmaps array holds more than
	 * two photos. Example: 2 photos decode up to 1024, 3 photos up to 800.
	 */
	private Bitmap loadScaledBitmap(String path) {
		if (path == null) {
			return null;
		}
		int max = 1024;
		try {
			if (bitmaps != null && bitmaps.length > 2) {
				max = 800;
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}

		return BitmapLoader.decodeScaled(path, max, max);
	}

	/**
	 * Finds the bucket with targetId on a new thread, querying the media store only while buckets
	 * is still null, and shows it on the UI thread. An unknown id leads to showBucket(null).
	 * pageMode switches to 1 right away on the calling thread, before the query ends.
	 */
	public void loadBucketPhotos(final int targetId) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean found = false;
				buckets = buckets == null ? GalleryUtil.queryBuckets(context.getContentResolver()): buckets;
				// The fragment may have left its activity while the query ran.
				final Activity owner = getActivity();
				if (owner == null) {
					return;
				}
				for (BucketInfo bucket : buckets) {
					if (bucket.id == targetId) {
						found = true;
						owner.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bucketId = bucket.id;
								bucketName = bucket.name;
								galleryLayout.showBucket(bucket);
							}
						});
						break;
					}
				}
				if (!found) {
					owner.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							galleryLayout.showBucket(null);
						}
					});
				}
			}
		}, "showPhotoThreadCollage");
		thread.start();
		pageMode = 1;
	}

	/**
	 * A null list leaves the gallery and pageMode unchanged.
	 */
	private void showBucketList(List<BucketInfo> buckets) {
		if (buckets != null) {
			galleryLayout.showBuckets(buckets);
			pageMode = 2;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// An activity that does not implement CollageHost leaves listener null, which turns off
		// loading and saving.
		if (context instanceof CollageHost) {
			listener = (CollageHost) context;
		}
	}

	/**
	 * Stops template loading, clears the pending downloads and recycles every decoded and cached
	 * bitmap. If bitmaps is already null, length stays 0 and only the cached bitmaps are recycled.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			if (loadThread != null && loadThread.isAlive()) {
				loadThread.interrupt();
				loadThread = null;
			}
		} catch (Exception e) {
		}
		// Clearing the list lets a later tap on any template start a fresh download.
		downloadingUrls.clear();
		int length = 0;
		if (collageView != null) {
			collageView.release();
		}
		try {
			length = bitmaps.length;
			templateList.release();
			for (int i = 0; i < length; i++) {
				if (bitmaps[i] != null && bitmaps[i].isRecycled() == false) {
					bitmaps[i].recycle();
				}
			}
			bitmaps = null;
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
		for (Bitmap bmp : cachedBitmaps.values()) {
			if (bmp != null && bmp.isRecycled() == false) {
				bmp.recycle();
			}
		}
		cachedBitmaps.clear();
		if (giftBox != null) {
			giftBox.destroy();
			giftBox = null;
		}
	}



	/**
	 * Returns true in bucket-list mode, or whenever the container is VISIBLE or GONE. Only
	 * INVISIBLE, the state the editor sets when closing the gallery, counts as closed.
	 */
	public boolean isGalleryShown() {
		return (pageMode == 2 || galleryContainer.getVisibility() != View.INVISIBLE);
	}

	/**
	 * From the bucket list this steps back to the current bucket's photos instead of leaving the
	 * gallery. From the photo page it hides the gallery and re-enables save and share, which
	 * showGallery disabled.
	 */
	public void returnToEditor() {
		if (pageMode == 2) {
			loadBucketPhotos(bucketId);
		} else {
			topBar.setVisibility(View.VISIBLE);
			galleryContainer.setVisibility(View.INVISIBLE);
			saveButton.setEnabled(true);
			shareButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_topbar_back) {
			// With edits pending, the cell menu is hidden and the selection cleared before the
			// confirmation dialog opens. Otherwise the activity handles back directly.
			if (edited == true) {
				dispatchAdjust(View.GONE, null);
				clearCollage();
				showBackDialog();
			} else {
				getActivity().onBackPressed();
			}

			ClickStat.logEvent(context, "collage_editpage_back_click");
		} else if (id == R.id.iv_topbar_jump || id == R.id.iv_save_img) {
			if (listener != null) {
				// Save and share share one path. The first argument is true only for the share
				// button.
				listener.onSaveRequested(id == R.id.iv_topbar_jump, edited);
				collageView.clearSelection();
			}
			
			ClickStat.logEventWithParams(context, id == R.id.iv_topbar_jump ? "collage_editpage_share_click": "collage_editpage_save_click", stats);
		} else if (id == R.id.btn_dorge) {
			// The grid tab always highlights position 0 and shows the border control that the
			// funny tab hides.
			templateList.setCollages(gridCollages, 0);
			gridButton.setSelected(true);
			funnyButton.setSelected(false);
			borderText.setVisibility(View.VISIBLE);
			stats.put("TemplateClass", "Gridcollage");
			templateStats.put("TemplateClass", "Multi-Gridcollage");
			TabStat.logEvent(context, "collage_editpage_Gridcollage_click");
		} else if (id == R.id.btn_cute) {
			selectFunnyTemplate(0);
			TabStat.logEvent(context, "collage_editpage_Funnycollage_click");
		} else if (id == R.id.iv_topbar_left) {
			// In photo mode this closes the gallery. In bucket-list mode it returns to the current
			// bucket's photos.
			switch (pageMode) {
			case 1:
				// return to editor.
				galleryContainer.setVisibility(View.INVISIBLE);
				topBar.setVisibility(View.VISIBLE);
				saveButton.setEnabled(true);
				shareButton.setEnabled(true);
				break;

			case 2:
				// return to bucket
				loadBucketPhotos(bucketId);
				break;

			default:
				break;
			}
		} else if (id == R.id.three_btn_right || id == R.id.top_other_bucket) {
			// Toggles between the photo page and the bucket list. The bucket list opens only once
			// buckets has been loaded.
			switch (galleryLayout.getType()) {
			case GalleryLayout.TYPE_PHOTOS:
				if (buckets != null) {
					showBucketList(buckets);
				}
				break;

			case GalleryLayout.TYPE_BUCKETS:
				loadBucketPhotos(bucketId);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Shows the funny list at index and hides the border control. It clears and persists the new
	 * badge the first time, then asks loadTemplates(true) for the host's templates, which returns
	 * at once after its first call.
	 */
	private void selectFunnyTemplate(int index) {
		if(funnyNewIcon.getVisibility() == View.VISIBLE) {
			funnyNewIcon.setVisibility(View.GONE);
			saveConfigFlag("cute_btn_first2", false);
		}

		borderText.setVisibility(View.GONE);
		templateList.setCollages(funnyCollages, index);
		gridButton.setSelected(false);
		funnyButton.setSelected(true);
		stats.put("TemplateClass", "Funnycollage");
		templateStats.put("TemplateClass", "Funnycollage");
		loadTemplates(true);
	}

	public void showBackDialog() {
		final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_back);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
			dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
		} else {
			dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
			dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
		}
		dialog.findViewById(R.id.back_dialog_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// edited is cleared before onBackPressed runs, so the collage counts as discarded.
				edited = false;
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.back_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Fetching the rendered result counts as saving, so edited is cleared here.
	 */
	public Bitmap getCollageBitmap() {
		edited = false;
		return collageView.getResultBitmap();
	}

	public void showGallery() {
		galleryContainer.setVisibility(View.VISIBLE);
		topBar.setVisibility(View.INVISIBLE);
		saveButton.setEnabled(false);
		shareButton.setEnabled(false);

		try {
			// Opens the bucket of the photo in the selected cell. With no selection, -1 % size is
			// -1, get throws, and the stored bucketId is used instead.
			loadBucketPhotos(photos.get(selectedCell % photos.size()).bucketId);
		} catch (Exception e) {
			loadBucketPhotos(bucketId);
		}

		if (listener != null) {
			listener.adjustCell(View.GONE, null);
		}
	}

	private void setCellImage(Bitmap image, boolean animated) {
		// Null or recycled images are ignored. Animation is used when a photo is replaced, not
		// when an effect is applied.
		if (image == null || image.isRecycled() || collageView == null) {
			return;
		}
		if (animated == true) {
			collageView.setImageAnimated(image, selectedCell);
		} else {
			collageView.setImage(image, selectedCell);
		}
		edited = true;
	}

	public void rotateCollage() {
		if (collageView != null) {
			int angle = collageView.getRotate();
			// Steps by 90 degrees and wraps around, so 270 becomes 0.
			angle = (angle + 90) % 360;
			collageView.setRotate(angle);
			edited = true;
			stats.put("Rotate", "1");
		}
	}

	/**
	 * Puts newItem in targetItem's slot, keeping its position, in the list chosen by targetItem's
	 * funny flag. Only the first equal entry is replaced, and with no match nothing changes.
	 */
	private synchronized void replaceCollageItem(CollageInfo targetItem, CollageInfo newItem) {
		if (targetItem == null || newItem == null) {
			return;
		}
		List<CollageInfo> collageList;
		int n;
		if (targetItem.isFunny() == true) {
			n = funnyCollages.size();
			collageList = funnyCollages;
		} else {
			n = gridCollages.size();
			collageList = gridCollages;
		}
		for (int i = 0; i < n; i++) {
			if (collageList.get(i).equals(targetItem)) {
				collageList.remove(i);
				collageList.add(i, newItem);
				break;
			}
		}
	}

	/**
	 * A network template is downloaded and then replaced in its list by its local version. A local
	 * template is applied to collageView at once and filled with photos. Any exception ends the
	 * tap silently.
	 */
	@Override
	public void onItemClick(final CollageInfo item, final CollageListItemView itemView, final int position) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				itemView.setBackgroundResource(R.drawable.ripple_bg);
			}
			if (item instanceof NetCollageInfo) {

				final NetCollageInfo netCollage = (NetCollageInfo) item;
				final String url = netCollage.getDownloadUrl();
				File collageDir = new File(getContext().getFilesDir().getAbsolutePath() + "/new_collage_list/");
				try {
					// A plain file at the folder's path is deleted, then the folder is created if
					// it is missing.
					if (!collageDir.isDirectory()) {
						Log.d("collage_dev", "del file /collage_list/ res=" + collageDir.delete());
					}
					if (!collageDir.exists()) {
						Log.d("collage_dev", "mkdir /collage_list/ res=" + collageDir.mkdir());
					}
				} catch (Exception e) {
				}
				final String cacheFile = collageDir.getAbsolutePath() + "/" + netCollage.getFileName();
				// Without a network a toast is shown and no download starts.
				if (!CommonUtil.isNetworkAvailable(context)) {
					ToastHelper.show(getContext(), R.string.sns_msg_network_unavailable);
					return;
				}
				// The download URL is the key in downloadingUrls, so a second tap on an item
				// already in flight starts nothing.
				if (!downloadingUrls.contains(url)) {
					Log.d("collage_dev", "download " + netCollage.getFileName());
					itemView.showProgress(0);
					downloader.download(getContext().getApplicationContext(), new DownloadUtil.DownloadCallback() {

						@Override
						public void onDownloadSucceed() {
							itemView.hideProgress();
							downloadingUrls.remove(url);
							CollageInfo collage = netCollage.toCollage();
							replaceCollageItem(item, collage);
							// The list is rebuilt only when no other download is pending. It uses
							// the list matching the template's funny flag and scrolls to the
							// tapped position.
							if (downloadingUrls.size() == 0) {
								List<CollageInfo> collages = item.isFunny() ? funnyCollages : gridCollages;
								templateList.setCollages(collages, position);
								templateList.scrollToPosition(position);
							}
						}

						@Override
						public void onDownloadFailed(String error) {
							itemView.showDownloadFailed(error);
							downloadingUrls.remove(url);
							Log.d("collage_dev", "onDownloadFailed " + error);
						}

						@Override
						public void onProgress(int percent) {
							itemView.showProgress(percent);
						}
					}, url, cacheFile + ".zip");
					// The URL is added after the download starts, and both the success and failure
					// callbacks remove it.
					downloadingUrls.add(url);
				}
			} else {
				int count = item.getCellCount();
				// With one photo, cells at or beyond the new template's cell count lose their
				// effect and cached result, checked from key 8 down. Example: a 2-cell template
				// clears keys 8 down to 2 and keeps cells 0 and 1.
				if (photoCount == 1) {
					for (int i = 8; i >= 0; i--) {
						if (i >= count) {
							effects.remove(i);
							Bitmap bitmap = cachedBitmaps.remove(i);
							if (bitmap != null && bitmap.isRecycled() == false) {
								bitmap.recycle();
							}
						}
					}
				}

				// The cell menu is hidden before the template is swapped in.
				dispatchAdjust(View.GONE, null);
				if (item != null) {
					borderText.reset();
					// Cells are filled only when applyTemplate accepts the item and at least one
					// photo was decoded. Each cell takes its cached effect result first, otherwise
					// bitmaps[i % length].
					if (collageView.applyTemplate(item) && bitmaps != null && (bitmaps == null || bitmaps.length != 0)) {
						for (int i = 0; i < count; i++) {
							Bitmap bmp = cachedBitmaps.get(i);
							if (bmp == null) {
								bmp = bitmaps[i % bitmaps.length];
							}
							collageView.setImage(bmp, i, false);
						}
						// Funny templates start with border 0 and grid templates with border 1.
						collageView.setBounder(item.isFunny() ? 0 : 1);
						edited = true;

						stats.put("TemplateName", item.getTemplateName());
						templateIndex = position;
						templateStats.put("TemplateName", item.getTemplateName());

						Map<String, String> stat = new HashMap<>();
						stat.put("TemplateClass", templateStats.get("TemplateClass"));
						stat.put("TemplateName", item.getTemplateName());
						UsageStat.logEventWithParams(context.getApplicationContext(), "collage_editpage_Template_use", stat);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCellSelected(int cellIndex) {
		selectedCell = cellIndex;
	}

	@Override
	public boolean isPhotoSelected(PhotoInfo photo) {
		// The gallery never marks any photo as selected in this screen.
		return false;
	}

	@Override
	public void onPhotoLongClick(PhotoInfo photo) {
	}

	@Override
	public void onShowCellMenu(boolean show, RectF area) {
		// The cell menu is shown over the given area or hidden, through dispatchAdjust's gallery
		// check.
		dispatchAdjust(show ? View.VISIBLE : View.GONE, area);
	}

	@Override
	public void onEditStateChanged(boolean edit) {
		edited = edit;
	}

	/**
	 * Keeps the three per-cell structures in step with the view's swap. With a single photo the
	 * bitmaps array is left alone, because every cell already shows bitmaps[0]. Cached results and
	 * effects still swap by key, and a recycled cached bitmap is dropped rather than moved.
	 */
	@Override
	public void onCellSwapped(int source, int destination) {
		try {
			if (bitmaps != null) {
				if (bitmaps.length != 1) {
					Bitmap bitmap = bitmaps[source];
					bitmaps[source] = bitmaps[destination];
					bitmaps[destination] = bitmap;
				}
				Bitmap sourceBitmap = cachedBitmaps.remove(source);
				Bitmap destinationBitmap = cachedBitmaps.remove(destination);
				if (destinationBitmap != null && destinationBitmap.isRecycled() == false) {
					cachedBitmaps.put(source, destinationBitmap);
				}
				if (sourceBitmap != null && sourceBitmap.isRecycled() == false) {
					cachedBitmaps.put(destination, sourceBitmap);
				}
				Filter sourceEffect = effects.remove(source);
				Filter destinationEffect = effects.remove(destination);
				if (destinationEffect != null) {
					effects.put(source, destinationEffect);
				}
				if (sourceEffect != null) {
					effects.put(destination, sourceEffect);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Forwards cell-menu changes to the host only while the gallery is not VISIBLE, so the menu is
	 * not shown over the gallery.
	 */
	private void dispatchAdjust(int visibility, RectF rect) {
		if (galleryContainer.getVisibility() != View.VISIBLE && listener != null) {
			listener.adjustCell(visibility, rect);
		}
	}

	/**
	 * Closes the gallery and puts the chosen photo in place of the selected cell's photo. With one
	 * photo, every cell shows it, so all cached effect results are recycled and the whole view is
	 * reset. Otherwise only the selected cell's cache and effect are dropped and the new photo is
	 * animated in. Without a selected cell the gallery just closes.
	 */
	@Override
	public void onPhotoClick(PhotoInfo photo) {
		galleryContainer.setVisibility(View.INVISIBLE);
		topBar.setVisibility(View.VISIBLE);
		saveButton.setEnabled(true);
		shareButton.setEnabled(true);
		dispatchAdjust(View.VISIBLE, null);
		if (selectedCell != -1) {
			try {
				if (bitmaps[selectedCell % bitmaps.length] != null && bitmaps[selectedCell % bitmaps.length].isRecycled() == false) {
					bitmaps[selectedCell % bitmaps.length].recycle();
				}
			} catch (Exception e) {
			}
			// Replacing at the same index keeps photos aligned with bitmaps.
			photos.remove(selectedCell % bitmaps.length);
			photos.add(selectedCell % bitmaps.length, photo);
			if (bitmaps.length == 1) {
				for (Bitmap bitmap : cachedBitmaps.values()) {
					if (bitmap != null && bitmap.isRecycled() == false) {
						bitmap.recycle();
					}
				}
				cachedBitmaps.clear();
				bitmaps[0] = loadScaledBitmap(photo.path);
				collageView.setImage(bitmaps);
			} else {
				bitmaps[selectedCell] = loadScaledBitmap(photo.path);
				Bitmap bitmap = cachedBitmaps.remove(selectedCell);
				if (bitmap != null && bitmap.isRecycled() == false) {
					bitmap.recycle();
				}
				effects.remove(selectedCell);
				setCellImage(bitmaps[selectedCell], true);
			}
			stats.put("Replace", "1");
		}
	}

	@Override
	public void onBucketClick(BucketInfo bucket) {
		if (bucket != null) {
			bucketName = bucket.name;
			loadBucketPhotos(bucket.id);
		}
	}

	@Override
	public boolean isBucketSelected(BucketInfo bucket) {
		// Buckets are matched by id only.
		return (bucketId == bucket.id);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the current bucket each time the screen resumes.
		refreshBuckets();
		PageStat.logEvent(context, "collage_edit_onresume");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a pending scroll hint so it does not run while the screen is paused.
		if (scrollRunnable != null) {
			handler.removeCallbacks(scrollRunnable);
			scrollRunnable = null;
		}
	}

	/**
	 * Scrolls the template strip forward and back once to show that it scrolls, but only when the
	 * grid list is at least as wide as the screen. Example: items 100 wide, 5 templates, screen
	 * 480, border control 60: dx = 60 + 500 - 480 = 80. The strip moves +80 after 300 ms, then -80
	 * after another 600 ms.
	 */
	private void autoScrollHint(final boolean reverse) {
		int listWidth = templateList.getPhotoItemWidth() * gridCollages.size();
		if (AppConfig.getInstance().screenWidth <= listWidth) {
			final int dx = (reverse ? 1: -1) * (borderText.getWidth() + listWidth - AppConfig.getInstance().screenWidth);
			scrollRunnable = new Runnable() {
				@Override
				public void run() {
					templateList.smoothScrollBy(dx, 0);
					// Only the forward pass schedules the return pass, so the hint plays once.
					if (reverse) {
						autoScrollHint(false);
					}
				}
			};
			handler.postDelayed(scrollRunnable, reverse ? 300: 600);
		}
	}

	/**
	 * Re-queries buckets on a new thread and re-shows the one named bucketName. It runs only when
	 * buckets was already loaded, the photo page is shown and no load is in progress. If the name
	 * is gone, nothing changes.
	 */
	private void refreshBuckets() {
		if (buckets != null && galleryLayout.getType() == GalleryLayout.TYPE_PHOTOS && galleryLayout.isLoading() == false) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					buckets = GalleryUtil.queryBuckets(context.getContentResolver());
					// The fragment may have left its activity while the query ran.
					final Activity owner = getActivity();
					if (owner == null) {
						return;
					}
					for (final BucketInfo bucket : buckets) {
						if (bucket.name.equals(bucketName)) {
							owner.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									bucketName = bucket.name;
									galleryLayout.showBucket(bucket);
								}
							});
							break;
						}
					}
				}
			}, "refreshPhotoList");
			thread.start();
		}
	}

	/**
	 * Must be called before onCreateView for the gift box to be created.
	 */
	public CollageFragment setActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	/**
	 * When ad-free, the box view is hidden. Otherwise the GiftBox is built on a later pass of the
	 * handler's loop, after onCreateView has returned the root view.
	 */
	private void showGiftBox() {
		if (AppConfig.getInstance().isAdFree()) {
			rootView.findViewById(R.id.box_ad).setVisibility(View.GONE);
		} else if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					giftBox = new GiftBox(activity, (ImageView) rootView.findViewById(R.id.box_ad));
				}
			});
		}
	}

	/**
	 * Copies the non-null entries into a list the fragment owns, so the edits in onPhotoClick
	 * never reach the caller's list. A null argument throws.
	 */
	public CollageFragment setPhotos(List<PhotoInfo> photos) {
		this.photos = new ArrayList<>();
		for (PhotoInfo photo : photos) {
			if (photo != null) {
				this.photos.add(photo);
			}
		}
		return this;
	}

	public CollageFragment setBuckets(ArrayList<BucketInfo> buckets) {
		// Kept as given. A non-null list stops loadBucketPhotos from querying and lets
		// refreshBuckets run.
		this.buckets = buckets;
		return this;
	}

	public CollageFragment setBucketId(int bucketId) {
		this.bucketId = bucketId;
		return this;
	}

	/**
	 * Implemented by the host activity. request takes loosely typed arguments, and the type of
	 * each reply is fixed only by the cast at its call site.
	 */
	public interface CollageHost {
		void runOnWorker(Runnable runnable);
		void adjustCell(int visibility, RectF rect);
		/**
		 * share is true for the share button. edited tells the host whether the collage has
		 * changed.
		 */
		void onSaveRequested(boolean share, boolean edited);
		Object request(Object... args);
	}
}
