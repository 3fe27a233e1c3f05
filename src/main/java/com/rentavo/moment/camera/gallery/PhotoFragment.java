/*
 * Shows the camera's file list as a grid of thumbnails with date headers, and lets the user select
 * entries to delete or download. onActivityCreated wires the views and listeners, then runs
 * LoadTask on a single-thread executor: it takes the list PlaybackControl.getFileList returns,
 * filters it in place, publishes it through GlobalInfo and builds the headers. LoadTask and
 * DeleteTask report back through sendMessage to the Handler, which builds the adapter, shows and
 * caches thumbnails and applies delete results. Thumbnails sit in an LruCache sized to an eighth
 * of the heap, and removed bitmaps are recycled. Selection lives in selectedFiles, selectionMap
 * and the static editMode and pendingAction, which long click or select-all switch on and
 * exitSelectionMode resets.
 */
package com.rentavo.moment.camera.gallery;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.rentavo.moment.R;
import com.rentavo.moment.camera.control.CameraSettings;
import com.rentavo.moment.camera.control.PlaybackControl;
import com.rentavo.moment.camera.activity.PbPhotoActivity;
import com.rentavo.moment.camera.dialog.CustomDialog;
import com.rentavo.moment.camera.dialog.LoadingDialog;
import com.rentavo.moment.camera.download.DownloadItem;
import com.rentavo.moment.camera.download.PhotoGridAdapter;
import com.rentavo.moment.camera.media.DownloadManager;
import com.rentavo.moment.camera.media.StorageUtils;
import com.rentavo.moment.camera.media.ThumbnailLoader;
import com.rentavo.moment.camera.global.App.ExitApp;
import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as click listener for the four bottom-bar buttons in onActivityCreated; onClick
 * dispatches on the view id.
 */
public class PhotoFragment extends Fragment implements View.OnClickListener {
    /**
     * Singleton used by LoadTask to fetch the list and by DeleteTask to delete each selected
     * entry, both on the executor thread.
     */
    private PlaybackControl fileManager = PlaybackControl.getInstance();
    /**
     * Grid data. LoadTask assigns the list getFileList returns and filters it in place; onResume
     * may swap in the GlobalInfo list once an adapter exists. Deletes remove from this same
     * object, which is also handed to GlobalInfo and to each new PhotoGridAdapter.
     */
    private List<d> mediaList;
    /**
     * Static, so every instance shares them; both are loaded in onActivityCreated with fill-after
     * set, so the bar keeps each animation's end state.
     */
    private static Animation showAnim;
    private static Animation hideAnim;
    private PhotoGridAdapter adapter;

    /**
     * Static grid reference, reassigned in onActivityCreated; the handler and hideEditIcons look
     * thumbnail views up in it by tag.
     */
    private static StickyGridHeadersGridView photoGrid;
    /**
     * Width from DisplayMetrics, passed to each new adapter and refreshed in
     * onConfigurationChanged.
     */
    private int screenWidth;

    private ThumbnailLoader mediaLoader;

