/*
 * Lists the camera's video files in a grid grouped under date headers, and lets the user open a
 * video or select several to delete or download. A single-thread executor runs LoadVideosTask and
 * DeleteTask off the UI thread; each reports back through postMessage to the handler, which
 * updates videos, dateLabels, the adapter and the selection on the UI thread. Selection state
 * lives in selectedItems, selectionMap, allSelected and the static mode and pendingAction;
 * pendingAction tells later handler messages whether a delete or a download is in progress.
 * Thumbnails arrive as THUMBNAIL_COMPLETED messages and are kept in an LruCache that recycles each
 * bitmap it drops.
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
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.rentavo.moment.camera.activity.PbVideoActivity;
import com.rentavo.moment.camera.download.DownloadItem;
import com.rentavo.moment.camera.download.PhotoGridAdapter;
import com.rentavo.moment.camera.dialog.CustomDialog;
import com.rentavo.moment.camera.dialog.LoadingDialog;
import com.rentavo.moment.camera.global.App.ExitApp;
import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.camera.media.DownloadManager;
import com.rentavo.moment.camera.media.StorageUtils;
import com.rentavo.moment.camera.media.ThumbnailLoader;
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

public class VideoGalleryFragment extends Fragment implements OnClickListener{

    /**
     * Labels for spinnerAdapter, built in onActivityCreated.
     */
    private static final String[] MEDIA_TYPES = {"Photo", "Video"};
    /**
     * Repository singleton that lists the camera's files in LoadVideosTask and deletes them in
     * DeleteTask.
     */
    private PlaybackControl repository = PlaybackControl.getInstance();
    // The thumbnail cache takes an eighth of the heap, in KB
    final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory()/1024);
    /**
     * Example: a 256 MB heap gives maxMemoryKb 262144, so the cache may hold 32768 KB. sizeOf also
     * counts in KB, so the units match.
     */
    final int cacheSizeKb = maxMemoryKb/8;
    private static final int MODE_SELECTION = 0x01;
    private static final int MODE_SELECTING = 0x02;
    /**
     * Static, so the mode outlives a single fragment instance. MODE_SELECTION means a tap opens a
     * video; MODE_SELECTING means a tap toggles selection.
     */
    private static int mode = MODE_SELECTION;
    private static final int ACTION_CANCEL = 0x01;
    private static final int ACTION_DELETE = 0x02;
    private static final int ACTION_DOWNLOAD = 0x04;
    /**
     * Static marker of the action in progress. The download-result handler cases act only while it
     * is ACTION_DOWNLOAD, and resetSelection prunes videos only while it is ACTION_DELETE.
     */
    private static int pendingAction = ACTION_CANCEL;
    private boolean allSelected = false;
    private List<d> selectedItems;
    private List<d> videos;
    private LinkedList<d> failedItems;
    private LinkedList<d> downloadItems;
    /**
     * Keyed by the value a() returns for each item. A deselected entry is kept as false rather
     * than removed, and readers treat false and absent the same way.
     */
    private Map<Integer, Boolean> selectionMap;
    private static StickyGridHeadersGridView gridView;
    private TextView selectedCountText;
    private Resources resources;
    private CustomDialog deleteDialog;
    private CustomDialog downloadDialog;
    private CustomDialog failedDialog;
    private LoadingDialog loadingDialog;
    public CameraSettings cameraSettings = CameraSettings.getInstance();
    private FrameLayout bottomBar;
    private PhotoGridAdapter gridAdapter;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Holds the loaded thumbnails, keyed by the request handle that is also used as the grid
     * ImageView tag.
     */
    private LruCache<Integer, ThumbnailLoader.LoadRequest> thumbnailCache;
    private ThumbnailLoader thumbnailLoader;
    private static Animation showAnimation;
    private static Animation hideAnimation;
    private ExecutorService executor;
    private Future<Object> loadTask;
    private Future<Object> deleteTask;
    private ProgressDialog progressDialog;
    private int screenWidthPx;
    private int screenHeightPx;
    private int displayWidthPx;
    private int currentId;
    private boolean clickEnabled = true;
    /**
     * Static, so the numbering keeps increasing across fragment instances while dateIndexMap
     * starts empty for each new instance.
     */
    private static int nextDateIndex = 1;
    private List<DownloadItem> dateLabels = new ArrayList<DownloadItem>();
    /**
     * Gives each formatted date string a stable number, so equal dates share a header index across
     * rebuilds.
     */
    private Map<String, Integer> dateIndexMap = new HashMap<String, Integer>();
    private ArrayList<Uri> uriList;
    private ProgressBar loadingBar;

    private ImageButton cancelButton;
    private ImageButton downloadButton;
    private ImageButton selectAllButton;
    private ImageButton deleteButton;
    private TextView cancelText;

    /**
     * Lets executor tasks hand results to the handler, which runs handleMessage on the looper of
     * the thread that created the fragment.
     */
    private void postMessage(int what, int arg1, int arg2, Object object) {

        handler.obtainMessage(what, arg1, arg2, object).sendToTarget();
    }

    /**
     * Stores a request only when its handle is not cached yet. An existing entry is never
     * replaced, so its bitmap is not recycled through entryRemoved while it may still be on
     * screen.
     */
    private void cacheThumbnail(int handle, ThumbnailLoader.LoadRequest request){
        ThumbnailLoader.LoadRequest cached = getThumbnail(handle);
        if (cached == null){
            thumbnailCache.put(handle, request);
        }
    }

    /**
     * Flips one item between selected and unselected, updating its badge, selectedItems,
     * selectionMap, the count text and the select-all icon. It only works with an item view that
     * contains edit_icon_light.
     */
    private void toggleSelection(View view, int position){


        // currentId is the item's a() value and serves as the selectionMap key.
        currentId = videos.get(position).a();
        // A missing key and a false value both count as unselected, so either one leads to the
        // else branch.
        if(selectionMap.containsKey(currentId) && selectionMap.get(currentId)){
            View itemSelected = view.findViewById(R.id.edit_icon_light);
            itemSelected.setVisibility(View.GONE);
            selectedItems.remove(videos.get(position));
            selectionMap.remove(currentId);
            // The entry ends up false instead of absent. Example: a second tap on a selected item
            // leaves selectionMap holding false for that key.
            selectionMap.put(currentId, false);
        }else{

            View itemSelected = view.findViewById(R.id.edit_icon_light);
            itemSelected.setVisibility(View.VISIBLE);
            selectedItems.add(videos.get(position));
            selectionMap.put(currentId, true);
        }
        // Fills the template with counts. Example: selecting a third item out of 5 videos gives
        // $1$=3 and $2$=5.
        String selectionCount = resources.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(selectedItems.size())).replace("$2$", String.valueOf(videos.size()));
        selectedCountText.setText(selectionCount);
        // When every video is selected, the select-all icon switches to the all-chosen image and
        // allSelected becomes true, so the next select-all click clears the selection.
        if(selectedItems.size() == videos.size()){
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setAnimation(showAnimation);
            selectAllButton.setBackgroundResource(R.mipmap.moment_all_choice);
            allSelected = true;
        }else if(selectedItems.size() < videos.size()){
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setAnimation(showAnimation);
            selectAllButton.setBackgroundResource(R.mipmap.moment_no_choice);
            allSelected = false;
        }
    }

    /**
     * Hides the selection badge only on grid cells that can currently be found. A cell is looked
     * up by an ImageView tagged with the item's a() value, and the badge lives in that image's
     * parent view.
     */
    private void hideSelectionBadges(){

        for (int i = 0; i < selectedItems.size(); i++) {

            int id = selectedItems.get(i).a();
            // findViewWithTag returns null for items with no attached view, which is why the null
            // check follows.
            ImageView itemImage = (ImageView) gridView.findViewWithTag(id);
            if (itemImage != null) {

                View container = (View) itemImage.getParent();
                if (container != null) {
                    View editIconLight = container.findViewById(R.id.edit_icon_light);
                    editIconLight.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds one DownloadItem header per video from the date string d() returns, then numbers
     * the headers. Equal dates get the same number in setProgress, which groups them.
     */
    private void rebuildDateLabels(){

        dateLabels.clear();

        String dateStr;
        for (int i = 0; i < videos.size(); i++) {

            dateStr = videos.get(i).d();
            // Strings shorter than 8 characters get no header, so dateLabels can end up shorter
            // than videos.
            if (dateStr.length() < 8) continue;

            // Takes the first eight characters and splits them 4-2-2 with dashes. Example:
            // "12345678xyz" becomes "1234-56-78".
            dateStr = dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-" + dateStr.substring(6, 8);
            DownloadItem header = new DownloadItem(dateStr);
            dateLabels.add(header);
        }

        // Second pass: reuses a date's known number or assigns the next one. Example: with an
        // empty map and nextDateIndex 1, the headers A, A, B get 1, 1, 2 and nextDateIndex becomes
        // 3.
        ListIterator<DownloadItem> iterator = dateLabels.listIterator();
        DownloadItem label;
        String name;

        while (iterator.hasNext()) {

            label = iterator.next();
            name = label.getName();
            if (dateIndexMap.containsKey(name)){
                label.setProgress(dateIndexMap.get(name));
            }else {
                label.setProgress(nextDateIndex);
                dateIndexMap.put(name, nextDateIndex);
                nextDateIndex++;
            }
        }
    }

    /**
     * Returns to tap-to-open mode and empties both selection structures. Badges are hidden before
     * clearing, because hideSelectionBadges walks selectedItems.
     */
    private void resetSelection() {

        mode = MODE_SELECTION;
        hideSelectionBadges();
        selectedItems.clear();
        selectionMap.clear();
        // This branch runs only while pendingAction is still ACTION_DELETE. The delete-complete
        // handler sets ACTION_CANCEL before its own call here.
        if (pendingAction == ACTION_DELETE) {

            videos.removeAll(selectedItems);
            GlobalInfo.getInstance().setVideoList(videos);
        }
        allSelected = false;
    }

    /**
     * Hides the bottom bar and badges and resets the select-all icon. It leaves selectedItems and
     * selectionMap untouched; resetSelection clears those.
     */
    private void hideBottomBar() {

        mode = MODE_SELECTION;
        hideSelectionBadges();
        selectedCountText.setText("");
        bottomBar.setAnimation(hideAnimation);
        bottomBar.setVisibility(View.GONE);

        cancelButton.setVisibility(View.GONE);
        selectAllButton.setBackgroundResource(R.mipmap.moment_no_choice);
    }

    public ThumbnailLoader.LoadRequest getThumbnail(Integer key){
        return thumbnailCache.get(key);
    }

    /**
     * Builds the dialog reporting how many deletes failed. It reads failedItems, so DeleteTask
     * must have run first.
     */
    public void showDeleteFailedDialog() {

        failedDialog = new CustomDialog(getActivity(), R.style.MyDialogs);
        failedDialog.setCanceledOnTouchOutside(false);
        View view = failedDialog.createView(R.layout.gallery_dialog_delete_failed,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Only $2$ is filled, with the failure count. Example: 2 failed files put 2 into the
        // message.
        String failedMessage = resources.getString(R.string.dialog_deleting_failed_multi).replace("$2$", String.valueOf(failedItems.size()));
        TextView tvFailedNum = (TextView) view.findViewById(R.id.failed_info);
        tvFailedNum.setText(failedMessage);

        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.ll_delete_failed_confirm);
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                failedDialog.dismiss();
            }
        });
    }

    /**
     * Tears down selection UI and the thumbnail loader. evictAll calls entryRemoved for each
     * entry, so every cached bitmap is recycled.
     */
    public void releaseResources(){
        hideBottomBar();
        resetSelection();
        thumbnailLoader.clear();
        thumbnailLoader.shutdown();
        thumbnailCache.evictAll();
        System.gc();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GlobalInfo.getInstance().setCurrentActivity(getActivity());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthPx = dm.widthPixels;
        screenHeightPx = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        displayWidthPx = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        // Cache capacity and entry size are both in KB. Example: a 200x150 ARGB_8888 bitmap has
        // getByteCount 120000, so it counts as 117 KB.
        thumbnailCache = new LruCache<Integer, ThumbnailLoader.LoadRequest>(cacheSizeKb) {

            @Override
            protected int sizeOf(Integer key, ThumbnailLoader.LoadRequest request) {
                return computeSize(key, request);
            }

            protected int computeSize(Integer key, ThumbnailLoader.LoadRequest request){
                return request.bitmap.getByteCount() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, Integer key, ThumbnailLoader.LoadRequest oldValue, ThumbnailLoader.LoadRequest newValue) {
                onEntryEvicted(evicted, key, oldValue, newValue);
            }

            // Runs for evictions, removals and replacements alike. The old bitmap is recycled and
            // nulled, so any view still showing it must get a new bitmap.
            protected void onEntryEvicted(boolean evicted, Integer key, ThumbnailLoader.LoadRequest oldValue, ThumbnailLoader.LoadRequest newValue){
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (oldValue != null) {
                    oldValue.bitmap.recycle();
                    oldValue.bitmap = null;
                    evictCount ++;
                }
            }
        };
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_title);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_hide_title);
        // fillAfter keeps the bar at its animation's end state instead of snapping back.
        showAnimation.setFillAfter(true);
        hideAnimation.setFillAfter(true);
        bottomBar = (FrameLayout)getActivity().findViewById(R.id.album_bottom);
        cancelButton = (ImageButton)getActivity().findViewById(R.id.rel_preview_cancel);
        selectedCountText = (TextView)getActivity().findViewById(R.id.tv_number_selected);
        cancelText = (TextView)getActivity().findViewById(R.id.tv_cancel);
        selectAllButton = (ImageButton)getActivity().findViewById(R.id.ib_select_all);
        deleteButton = (ImageButton)getActivity().findViewById(R.id.btn_delete);
        downloadButton = (ImageButton)getActivity().findViewById(R.id.btn_download);
        cancelButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        selectionMap = new HashMap<Integer, Boolean>();
        loadingBar = (ProgressBar) getActivity().findViewById(R.id.loadingBar_video);
        gridView = (StickyGridHeadersGridView)getActivity().findViewById(R.id.video_wall);
        resources = getResources();
        // A single thread, so a load and a delete never run at the same time; they queue in submit
        // order.
        executor = Executors.newSingleThreadExecutor();
        thumbnailLoader = ThumbnailLoader.getInstance();
        thumbnailLoader.start();
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, MEDIA_TYPES);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gridView.setVisibility(View.VISIBLE);

        // loadTask is only ever assigned here and never reset, so the list is requested once per
        // fragment instance. The isShutdown check avoids a RejectedExecutionException from a
        // stopped executor.
        if (loadTask == null && !executor.isShutdown()) {
            loadTask = executor.submit(new LoadVideosTask(), null);
        }
        loadingBar.setVisibility(View.VISIBLE);
        // Opens the video, or toggles its selection in selection mode
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mode == MODE_SELECTION) {
                    // clickEnabled drops fast repeat taps while one open is being handled. It is
                    // restored on both the unsupported path and after startActivity.
                    if (clickEnabled){
                        clickEnabled = false;
                        if (!cameraSettings.isVideoPlaybackSupported()){
                            Toast.makeText(getActivity(), R.string.gallery_view_video_not_supported, Toast.LENGTH_SHORT).show();
                            clickEnabled = true;
                            return;
                        }
                        Intent intent = new Intent();
                        // Clears pending thumbnail work before leaving for the player.
                        thumbnailLoader.clear();
                        // The player gets the grid position as "curIndex", so positions in videos
                        // must match what the player reads.
                        intent.putExtra("curIndex", position);
                        intent.setClass(getActivity(), PbVideoActivity.class);
                        startActivity(intent);
                        clickEnabled = true;
                    }
                }else{
                    toggleSelection(view, position);
                }
            }
        });

        // Long click enters selection mode and toggles the item
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first long press switches modes and shows the bar and its buttons.
                // Later long presses in selection mode only toggle the item.
                if (mode == MODE_SELECTION) {
                    mode = MODE_SELECTING;
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setAnimation(showAnimation);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.VISIBLE);
                    selectAllButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    String selectionCount = resources.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(selectedItems.size())).replace("$2$", String.valueOf(videos.size()));
                    selectedCountText.setText(selectionCount);
                }
                toggleSelection(view, position);
                // Returning true consumes the long press, so the item click listener does not also
                // toggle the same item.
                return true;
            }
        });

        // These lists are created after the listeners are set, but before any touch or load result
        // can use them.
        selectedItems = new ArrayList<d>();
        downloadItems = new LinkedList<d>();
        uriList = new ArrayList<Uri>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rel_preview_cancel:

                // Cancel clears the selection and then hides the bar. The order matches
                // hideBottomBar's steps, but this path also hides cancelText.
                resetSelection();
                cancelText.setVisibility(View.GONE);
                selectedCountText.setText("");
                bottomBar.setAnimation(hideAnimation);
                bottomBar.setVisibility(View.GONE);

                cancelButton.setVisibility(View.GONE);
                selectAllButton.setBackgroundResource(R.mipmap.moment_no_choice);
                break;

            case R.id.ib_select_all:
                // Select-all also enters selection mode, so later taps toggle items instead of
                // opening them.
                if (mode == MODE_SELECTION) {
                    mode = MODE_SELECTING;
                }
                if (!allSelected) {

                    if(selectedItems != null){
                        selectedItems.clear();
                    }
                    // Copies every video into selectedItems and marks each a() key true, so the
                    // adapter and toggleSelection see a full selection.
                    selectedItems.addAll(videos);
                    if(selectionMap != null){
                        selectionMap.clear();
                    }
                    for (int i = 0; i < videos.size(); i++) {
                        selectionMap.put(videos.get(i).a(), true);
                    }
                    allSelected = true;
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setAnimation(showAnimation);
                    selectAllButton.setBackgroundResource(R.mipmap.moment_all_choice);
                }else {
                    if(allSelected){

                        if(selectedItems != null){
                            selectedItems.clear();
                        }
                        if(selectionMap != null){
                            selectionMap.clear();
                        }
                        bottomBar.setAnimation(hideAnimation);
                        bottomBar.setVisibility(View.GONE);

                        allSelected = false;
                        selectAllButton.setBackgroundResource(R.mipmap.moment_no_choice);
                    }
                }
                String selectionCount = resources.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(selectedItems.size())).replace("$2$", String.valueOf(videos.size()));
                selectedCountText.setText(selectionCount);
                // The adapter holds selectedItems, so a full refresh redraws every badge after a
                // bulk change.
                gridAdapter.notifyDataSetChanged();
                cancelButton.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_delete:
                // An empty selection shows a toast and starts no dialog or task.
                if(selectedItems.isEmpty()){
                    Toast.makeText(getActivity(), R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                }else{
                    // Set before the dialog is shown, so cancelling the dialog leaves
                    // pendingAction at ACTION_DELETE.
                    pendingAction = ACTION_DELETE;
                    String message = resources.getString(R.string.gallery_delete_files).replace("$1$", String.valueOf(selectedItems.size()));
                    deleteDialog = new CustomDialog(getActivity(), R.style.MyDialogs);
                    deleteDialog.setCanceledOnTouchOutside(false);
                    View dialogView = deleteDialog.createView(R.layout.dialog_img_delete,
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView tvPreviewNum = (TextView)dialogView.findViewById(R.id.tv_delete_num);
                    tvPreviewNum.setText(message);
                    LinearLayout cancel = (LinearLayout)dialogView.findViewById(R.id.ll_preview_del_cancel);
                    LinearLayout confirm = (LinearLayout)dialogView.findViewById(R.id.ll_preview_del_sure);
                    cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            deleteDialog.dismiss();
                        }
                    });
                    confirm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                            loadingDialog = new LoadingDialog(getActivity(), R.style.MyDialogs);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.createView(R.layout.dialog_delete_progress,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // DeleteTask runs on the executor and reports through
                            // MESSAGE_DELETE_COMPLETE, which dismisses loadingDialog.
                            deleteTask = executor.submit(new DeleteTask(), null);
                        }
                    });
                }
                break;

            case R.id.btn_download:
                if(selectedItems.isEmpty()){
                    Toast.makeText(getActivity(), R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                }else{

                    pendingAction = ACTION_DOWNLOAD;
                    long filesSize = 0;
                    // Adds up what f() returns for each selected item and compares the sum with
                    // StorageUtils.getAvailableBytes.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        filesSize += selectedItems.get(i).f();
                    }
                    long availableStorage = StorageUtils.getAvailableBytes();
                    // Equal space also aborts. pendingAction goes back to ACTION_CANCEL and break
                    // leaves the switch before any dialog is made.
                    if (availableStorage <= filesSize){
                        Toast.makeText(getActivity(), R.string.dialog_card_full, Toast.LENGTH_LONG).show();
                        pendingAction = ACTION_CANCEL;
                        break;
                    }
                    // Traced example: a sum of 157286400 gives 150 after both divisions, then
                    // seconds = 150 % 60 = 30 and minutes = 150 / 60 = 2.
                    long minutes = filesSize/1024/1024;
                    long seconds = minutes%60;
                    minutes  = minutes/60;
                    // $1$ gets the item count, $2$ the value in minutes and $3$ the value in
                    // seconds. With the example above these are 2 and 30.
                    String downloadMessage = resources.getString(R.string.gallery_download_with_vid_msg).replace("$1$", String.valueOf(selectedItems.size())).replace("$3$", String.valueOf(seconds)).replace("$2$", String.valueOf(minutes));
                    downloadDialog = new CustomDialog(getActivity(), R.style.MyDialogs);
                    downloadDialog.setCanceledOnTouchOutside(false);
                    View dialogView = downloadDialog.createView(R.layout.dialog_img_download,
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView tvPreviewNum = (TextView)dialogView.findViewById(R.id.tv_download_num);
                    tvPreviewNum.setText(downloadMessage);
                    LinearLayout cancel = (LinearLayout)dialogView.findViewById(R.id.ll_img_download_cancel);
                    LinearLayout confirm = (LinearLayout)dialogView.findViewById(R.id.ll_img_download_sure);
                    cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            downloadDialog.dismiss();
                        }
                    });
                    confirm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadDialog.dismiss();
                            // downloadItems is cleared and refilled in selection order before
                            // being handed to DownloadManager.
                            downloadItems.clear();
                            for (int i = 0; i < selectedItems.size(); i++) {
                                downloadItems.addLast(selectedItems.get(i));
                            }
                            new DownloadManager(getActivity(), downloadItems).start();
                            // The selection is reset right after the download starts.
                            // pendingAction stays ACTION_DOWNLOAD so the result cases in the
                            // handler still act.
                            resetSelection();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthPx = dm.widthPixels;
        // Rebuilds the adapter with the new screen width over the same videos, selection and
        // labels, and marks it for refresh.
        gridAdapter = new PhotoGridAdapter(getActivity(), handler, videos, screenWidthPx, thumbnailCache, selectedItems, dateLabels, gridView);
        gridAdapter.setNeedRefresh(true);
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetInvalidated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Keeps the screen on and sets fullscreen on the host activity's window for as long as
        // these flags stay set.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With a null root, layout params from the container are not applied to the inflated view.
        return inflater.inflate(R.layout.fragment_video, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unfinished tasks are cancelled with interruption, then the executor is given one second
        // to stop before being forced.
        if (loadTask != null && !loadTask.isDone()){
            loadTask.cancel(true);
        }
        if (deleteTask != null && !deleteTask.isDone()){
            deleteTask.cancel(true);
        }

        executor.shutdown();
        try {
            if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared, so callers up the stack
            // still see it.
            Thread.currentThread().interrupt();
        }
        thumbnailLoader.clear();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registers the host activity with ExitApp and GlobalInfo each time the fragment comes to
        // the front.
        ExitApp.getInstance().addActivity(getActivity());
        GlobalInfo.getInstance().setCurrentActivity(getActivity());
        // videos is replaced with the shared list, and labels and layout are rebuilt, only once an
        // adapter exists, which happens after a non-empty load or a configuration change.
        List<d> shared = GlobalInfo.getInstance().getVideoList();
        if (shared != null && gridAdapter != null) {
            videos = shared;
            rebuildDateLabels();
            gridAdapter.setNeedRefresh(true);
            gridAdapter.notifyDataSetChanged();
            gridView.invalidate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the shared thumbnail loader on every start.
        thumbnailLoader.start();
        // onStop shuts the executor down while the app stays in front, so a return gets a new one.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // The teardown below runs only when StorageUtils reports the app is in the foreground;
        // otherwise the tasks keep running.
        if(StorageUtils.isAppInForeground(getActivity())){
            if (loadTask != null && !loadTask.isDone()){
                loadTask.cancel(true);
            }
            if (deleteTask != null && !deleteTask.isDone()){
                deleteTask.cancel(true);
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
            thumbnailLoader.clear();
        }
    }
    /**
     * Tries to delete every selected file and records each one that fails. It reads selectedItems
     * from the executor thread, so the selection should not change until the completion message
     * arrives.
     */
    class DeleteTask implements Runnable {

        @Override
        public void run() {
            boolean deleted;

            // The list is reused across deletes and is cleared first, so failures from an earlier
            // run do not carry over.
            if (failedItems == null){
                failedItems = new LinkedList<d>();
            }else{
                failedItems.clear();
            }
            for (d file : selectedItems) {

                deleted = repository.deleteFile(file);
                if (!deleted){
                    failedItems.add(file);
                }
            }
            // Always posts completion, even when every delete failed; the handler sorts successes
            // from failures.
            postMessage(MESSAGE_DELETE_COMPLETE, 0, 0, null);
        }
    }
    /**
     * Fetches all camera files, keeps only those whose e() equals e.ICH_TYPE_VIDEO, rebuilds the
     * date headers, shares the list and notifies the handler.
     */
    class LoadVideosTask implements Runnable{

        @Override
        public void run() {

            // The shared list is reset to null before loading and set again only after filtering.
            GlobalInfo.getInstance().setVideoList(null);
            d file;
            List<d> validFiles = new LinkedList<d>();
            // videos is replaced on the executor thread, and the list the repository returns is
            // then trimmed in place.
            videos = repository.getFileList(e.ICH_TYPE_ALL);
            for (int i = 0; i < videos.size(); i++) {

                file = videos.get(i);
                if (file.e() == e.ICH_TYPE_VIDEO) {
                    validFiles.add(videos.get(i));
                }
            }
            // The filter keeps the same list object. Example: 5 files with 3 videos leave videos
            // holding those 3.
            videos.clear();
            if(validFiles.size() > 0){
                videos.addAll(validFiles);
            }
            // Headers are rebuilt here, before VIDEO_LIST_OK, so the adapter created in the
            // handler sees labels that match videos.
            rebuildDateLabels();
            GlobalInfo.getInstance().setVideoList(videos);
            postMessage(VIDEO_LIST_OK, 0, 0, null);
        }

    }
    private static final int THUMBNAIL_COMPLETED = 10;
    private static final int VIDEO_LIST_OK = 1;
    private static final int LOADING_NO_MORE = 12;
    private static final int MESSAGE_DELETE_COMPLETE = 4;
    private static final int MESSAGE_DELETE_ERROR = 5;
    int evictCount = 0;
    /**
     * Runs every result on the UI thread: thumbnails, list loads, delete results and download
     * results.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case THUMBNAIL_COMPLETED:

                ThumbnailLoader.LoadRequest request = (ThumbnailLoader.LoadRequest)msg.obj;
                // The thumbnail's handle is also its ImageView tag. If the view is gone, the
                // bitmap is neither shown nor cached.
                ImageView imageView = (ImageView)gridView.findViewWithTag(request.handle);
                if (imageView != null && request.bitmap != null){

                    cacheThumbnail(request.handle, request);
                    imageView.setImageBitmap(request.bitmap);
                }
                break;

            case VIDEO_LIST_OK:

                // The adapter is created only for a non-empty list; with none, the loading bar is
                // hidden and gridAdapter stays null.
                if (videos.size() > 0) {

                    gridAdapter = new PhotoGridAdapter(getActivity(),  handler, videos, screenWidthPx, thumbnailCache, selectedItems, dateLabels, gridView);
                    gridView.setAdapter(gridAdapter);

                }else{
                    loadingBar.setVisibility(View.GONE);
                }
                break;
            case LOADING_NO_MORE:
                loadingBar.setVisibility(View.GONE);
                break;

            case MESSAGE_DELETE_ERROR:
                loadingDialog.dismiss();
                resetSelection();
                Toast.makeText(getActivity(), R.string.gallery_delete_failed_single, Toast.LENGTH_SHORT).show();
                break;

            case MESSAGE_DELETE_COMPLETE:
                // Removes from videos only the selected files that did not fail. Example: 4
                // selected with 1 failure removes 3, and selectedItems keeps the failed one.
                loadingDialog.dismiss();
                List<d> removedFiles = new LinkedList<d>();
                removedFiles.addAll(selectedItems);
                selectionMap.clear();
                d failedFile;
                if (!failedItems.isEmpty()){

                    // Failed files are marked true again in selectionMap after it was cleared.
                    removedFiles.removeAll(failedItems);
                    for (int i = 0; i < failedItems.size(); i++) {
                        failedFile = failedItems.get(i);
                        selectionMap.put(failedFile.a(), true);
                    }
                }
                // Headers and the shared list are rebuilt from the shrunk videos so the grid and
                // player stay in step.
                videos.removeAll(removedFiles);
                rebuildDateLabels();
                GlobalInfo.getInstance().setVideoList(videos);
                if(!removedFiles.isEmpty()){
                    selectedItems.removeAll(removedFiles);
                }
                gridAdapter.notifyDataSetChanged();
                String selectionCount = resources.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(selectedItems.size())).replace("$2$", String.valueOf(videos.size()));
                selectedCountText.setText(selectionCount);
                // Set before resetSelection, so its ACTION_DELETE branch does not run a second
                // removeAll.
                pendingAction = ACTION_CANCEL;
                if (!failedItems.isEmpty()) showDeleteFailedDialog();
                // Ends selection mode even when some deletes failed, clearing the re-marked
                // entries and selectedItems.
                resetSelection();
                break;

            case 11:

                break;

            // Download finished
            case 2:
                // Acts only when a download was confirmed through btn_download; otherwise the
                // message is ignored.
                if (pendingAction == ACTION_DOWNLOAD){
                    Toast.makeText(getActivity(), "Download to /DCIM/Camera/.", Toast.LENGTH_LONG).show();
                    pendingAction = ACTION_CANCEL;
                    resetSelection();
                }
                break;
            // Download failed
            case 3:
                // Same guard as the case above: pendingAction is reset and the selection cleared
                // before the failure toast.
                if (pendingAction == ACTION_DOWNLOAD){
                    pendingAction = ACTION_CANCEL;
                    resetSelection();
                    Toast.makeText(getActivity(), R.string.gallery_download_fail, Toast.LENGTH_SHORT).show();
                }
                break;

            case 13:
                // Dismisses progressDialog if one was created.
                if(progressDialog != null) progressDialog.dismiss();
                break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