    final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);// 程序最大内存,以KB为单位
    /**
     * Cache budget in KB, matched by sizeOf, which also reports KB; e.g. a 256 MB heap limit gives
     * maxMemoryKb 262144 and cacheSize 32768.
     */
    final int cacheSize = maxMemoryKb / 8;
    /**
     * Keyed by the same a() value the grid uses as a view tag; created in onActivityCreated and
     * shared with each adapter.
     */
    private LruCache<Integer, ThumbnailLoader.LoadRequest> bitmapCache;

    /**
     * Receives a copy of the selection at download confirm, so exitSelectionMode clearing
     * selectedFiles right after does not empty the list given to DownloadManager.
     */
    private LinkedList<d> downloadFiles;
    /**
     * Filled by DeleteTask with entries whose deleteFile call returned false; created on the first
     * delete, so it is null until then.
     */
    private LinkedList<d> failedFiles;
    /**
     * Sent as EXTRA_STREAM by the MSG_SHARE branch.
     */
    private ArrayList<Uri> shareUris;

    /**
     * Values for Message.what; LoadTask and DeleteTask send MSG_LOAD_GRID_FINISH and
     * MSG_DELETE_FINISH through sendMessage, and the handler is also passed to every
     * PhotoGridAdapter.
     */
    private static final int MSG_LOAD_GRID_FINISH = 1;
    private static final int MSG_DOWNLOAD_FINISH = 2;
    private static final int MSG_DOWNLOAD_FAIL = 3;
    private static final int MSG_DELETE_FINISH = 4;
    private static final int MSG_DELETE_FAIL = 5;
    private static final int MSG_LOAD_IMAGE_FINISH = 10;
    private static final int MSG_LOAD_IMAGE_FAIL = 11;
    private static final int MSG_HIDE_LOADING = 12;
    private static final int MSG_SHARE = 13;

    // Constants of edit mode
    private static int editMode = 1;
    /**
     * editMode starts at 1, equal to NORMAL; being static, the mode carries across instances until
     * exitSelectionMode sets it back.
     */
    private static final int NORMAL = 1;
    private static final int EDIT = 2;

    // Constants of editing request
    private static final int REQ_EDIT_DELETE = 2;
    /**
     * pendingAction reuses NORMAL as its idle value; delete or download sets a request value, and
     * the handler resets it when the matching result arrives.
     */
    private static final int REQ_EDIT_DOWNLOAD = 4;
    /**
     * Static like editMode, so a pending request is shared by all instances.
     */
    private static int pendingAction = NORMAL;

    /**
     * Drives the select-all button: true after select-all or after toggling brings the selection
     * up to the full list size, false otherwise.
     */
    private boolean allSelected = false;
    /**
     * Entries in the order they were picked; DeleteTask and the download confirm read it. It is
     * assigned at the end of onActivityCreated, after the listeners that use it are attached but
     * before any click can be handled.
     */
    private List<d> selectedFiles;
    /**
     * Selection flags keyed by a(); toggleSelection reads it to choose select or deselect, and
     * deselecting leaves a false entry instead of removing the key.
     */
    private Map<Integer, Boolean> selectionMap;

    public CameraSettings deviceManager = CameraSettings.getInstance();
    /**
     * Counts entryRemoved calls that had an old value, including those from evictAll in
     * releaseResources.
     */
    int evictedCount = 0;
    /**
     * Guards the item-click path; it is set back in the same call once startActivity returns.
     */
    private boolean itemClickable = true;
    private FrameLayout bottomBar;
    private ImageButton cancelButton;
    private TextView selectedCountText;
    private TextView cancelText;
    private ImageButton selectAllButton;
    private ImageButton deleteButton;
    private ImageButton downloadButton;
    /**
     * a() of the item toggled last.
     */
    private int currentFileId;
    private ProgressBar loadingBar;
    private int screenHeight;
    private int displayWidth;
    /**
     * One worker thread, so LoadTask and DeleteTask never overlap; onStart replaces it after
     * onStop has shut it down.
     */
    private ExecutorService executor;
    /**
     * Kept so onStop and onDestroy can cancel unfinished work; onActivityCreated submits a load
     * only while loadFuture is null.
     */
    private Future<Object> loadFuture;
    private Future<Object> deleteFuture;
    private CustomDialog deleteDialog;
    private CustomDialog downloadDialog;
    private CustomDialog deleteFailedDialog;
    private ProgressDialog progressDialog;
    private LoadingDialog loadingDialog;
    private ArrayAdapter<String> tabAdapter;

    /**
     * One DownloadItem per mediaList entry whose d() string has at least eight characters, so it
     * can be shorter than mediaList. The adapter receives this same list, and updateDateHeaders
     * refills it in place rather than replacing it.
     */
    private List<DownloadItem> dateHeaders = new ArrayList<DownloadItem>();
    /**
     * Next header index to hand out; static, so it keeps counting across instances while
     * dateIndexMap starts empty in each one.
     */
    private static int nextDateIndex = 1;
    /**
     * Maps each formatted date to the index it first got, so repeated dates share one index across
     * rebuilds.
     */
    private Map<String, Integer> dateIndexMap = new HashMap<String, Integer>();

    private Resources resources;

    /**
     * Made with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the fragment; results posted from the executor thread are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_GRID_FINISH:
                    // With no entries no adapter is built and the loading bar is hidden here; with
                    // entries this branch leaves the bar visible.
                    if(mediaList.size() > 0){
                        // The adapter gets the handler, the shared cache and the live
                        // selectedFiles and dateHeaders lists, so later changes to them show after
                        // a notify.
                        adapter = new PhotoGridAdapter(getActivity(), handler, mediaList, screenWidth,
                                bitmapCache, selectedFiles, dateHeaders, photoGrid);
                        photoGrid.setAdapter(adapter);
                    }else{
                        loadingBar.setVisibility(View.GONE);
                    }

                    break;
                case MSG_LOAD_IMAGE_FINISH:
                    // findViewWithTag looks for a view tagged with request.handle; if none is
                    // attached now, the bitmap is neither cached nor shown.
                    ThumbnailLoader.LoadRequest request = (ThumbnailLoader.LoadRequest) msg.obj;
                    ImageView img = (ImageView) (photoGrid.findViewWithTag(request.handle));
                    if (img != null) {
                        if (null != request.bitmap) {
                            // cacheBitmap keeps an existing entry, so a second result for the same
                            // handle is shown but not cached again.
                            cacheBitmap(request.handle, request);
                            img.setImageBitmap(request.bitmap);
                        }
                    }
                    break;
                case MSG_LOAD_IMAGE_FAIL:
                    break;
                case MSG_HIDE_LOADING:
                    loadingBar.setVisibility(View.GONE);
                    break;
                case MSG_DOWNLOAD_FINISH:
                    // Download results only act while a download request is pending; otherwise
                    // they are ignored.
                    if (pendingAction == REQ_EDIT_DOWNLOAD) {
                        Toast.makeText(getActivity(), "Download to /DCIM/Camera/.",
                                Toast.LENGTH_LONG).show();
                        pendingAction = NORMAL;
                    }
                    break;
                case MSG_DOWNLOAD_FAIL:
                    if (pendingAction == REQ_EDIT_DOWNLOAD) {
                        pendingAction = NORMAL;
                        Toast.makeText(getActivity(), R.string.gallery_download_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_DELETE_FINISH:
                    loadingDialog.dismiss();
                    // Deleted entries are the selection minus failedFiles, which DeleteTask filled
                    // before posting this message.
                    LinkedList<d> deletedFiles = new LinkedList<d>();
                    deletedFiles.addAll(selectedFiles);
                    selectionMap.clear();

                    // files that could not be deleted stay selected
                    if (!failedFiles.isEmpty()) {
                        deletedFiles.removeAll(failedFiles);
                        for (int i = 0; i < failedFiles.size(); i++) {
                            selectionMap.put(failedFiles.get(i).a(), true);
                        }
                    }

                    // Removing from mediaList and then rebuilding headers keeps dateHeaders in
                    // step with the grid before the adapter is notified.
                    mediaList.removeAll(deletedFiles);
                    updateDateHeaders();

                    GlobalInfo.getInstance().setPhotoList(mediaList);
                    if (!deletedFiles.isEmpty()) {
                        selectedFiles.removeAll(deletedFiles);
                    }
                    adapter.notifyDataSetChanged();

                    // $1$ is the selected count and $2$ the total; e.g. deleting 3 of 10 with 1
                    // failure leaves selectedFiles at 1 and mediaList at 8.
                    String count = resources.getString(R.string.gallery_selection_count ).replace("$1$", String.valueOf(selectedFiles.size())).replace("$2$", String.valueOf(mediaList.size()));
                    selectedCountText.setText(count);
                    // pendingAction is reset before exitSelectionMode, so its REQ_EDIT_DELETE
                    // branch does not run here.
                    pendingAction = NORMAL;

                    // The dialog's count comes from failedFiles, which exitSelectionMode does not
                    // touch.
                    if (!failedFiles.isEmpty()) {
                        showDeleteFailedDialog();
                    }
                    exitSelectionMode();
                    break;
                case MSG_DELETE_FAIL:
                    loadingDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.gallery_delete_failed_single,
                            Toast.LENGTH_SHORT).show();
                    break;


                case MSG_SHARE:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Sends shareUris as a list in EXTRA_STREAM with an image MIME type, through a
                    // chooser.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND) ;
                    shareIntent.setType("image/*") ;
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,"share") ;
                    shareIntent.putExtra(Intent.EXTRA_TEXT,"hello,for test") ;
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                    startActivity(Intent.createChooser(shareIntent, "share to"));
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * obtainMessage takes a pooled Message and sendToTarget queues it on the handler's thread,
     * which lets the executor tasks report back.
     */
    private void sendMessage(final int what, final int arg1, final int arg2,
                             final Object obj) {
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    /**
     * Sets up in one pass: screen size, thumbnail cache, animations, bottom-bar views and their
     * listeners, grid, executor and thumbnail loader, then starts the load and attaches the grid
     * listeners. The views are found on the activity, so its layout must contain them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GlobalInfo.getInstance().setCurrentActivity(getActivity());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // screenHeight and displayWidth come from the Display getters; only screenWidth from
        // DisplayMetrics is passed to adapters.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();
        displayWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();

        bitmapCache = new LruCache<Integer, ThumbnailLoader.LoadRequest>(
                cacheSize) {

            // 使用bitmap的大小来使用JVM内存，降低重新加载thumbnail的可能性
            @Override
            protected int sizeOf(Integer key, ThumbnailLoader.LoadRequest request) {
                // Weight in KB; e.g. a 200x150 ARGB_8888 bitmap has 120000 bytes and counts 117
                // after integer division.
                return request.bitmap.getByteCount() / 1024;// 缓存中此图像的大小
            }

            // LruCache calls this for evictions, removals, replacements and evictAll; the removed
            // bitmap is recycled and dropped, so the cache owns each bitmap it holds.
            @Override
            protected void entryRemoved(boolean evicted, Integer key,
                                     final ThumbnailLoader.LoadRequest oldRequest, final ThumbnailLoader.LoadRequest newRequest) {
                super.entryRemoved(evicted, key, oldRequest, newRequest);
                if (oldRequest != null) {
                    oldRequest.bitmap.recycle();
                    oldRequest.bitmap = null;
                    evictedCount++;
                }
            }
        };

        showAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.image_show_title);
        hideAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.image_hide_title);

        showAnim.setFillAfter(true);
        hideAnim.setFillAfter(true);
        bottomBar = (FrameLayout) getActivity().findViewById(
                R.id.album_bottom);
        cancelButton = (ImageButton) getActivity().findViewById(
                R.id.rel_preview_cancel);
        selectedCountText = (TextView) getActivity().findViewById(
                R.id.tv_number_selected);
        cancelText=(TextView) getActivity().findViewById(R.id.tv_cancel);

        selectAllButton = (ImageButton) getActivity().findViewById(
                R.id.ib_select_all);
        deleteButton = (ImageButton) getActivity().findViewById(
                R.id.btn_delete);
        downloadButton = (ImageButton) getActivity().findViewById(
                R.id.btn_download);
        // All four buttons route to onClick, which switches on the view id.
        cancelButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);


        selectionMap = new HashMap<Integer, Boolean>();

        loadingBar = (ProgressBar) getActivity().findViewById(
                R.id.loadingBar_photo);
        photoGrid = (StickyGridHeadersGridView) getActivity().findViewById(
                R.id.photo_wall);
        resources = this.getResources();


        executor = Executors.newSingleThreadExecutor();

        mediaLoader = ThumbnailLoader.getInstance();
        // onStart calls start again on each start.
        mediaLoader.start();

        String[] tabTitles = new String[] { "Photo", "Video" };
        tabAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, tabTitles);

        tabAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        photoGrid.setVisibility(View.VISIBLE);
        // The guard keeps a repeated call from submitting a second load while loadFuture is set.
        if (loadFuture == null && !executor.isShutdown()) {
            loadFuture = executor.submit(new LoadTask(), null);
        }

        loadingBar.setVisibility(View.VISIBLE);

        downloadFiles = new LinkedList<d>();
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // In normal mode a tap opens PbPhotoActivity with the grid position under curIdx;
                // in edit mode it toggles that item.
                if (editMode == NORMAL) {
                    if (itemClickable) {
                        itemClickable = false;
                        mediaLoader.clear();
                        Intent intent = new Intent();
                        Bundle data = new Bundle();
                        data.putInt("curIdx", position);
                        intent.putExtras(data);
                        Log.d("单击", "data==" + data + "99999===" + position);
						intent.setClass(getActivity(), PbPhotoActivity.class);
						startActivity(intent);
                        itemClickable = true;
                        Log.d("单击", "1");
                    }
                } else {
                    Log.d("单击", "2");
                    toggleSelection(view, position);
                }
            }
        });
        photoGrid
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   final int position, long id) {
                        // A long click first enters edit mode and shows the bar with the count,
                        // then toggles the pressed item; returning true consumes the event, so no
                        // item click follows.
                        if (editMode == NORMAL) {
                            editMode = EDIT;
                            bottomBar.setVisibility(View.VISIBLE);
                            bottomBar.setAnimation(showAnim);
                            cancelButton.setVisibility(View.VISIBLE);
                            cancelText.setVisibility(View.VISIBLE);
                            selectAllButton.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.VISIBLE);
                            downloadButton.setVisibility(View.VISIBLE);
                            String count = resources.getString(R.string.gallery_selection_count ).replace("$1$", String.valueOf(selectedFiles.size())).replace("$2$", String.valueOf(mediaList.size()));
                            selectedCountText.setText(count);
                        }
                        toggleSelection(view, position);

                        return true;
                    }
                });
        selectedFiles = new ArrayList<d>();

        shareUris = new ArrayList<Uri>();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_preview_cancel:
                // exitSelectionMode hides the check icons and clears selection state; the
                // remaining lines return the bar and buttons to their normal look.
                exitSelectionMode();
                selectedCountText.setText("");
                bottomBar.setAnimation(hideAnim);
                bottomBar.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                selectAllButton.setBackgroundResource(R.mipmap.moment_no_choice);
                cancelText.setVisibility(View.GONE);
                break;

            // Toggles on allSelected: when false it selects every mediaList entry and marks each
            // key true; when true it clears both and hides the bar.
            case R.id.ib_select_all:
                if (editMode == NORMAL) {
                    editMode = EDIT;
                }
                if (!allSelected) {
                    if (selectedFiles != null) {
                        selectedFiles.clear();
                    }
                    // Copies the entries of mediaList, so later removals from selectedFiles do not
                    // change the grid list.
                    selectedFiles.addAll(mediaList);
                    if (selectionMap != null) {
                        selectionMap.clear();
                    }
                    for (int i = 0; i < mediaList.size(); i++) {
                        selectionMap.put(mediaList.get(i).a(),
                                true);
                    }

                    allSelected = true;
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setAnimation(showAnim);

                    selectAllButton
                            .setBackgroundResource(R.mipmap.moment_all_choice);

                } else if (allSelected) {
                    if (selectedFiles != null) {
                        selectedFiles.clear();
                    }
                    if (selectionMap != null) {
                        selectionMap.clear();
                    }

                    allSelected = false;
                    bottomBar.setAnimation(hideAnim);
                    bottomBar.setVisibility(View.GONE);
                    selectAllButton
                            .setBackgroundResource(R.mipmap.moment_no_choice);

                }
                String count = resources.getString(R.string.gallery_selection_count ).replace("$1$", String.valueOf(selectedFiles.size())).replace("$2$", String.valueOf(mediaList.size()));
                selectedCountText.setText(count);

                // The adapter holds the same selectedFiles list, so this redraw updates the check
                // icons of visible items.
                adapter.notifyDataSetChanged();
                this.cancelText.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_delete:
                // An empty selection shows a toast and stops before any request is set.
                if (selectedFiles.isEmpty()) {
                    Toast.makeText(getActivity(),
                            R.string.gallery_no_file_selected,
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                // Set before the confirm dialog; the confirm button starts DeleteTask, whose
                // MSG_DELETE_FINISH resets it to NORMAL.
                pendingAction = REQ_EDIT_DELETE;
                {
                    // $1$ in the delete prompt is the number selected.
                    String deleteNum = resources.getString(R.string.gallery_delete_files ).replace("$1$", String.valueOf(selectedFiles.size()));
                    deleteDialog = new CustomDialog(getActivity(),R.style.MyDialogs);
                    deleteDialog.setCanceledOnTouchOutside(false);
                    View rootView=deleteDialog.createView(R.layout.dialog_img_delete, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    TextView tv_delete_num = (TextView) rootView.findViewById(R.id.tv_delete_num);
                    tv_delete_num.setText(deleteNum);
                    LinearLayout ll_preview_del_cancel= (LinearLayout) rootView.findViewById(R.id.ll_preview_del_cancel);
                    LinearLayout ll_preview_del_sure= (LinearLayout) rootView.findViewById(R.id.ll_preview_del_sure);
                    ll_preview_del_cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });
                    ll_preview_del_sure.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                            // A new LoadingDialog for each confirm; MSG_DELETE_FINISH and
                            // MSG_DELETE_FAIL dismiss the current one.
                            loadingDialog=new LoadingDialog(getActivity(),R.style.MyDialogs);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.createView(R.layout.dialog_delete_progress, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            // Runs on the single executor thread, after any load still queued or
                            // running.
                            deleteFuture = executor.submit(new DeleteTask(), null);
                        }
                    });
                }
                break;
            case R.id.btn_download:
                if (selectedFiles.isEmpty()) {
                    Toast.makeText(getActivity(),
                            R.string.gallery_no_file_selected,
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                pendingAction = REQ_EDIT_DOWNLOAD;

                // Sums f() of every selected entry in a long and compares it with
                // StorageUtils.getAvailableBytes(); equal values also fail, e.g. a sum of 1000
                // against 1000 available shows the card-full toast and resets pendingAction.
                long size = 0;
                for (int i = 0; i < selectedFiles.size(); i++) {
                    size += selectedFiles.get(i).f();
                }
                if (StorageUtils.getAvailableBytes() <= size) {
                    Toast.makeText(getActivity(), R.string.dialog_card_full,
                            Toast.LENGTH_LONG).show();
                    pendingAction = NORMAL;
                    break;
                } else {
                    {
                        // The sum is divided by 1024 twice, then split by 60 into quotient ($2$)
                        // and remainder ($3$); e.g. 157286400 gives 150, so $2$ is 2 and $3$ is
                        // 30, with $1$ the count.
                        long sizeVid = size / 1024 / 1024;
                        long vidMin = sizeVid / 60;
                        long vidSec = sizeVid % 60;
                        String vidSum = resources
                                .getString(R.string.gallery_download_with_vid_msg )
                                .replace(
                                        "$1$",
                                        String.valueOf(selectedFiles.size())).replace("$3$", String.valueOf(vidSec)).replace("$2$", String.valueOf(vidMin));
                        downloadDialog = new CustomDialog(getActivity(),R.style.MyDialogs);
                        downloadDialog.setCanceledOnTouchOutside(false);
                        View rootView=downloadDialog.createView(R.layout.dialog_img_download, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        TextView tv_download_num = (TextView) rootView.findViewById(R.id.tv_download_num);
                        tv_download_num.setText(vidSum);
                        LinearLayout ll_img_download_cancel= (LinearLayout) rootView.findViewById(R.id.ll_img_download_cancel);
                        LinearLayout ll_img_download_sure= (LinearLayout) rootView.findViewById(R.id.ll_img_download_sure);
                        ll_img_download_cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadDialog.dismiss();
                            }
                        });
                        ll_img_download_sure.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The selection is copied into downloadFiles in order before
                                // exitSelectionMode clears selectedFiles; DownloadManager receives
                                // downloadFiles.
                                downloadDialog.dismiss();
                                downloadFiles.clear();
                                for(int i=0;i<selectedFiles.size();i++){
                                    downloadFiles.addLast(selectedFiles.get(i));
                                }
                                new DownloadManager(getActivity(),downloadFiles).start();
                                // pendingAction is still REQ_EDIT_DOWNLOAD here; the download
                                // result messages reset it.
                                exitSelectionMode();
                            }
                        });
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Builds a new adapter because width is only passed at construction; notifyDataSetInvalidated
     * tells the grid its old data no longer holds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        adapter = new PhotoGridAdapter(getActivity(), handler, mediaList,
                screenWidth, bitmapCache, selectedFiles, dateHeaders, photoGrid);
        adapter.setNeedRefresh(true);
        photoGrid.setAdapter(adapter);
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the screen on and makes the host fullscreen; the flags are set on the activity's
        // window, not on the fragment's view.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // Inflated with a null root, so the view comes back unattached and its root layout params
        // are not resolved against a parent.
        return inflater.inflate(R.layout.fragment_photo, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts a running task; the executor then gets one second to finish
        // before shutdownNow interrupts whatever remains.
        if (loadFuture != null && !loadFuture.isDone()) {
            loadFuture.cancel(true);
        }
        if (deleteFuture != null && !deleteFuture.isDone()) {
            deleteFuture.cancel(true);
        }

        executor.shutdown();
        try {
            if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared by throwing.
            Thread.currentThread().interrupt();
        }
        mediaLoader.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExitApp.getInstance().addActivity(getActivity());
        GlobalInfo.getInstance().setCurrentActivity(getActivity());
        // The shared list is taken again on each resume once an adapter exists, which never happens
        // before loading finishes; until then the loader's own list stays.
        List<d> shared = GlobalInfo.getInstance().getPhotoList();
        if (shared != null && adapter != null) {
            mediaList = shared;
            // Headers are rebuilt from the new list before notifying, so the adapter's dateHeaders
            // matches it.
            updateDateHeaders();
            adapter.setNeedRefresh(true);
            adapter.notifyDataSetChanged();
            photoGrid.invalidate();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        mediaLoader.start();
        // onStop shuts the executor down while the app stays in front, so a return gets a new one.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The shutdown only happens when StorageUtils reports the app in the foreground; otherwise
        // the executor and its tasks keep running while stopped.
        if (StorageUtils.isAppInForeground(getActivity())) {

            if (loadFuture != null && !loadFuture.isDone()) {
                loadFuture.cancel(true);
            }
            if (deleteFuture != null && !deleteFuture.isDone()) {
                deleteFuture.cancel(true);
            }
            executor.shutdown();
            try {
                if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            mediaLoader.clear();
        }

    }

    /**
     * Stores only when no entry exists for the handle, so a cached bitmap is never replaced and
     * entryRemoved never recycles one through replacement here.
     */
    private void cacheBitmap(int fileHandle,
                             ThumbnailLoader.LoadRequest request) {
        ThumbnailLoader.LoadRequest bitmapRequest = getCachedBitmap(fileHandle);
        if (bitmapRequest == null) {
            bitmapCache.put(fileHandle, request);
        }
    }

    /**
     * A hit also marks the entry most recently used.
     */
    public ThumbnailLoader.LoadRequest getCachedBitmap(Integer fileHandle) {
        return bitmapCache.get(fileHandle);
    }

    /**
     * Runs on the executor thread. It reuses one failedFiles list, clearing it each run, calls
     * deleteFile on each selected entry in order, collects those returning false, and posts
     * MSG_DELETE_FINISH even when every delete failed; the handler does all list and view updates.
     */
    class DeleteTask implements Runnable {
        @Override
        public void run() {
            if (failedFiles == null) {
                failedFiles = new LinkedList<d>();
            } else {
                failedFiles.clear();
            }

            // Iterates selectedFiles directly, so the selection must not change until
            // MSG_DELETE_FINISH is handled.
            for (d fileInfo : selectedFiles) {
                if (!fileManager.deleteFile(fileInfo)) {
                    failedFiles.add(fileInfo);
                }
            }
            sendMessage(MSG_DELETE_FINISH, 0, 0, null);
        }
    }
    /**
     * Runs on the executor thread: clears the shared list, takes getFileList(e.ICH_TYPE_ALL) as
     * mediaList, keeps entries whose e() equals e.ICH_TYPE_IMAGE, publishes the list, builds
     * headers and posts MSG_LOAD_GRID_FINISH.
     */
    class LoadTask implements Runnable {
        @Override
        public void run() {
            // Nulling the shared list first means onResume finds nothing to adopt until this task
            // sets it again.
            GlobalInfo.getInstance().setPhotoList(null);
            List<d> tempList = new LinkedList<d>();
            mediaList = fileManager.getFileList(e.ICH_TYPE_ALL);
            // keep only the images
            for (int i = 0; i < mediaList.size(); i++) {
                if (mediaList.get(i).e() == e.ICH_TYPE_IMAGE) {
                    tempList.add(mediaList.get(i));
                }
            }
            // Filtering by copy, clear and re-add keeps mediaList the object getFileList returned,
            // which GlobalInfo then receives.
            mediaList.clear();
            if (tempList.size() > 0) {
                mediaList.addAll(tempList);
            }
            GlobalInfo.getInstance().setPhotoList(mediaList);
            updateDateHeaders();
            sendMessage(MSG_LOAD_GRID_FINISH, 0, 0, null);
        }
    }

    /**
     * selectedFiles.size() 选中文件数，mediaList.size()总数
     */
    private void toggleSelection(View view, final int position) {
        // Uses a() of the entry at position as key. E.g. with 5 entries, selecting a fifth makes
        // the sizes equal, so the all-choice icon shows and allSelected turns true; deselecting
        // one gives 4 < 5 and resets both.
        currentFileId = mediaList.get(position).a();
        // containsKey comes first because get on a missing key returns null, and unboxing that
        // null would throw.
        if (selectionMap.containsKey(currentFileId)
                && selectionMap.get(currentFileId)) {
            view.findViewById(R.id.edit_icon_light).setVisibility(View.GONE);
            selectedFiles.remove(mediaList.get(position));
            selectionMap.remove(currentFileId);
            // The key stays with false, so containsKey alone does not mean selected.
            selectionMap.put(currentFileId, false);

        } else {
            view.findViewById(R.id.edit_icon_light)
                    .setVisibility(View.VISIBLE);
            selectedFiles.add(mediaList.get(position));
            selectionMap.put(currentFileId, true);
        }
        String count = resources.getString(R.string.gallery_selection_count ).replace("$1$", String.valueOf(selectedFiles.size())).replace("$2$", String.valueOf(mediaList.size()));
        selectedCountText.setText(count);

        if ((selectedFiles.size() == mediaList.size())) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setAnimation(showAnim);
            selectAllButton.setBackgroundResource(R.mipmap.moment_all_choice);
            allSelected = true;
        } else if (selectedFiles.size() < mediaList.size()) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setAnimation(showAnim);
            selectAllButton
                    .setBackgroundResource(R.mipmap.moment_no_choice);
            allSelected = false;
        }
    }

    /**
     * hide all the check icon
     */
    private void hideEditIcons() {
        // Reads selectedFiles, so exitSelectionMode calls it before clearing that list; only
        // attached views are found by tag, so items off screen are skipped.
        for (int i = 0; i < selectedFiles.size(); i++) {
            int fileHandle = selectedFiles.get(i).a();
            ImageView imageView = (ImageView) photoGrid
                    .findViewWithTag(fileHandle);
            if (imageView != null) {
                View item = (View) imageView.getParent();
                if (item != null) {
                    View editIcon = item
                            .findViewById(R.id.edit_icon_light);
                    editIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * First pass adds one header per entry whose d() is at least eight characters, joining its
     * first four, next two and next two characters with hyphens, e.g. "12345678x" becomes
     * "1234-56-78". Called from LoadTask on the executor thread and from the handler and onResume
     * on the handler's thread.
     */
    private void updateDateHeaders() {
        int size = mediaList.size();
        d mf = null;
        dateHeaders.clear();
        for (int i = 0; i < size; i++) {
            mf = mediaList.get(i);
            String createDate = mf.d();
            // Shorter strings, empty ones included, get no header.
            if (createDate.length() >= 8) {
                createDate = createDate.substring(0, 4) + "-" + createDate.substring(4, 6) + "-" + createDate.substring(6, 8);
                DownloadItem header = new DownloadItem(createDate);
                dateHeaders.add(header);
            }
        }

        // give every distinct date its own header index
        ListIterator<DownloadItem> li = dateHeaders.listIterator();
        DownloadItem dateItem = null;
        String date = null;
        // A date seen before reuses its stored index, a new one takes nextDateIndex; e.g. from a
        // fresh start, dates X, X, Y get 1, 1, 2. The index is stored through setProgress.
        while (li.hasNext()) {
            dateItem = li.next();
            date = dateItem.getName();
            if (!dateIndexMap.containsKey(date)) {
                dateItem.setProgress(nextDateIndex);
                dateIndexMap.put(date, nextDateIndex);
                nextDateIndex++;
            } else {
                dateItem.setProgress(dateIndexMap.get(date));
            }
        }
    }

    /**
     * Leaves edit mode; hideEditIcons must run while selectedFiles still lists the checked items,
     * which is why it comes before the clears.
     */
    private void exitSelectionMode() {
        editMode = NORMAL;
        hideEditIcons();
        selectedFiles.clear();
        selectionMap.clear();

        if (pendingAction == REQ_EDIT_DELETE) {
            mediaList.removeAll(selectedFiles);
            GlobalInfo.getInstance().setPhotoList(mediaList);
        }
        allSelected = false;
    }

    /**
     * Builds the failure dialog with $2$ set to the size of failedFiles; its one button only
     * dismisses it.
     */
    public void showDeleteFailedDialog() {
        deleteFailedDialog = new CustomDialog(getActivity(),R.style.MyDialogs);
        deleteFailedDialog.setCanceledOnTouchOutside(false);
        View rootView=deleteFailedDialog.createView(R.layout.gallery_dialog_delete_failed, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        String msg = resources
                .getString(R.string.dialog_deleting_failed_multi) .replace("$2$", String.valueOf(failedFiles.size()));
        TextView text = ((TextView) rootView.findViewById(R.id.failed_info));
        text.setText(msg);

        LinearLayout ok = (LinearLayout) rootView
                .findViewById(R.id.ll_delete_failed_confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteFailedDialog.dismiss();
            }
        });
    }

    /**
     * Leaves selection mode, clears and shuts down the thumbnail loader, then evictAll calls
     * entryRemoved for each entry, recycling every cached bitmap; System.gc only requests a
     * collection.
     */
    public void releaseResources() {
        exitSelectionMode();

        mediaLoader.clear();
        mediaLoader.shutdown();
        bitmapCache.evictAll();
        System.gc();

    }


}
