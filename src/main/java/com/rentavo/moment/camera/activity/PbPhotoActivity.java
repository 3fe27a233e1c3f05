/*
 * Shows the shared photo list as a swipeable full-screen pager and lets the user download or
 * delete the photo on screen. Each settled swipe calls preloadAround, which queues the current
 * page and its neighbours and starts a PreloadTask on a single-thread executor. That task fetches
 * file data through PlaybackControl, decodes it, stores it in a cache of at most three PageBitmap
 * entries and posts it to ViewHandler. DownloadTask, DeleteTask and the once-a-second ProgressTask
 * also run off the main thread and report back only through numbered messages. ViewHandler turns
 * those messages into view updates, toasts and list changes, and files and pageViews must stay
 * index-aligned.
 */
package com.rentavo.moment.camera.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.f;
import com.rentavo.moment.R;
import com.rentavo.moment.camera.ExtendComponent.DragImageView;
import com.rentavo.moment.camera.control.PlaybackControl;
import com.rentavo.moment.camera.core.BitmapHelper;
import com.rentavo.moment.camera.dialog.CustomDialog;
import com.rentavo.moment.camera.global.App.ExitApp;
import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.camera.media.MediaUtils;
import com.rentavo.moment.camera.media.StorageUtils;
import com.rentavo.moment.view.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class PbPhotoActivity extends Activity
{
    private ViewPager viewPager; // page view
    private ArrayList<View> pageViews; // inflated pages
    private LayoutInflater inflater;
    private PhotoAdapter adapter;
    private ViewHandler handler;
    /**
     * preloadFuture tracks the running PreloadTask, so a new one is submitted only once it has
     * finished or been cancelled. taskFuture holds the latest download or delete task, so the
     * cancel button and the back key can interrupt it.
     */
    private Future<Object> preloadFuture, taskFuture;
    private ExecutorService executor;
    /**
     * Filled by preloadAround on the main thread and drained by PreloadTask on the executor
     * thread, hence a concurrent queue; clearing it makes the running task stop after its current
     * request.
     */
    public Queue<PendingLoad> loadQueue; // pending bitmap decode requests
    private Integer[] slots;
    /**
     * Written on the executor thread by both PreloadTask and DeleteTask with the entry each is
     * working on.
     */
    private d currentFile;
    /**
     * Starts as the page from the intent; later it is captured when a delete is confirmed, and
     * message 4 reads it again to remove that same entry.
     */
    private int currentIndex;
    /**
     * Same list as GlobalInfo's photo list; entry i backs page i, so every removal must be
     * mirrored in pageViews.
     */
    private List<d> files;
    private PlaybackControl cameraManager = PlaybackControl.getInstance();
    private int pageCount = 0;
    private DragImageView dragView;
    private BitmapHelper bitmapDecoder;
    /**
     * Every read and write of this list happens in methods or blocks synchronized on this
     * activity.
     */
    private volatile LinkedList<PageBitmap> bitmapCache; // sliding window cache (max 3 bitmaps)
    private ImageButton downloadButton, deleteButton;
    /**
     * Last page index reported by message 1; PreloadTask passes it back as arg2 of later message 1
     * posts.
     */
    private int loadedIndex = -1;
    /**
     * previousIndex is the page a finished drag started from and feeds getScrollDirection;
     * dragStartIndex records the current page when a drag begins.
     */
    private int previousIndex = -1, dragStartIndex = -1;
    private boolean isDragging = false;
    private CustomDialog downloadDialog, deleteDialog;
    private ProgressBar deleteProgress;
    LinearLayout progressLayout;
    /**
     * PreloadTask sets this false only around getFileData and waits in 50 ms sleeps while it is
     * false.
     */
    private boolean decodeIdle = true; // true when no file fetch is in progress
    private int scrollDirection = 1; // 1 = towards higher pages, 2 = towards lower pages
    /**
     * Static, so its value outlives one instance: 3 while the download dialog is in use, 2 for the
     * delete dialog, 1 after either is cancelled. Message 5 moves the progress bar only in mode 3.
     */
    private static int mode = 1;
    private NumberProgressBar downloadProgress;
    protected Timer progressTimer;
    /**
     * Full path of the file being written; ProgressTask measures its length and message 6 deletes
     * it.
     */
    public String downloadPath;
    /**
     * Holds what f() returned for the file being downloaded and serves as the divisor for the
     * progress percentage.
     */
    public long totalBytes;
    public long downloadPercent;
    private int screenHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GlobalInfo.getInstance().setCurrentActivity(this);
        // prevent screen dimming while viewing photos
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        setContentView(R.layout.activity_pb_photo);

        // The queue and the executor below must exist before preloadAround runs at the end of
        // setup.
        loadQueue = new ConcurrentLinkedQueue<PendingLoad>();
        slots = new Integer[3];
        for(int i = 0; i < 3; i++)
        {
            slots[i] = -1;
        }

        deleteProgress = (ProgressBar)findViewById(R.id.pb_photo_single_delete);

        downloadButton = (ImageButton)findViewById(R.id.photo_download);
        deleteButton = (ImageButton)findViewById(R.id.photo_del);

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewPager.setPageMargin((int)(15 * getResources().getDisplayMetrics().density));
        handler = new ViewHandler();

        // getScrollDirection replaces this 4 with 1 on its first call because previousIndex starts
        // at -1, so the first preload uses the forward order.
        scrollDirection = 4;

        Bundle bundle = this.getIntent().getExtras();
        // Page to open on; the intent is expected to carry curIdx.
        currentIndex = bundle.getInt("curIdx");

        pageViews = new ArrayList<View>();
        inflater = getLayoutInflater();
        if (files == null) {
            files = GlobalInfo.getInstance().getPhotoList();
        }

        // One null slot per file. PhotoAdapter fills a slot when it inflates that page and nulls
        // it when the page is destroyed, so pageViews.size() is the page count and a null entry
        // means the page has no view yet.
        for(int i = 0; i < files.size(); i++)
        {
            pageViews.add(i, null);
        }

        pageCount = pageViews.size();
        adapter = new PhotoAdapter(pageViews);
        this.viewPager.setAdapter(adapter);

        // The listener is added only after this jump, so it triggers no preload; the explicit
        // preloadAround call below loads the first pages.
        this.viewPager.setCurrentItem(currentIndex);
        // Tasks submitted to one single-thread executor run one at a time in submission order, so
        // a delete waits behind any running preload.
        executor = Executors.newSingleThreadExecutor();
        preloadAround(currentIndex);

        bitmapDecoder = new BitmapHelper();

        viewPager.addOnPageChangeListener(new PageChangeListener());

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mode = 3;
                showDownloadDialog();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mode = 2;
                showDeleteDialog();
            }
        });

        // register this activity with the global app controller
        ExitApp.getInstance().addActivity(this);
    }

    /**
     * One queued request: the page index to show and the value a() returns for that file.
     */
    public class PendingLoad
    {
        public int index = -1;      // page index to load
        public int fileKey = -1;    // file ID in file list
    }

    // Holds a decoded bitmap with its page index (for sliding window cache)
    class PageBitmap
    {
        public Bitmap bitmap = null;
        public int position = -1;

        public PageBitmap(Bitmap bitmap, int position)
        {
            this.bitmap = bitmap;
            this.position = position;
        }
    }

    /**
     * The list passed in is the activity's own pageViews, so instantiateItem and destroyItem keep
     * its slots in step with the pager's container.
     */
    public class PhotoAdapter extends PagerAdapter
    {
        private List<View> pages;

        public PhotoAdapter(List<View> pages)
        {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // inflate a new photo page view
            View view = inflater.inflate(R.layout.pb_photo_item, null);
            // Both buttons stay unclickable until message 1 shows a bitmap, so download and delete
            // cannot start while a newly created page is still empty.
            deleteButton.setClickable(false);
            downloadButton.setClickable(false);
            pageViews.set(position, view);
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // remove page from container and clear reference
            if (position < pages.size())
            {
                // The size check skips positions beyond the list, such as pages left over after
                // message 4 has removed an entry.
                container.removeView(pages.get(position));
                pageViews.set(position, null);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }
    }

    /**
     * Created in onCreate, so it runs on the main thread and is the only place worker results
     * touch views. Codes: 1 bitmap ready, 2 download or load failure, 3 download finished, 4
     * delete succeeded, 5 progress percent, 6 cancel accepted, 7 delete failed.
     */
    private class ViewHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // bitmap decoded successfully - set it on the page view
                    loadedIndex = msg.arg1;
                    // arg1 is the page index. When the pager has not inflated that page its slot
                    // is null; the bitmap then stays only in the cache, and getCachedBitmap finds
                    // it on a later preload.
                    if (msg.arg1 >= 0)
                    {
                        View curView = pageViews.get(msg.arg1);
                        if (curView != null)
                        {
                            ProgressBar progressBar = (ProgressBar)curView.findViewById(R.id.progressBar_single);
                            // dragView always ends up pointing at the last page given a bitmap,
                            // which is the one onDestroy resets.
                            dragView = (DragImageView)curView.findViewById(R.id.photo);
                            dragView.showBitmap((Bitmap)msg.obj, curView.getWidth(), curView.getHeight());
                            dragView.setmActivity(PbPhotoActivity.this);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    // Re-enables the buttons that instantiateItem disabled, even when no view took
                    // the bitmap.
                    deleteButton.setClickable(true);
                    downloadButton.setClickable(true);
                    break;
                case 2:
                    // download or decode failed
                    if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
                        // The dialog and timer are closed only when the progress row is visible,
                        // that is after a download started; a preload failure with no dialog open
                        // just shows the toast.
                        downloadDialog.dismiss();
                        progressTimer.cancel();
                    }
                    Toast.makeText(PbPhotoActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // download complete
                    if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
                        downloadDialog.dismiss();
                        progressTimer.cancel();
                    }
                    String msg3 = "Downloaded to" +"/Pictures/R-Instant FHD/";
                    Toast.makeText(PbPhotoActivity.this, msg3, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // file deleted successfully - update list and reload
                    if (deleteProgress != null && deleteProgress.getVisibility() == View.VISIBLE) {
                        deleteProgress.setVisibility(View.GONE);
                    }
                    // The entry confirmed for deletion is removed from both the file list and the
                    // page list, so their indices stay aligned. The adapter is then set again so
                    // every page is rebuilt.
                    files.remove(currentIndex);
                    GlobalInfo.getInstance().setPhotoList(files);
                    pageViews.remove(currentIndex);
                    adapter.notifyDataSetChanged();
                    viewPager.setAdapter(adapter);

                    pageCount = pageViews.size();
                    if(pageCount == 0)
                    {
                        PbPhotoActivity.this.finish();;
                    }
                    else
                    {
                        // Example: with 5 pages and index 4 deleted, pageCount becomes 4 and
                        // currentIndex moves to 3. Deleting index 2 of 5 keeps currentIndex at 2,
                        // which now shows the following photo.
                        if(pageCount == 1)
                        {
                            currentIndex = 0;
                        }
                        else if(currentIndex == pageCount)
                        {
                            // current index was at end, go back one
                            currentIndex = currentIndex - 1;
                        }

                        viewPager.setCurrentItem(currentIndex);

                        // The old preload is stopped and every cached bitmap recycled because
                        // cached positions still refer to indices from before the removal.
                        if (preloadFuture != null)
                        {
                            preloadFuture.cancel(true);
                        }
                        synchronized (PbPhotoActivity.this)
                        {
                            if (bitmapCache != null)
                            {
                                for(PageBitmap page:bitmapCache)
                                {
                                    if (page.bitmap != null)
                                    {
                                        page.bitmap.recycle();
                                        page.bitmap = null;
                                    }
                                }
                                bitmapCache.clear();
                            }
                        }
                        preloadAround(currentIndex);
                    }

                    break;

                case 5:
                    // update download progress
                    if(mode == 3)
                        downloadProgress.setProgress(msg.arg1);
                    break;
                case 6:
                    // Sent only after cancelTransfer returned true, so only an accepted cancel
                    // removes the partial file.
                    downloadDialog.dismiss();
                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }
                    // downloadPath already holds the full path of the partial file
                    String path = downloadPath;
                    if (path != null) {
                        File file = new File(path);
                        file.delete();
                    }
                    mode = 1;
                    Toast.makeText(PbPhotoActivity.this,R.string.dialog_cancel_downloading_succeeded, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    // delete failed
                    if (deleteProgress != null && deleteProgress.getVisibility() == View.VISIBLE) {
                        deleteProgress.setVisibility(View.GONE);
                    }
                    Toast.makeText(PbPhotoActivity.this, R.string.dialog_delete_failed_single, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Builds the confirmation dialog for the current page; its confirm button starts DownloadTask
     * and ProgressTask, and its cancel button stops them.
     */
    public void showDownloadDialog()
    {
        // The placeholders are filled from f() of the current file, divided by 1024 twice and then
        // split by 60. A value of 157286400 gives 150, shown as 2 for $2$ and 30 for $3$; $1$ is
        // always 1.
        long mediaSize = files.get(viewPager.getCurrentItem()).f() / 1024 / 1024;
        long minutes = mediaSize / 60;
        long seconds = mediaSize % 60;
        String msgString = getResources().getString(R.string.gallery_download_with_vid_msg).replace("$1$", String.valueOf(1));
        msgString = msgString.replace("$3$", String.valueOf(seconds));
        msgString = msgString.replace("$2$", String.valueOf(minutes));

        downloadDialog = new CustomDialog(this, R.style.MyDialogs);
        downloadDialog.setCanceledOnTouchOutside(false);
        View view = downloadDialog.createView(R.layout.dialog_img_download, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tvDownloadNum = (TextView)view.findViewById(R.id.tv_download_num);
        tvDownloadNum.setText(msgString);
        LinearLayout cancelDownload = (LinearLayout)view.findViewById(R.id.ll_img_download_cancel);
        LinearLayout sureDownload = (LinearLayout)view.findViewById(R.id.ll_img_download_sure);
        // The visibility of progressLayout serves as the sign that a download has started; the
        // cancel button and messages 2 and 3 test it.
        progressLayout = (LinearLayout)view.findViewById(R.id.ll_show_single_progress);
        downloadProgress = (NumberProgressBar) view.findViewById(R.id.numberBar_single);

        cancelDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mode = 1;
                // Once a download has started, which is when the progress row is visible, its task
                // and timer stop even if the camera refuses the cancel. Message 6 is sent only when
                // the camera accepts it; it deletes the partial file.
                if(progressLayout.getVisibility() == View.VISIBLE) {
                    taskFuture.cancel(true);
                    progressTimer.cancel();
                }
                // cancelTransfer is called only while the progress row is visible; if it returns
                // false the dialog still closes but the partial file is kept.
                if(progressLayout.getVisibility() == View.VISIBLE && cameraManager.cancelTransfer()) {
                    sendMessage(6, 0, 0, null);
                }
                downloadDialog.dismiss();
            }
        });

        sureDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row becomes visible before the task is submitted, so any later cancel sees a
                // running download.
                downloadPercent = 0;
                progressLayout.setVisibility(View.VISIBLE);
                // A new single-thread executor replaces the shared field, so this download and any
                // later preload or delete task run on it.
                executor = Executors.newSingleThreadExecutor();
                taskFuture = executor.submit(new DownloadTask(), null);
                progressTimer = new Timer();
                // Progress is polled every second starting at once; ProgressTask reports 0 while
                // downloadPath is still null.
                progressTimer.schedule(new ProgressTask(), 0, 1000);
            }
        });

    }

    /**
     * Estimates progress from the length of the file being written rather than from transfer
     * callbacks.
     */
    class ProgressTask extends TimerTask {

        public void run () {
            File mPbFile = null;
            if(downloadPath != null) {
                mPbFile = new File(downloadPath);
            }
            if (mPbFile != null) {
                // Example: 524288 bytes written of a totalBytes of 2097152 gives 25, posted as
                // message 5.
                downloadPercent = mPbFile.length() * 100 / totalBytes;
            } else {
                downloadPercent = 0;
            }
            sendMessage(5, (int) downloadPercent, 0, null);
        }

    }

    /**
     * Every worker-to-UI result in this activity goes through here as a ViewHandler message.
     */
    private void sendMessage(int what, int arg1, int arg2, Object obj)
    {
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    /**
     * Keeps at most three entries. Below three the new bitmap is appended; at three, the first
     * entry more than one page from the current item is recycled and replaced. If all three are
     * within one page, for example positions 4, 5 and 6 with page 5 showing, the new bitmap is not
     * stored.
     */
    public synchronized void cacheBitmap(PageBitmap newPageBitmap)
    {
        if(bitmapCache == null)
        {
            bitmapCache = new LinkedList<PageBitmap>();
        }
        if(bitmapCache.size() >= 3)
        {
            for(PageBitmap page:bitmapCache)
            {
                if(Math.abs(page.position - viewPager.getCurrentItem()) > 1)
                {
                    if (page.bitmap != null)
                    {
                        page.bitmap.recycle();
                        page.bitmap = null;
                    }
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator is not advanced after the list changed.
                    bitmapCache.remove(page);
                    bitmapCache.add(newPageBitmap);
                    break;
                }
            }
        }
        else
        {
            bitmapCache.add(newPageBitmap);
        }
    }

    public void showDeleteDialog()
    {
        deleteDialog = new CustomDialog(this, R.style.MyDialogs);
        deleteDialog.setCanceledOnTouchOutside(false);
        View view = deleteDialog.createView(R.layout.dialog_img_delete, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        LinearLayout cancelDelete = (LinearLayout)view.findViewById(R.id.ll_preview_del_cancel);
        LinearLayout sureDelete = (LinearLayout)view.findViewById(R.id.ll_preview_del_sure);

        cancelDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mode = 1;
                deleteDialog.dismiss();
            }
        });

        sureDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pending preloads are dropped so the delete, queued on the same single-thread
                // executor, is not delayed behind them; a decode already running still finishes
                // first.
                loadQueue.clear();
                deleteDialog.dismiss();
                // Captured here so DeleteTask and message 4 both act on the page shown at
                // confirmation.
                currentIndex = viewPager.getCurrentItem();
                taskFuture = executor.submit(new DeleteTask(), null);
                deleteProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private class DeleteTask implements Runnable
    {
        public void run()
        {
            // Uses the page shown when the delete was confirmed, even if the user swiped since.
            currentFile = files.get(currentIndex);
            // deleteFile's boolean picks the message: true sends 4, which removes the entry from
            // both lists, and false sends 7.
            boolean result = cameraManager.deleteFile(currentFile);
            if(!result)
                sendMessage(7, 0, 0, null);
            else
                sendMessage(4, 0, 0, null);
        }

    }

    /**
     * Saves the current page's file into a fixed Pictures subfolder on external storage, skipping
     * the transfer when a file of that name already exists.
     */
    private class DownloadTask implements Runnable
    {
        public void run()
        {
            // GlobalInfo's active flag is raised for the transfer and lowered when the transfer
            // succeeds, fails or the name is refused.
            GlobalInfo.getInstance().setActive(true);
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                String savePathString = Environment.getExternalStorageDirectory().toString() + "/Pictures/R-Instant FHD/";
                // The page is read from the pager when the task runs, so a swipe between
                // confirming and the task starting changes which file is saved.
                String fileName = files.get(viewPager.getCurrentItem()).c();
                File dir = new File(savePathString);
                if(!dir.exists())
                {
                    dir.mkdirs();
                }

                // The name from c() is joined to the folder and both paths are resolved
                // canonically; a name such as ../x that lands outside the folder is refused with
                // message 2 before anything is written.
                if(!isInsideFolder(dir, new File(savePathString + fileName)))
                {
                    sendMessage(2, 0, 0, null);
                    GlobalInfo.getInstance().setActive(false);
                    return;
                }

                // Set before the transfer so ProgressTask can start measuring the growing file.
                downloadPath = savePathString + fileName;
                totalBytes = files.get(viewPager.getCurrentItem()).f();

                File file = new File(downloadPath);
                // An existing file counts as already downloaded: it is only passed to
                // MediaUtils.scanFile and reported as finished after a one-second pause.
                if(file.exists())
                {
                    try
                    {
                        MediaUtils.scanFile(PbPhotoActivity.this, savePathString + fileName);
                        Thread.sleep(1000);
                    }

                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    sendMessage(3, 0, 0, null);
                }
                else
                {
                    // downloadFile returns only when it has finished; its boolean chooses message
                    // 2, or a media scan followed by message 3.
                    boolean isSuccess = cameraManager.downloadFile(files.get(viewPager.getCurrentItem()), downloadPath);
                    if (!isSuccess) {
                        sendMessage(2, 0, 0, null);
                        GlobalInfo.getInstance().setActive(false);
                    }
                    else
                    {
                        MediaUtils.scanFile(PbPhotoActivity.this, savePathString + fileName);
                        GlobalInfo.getInstance().setActive(false);
                        sendMessage(3, 0, 0, null);
                    }
                }
            }
            else
            {
                // Without mounted external storage nothing is written and failure is reported.
                sendMessage(2, 0, 0, null);
            }
        }
    }

    /**
     * Appending the separator stops a sibling folder that merely shares the prefix, such as
     * /a/b2/x against /a/b, from passing; an IOException while resolving counts as outside.
     */
    private boolean isInsideFolder(File dir, File file)
    {
        try
        {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * The loop runs i from cur - 1 up to cur, so it resets only the previous and the current page,
     * skipping indices outside the list and pages with no view.
     */
    private void releaseNearbyViews()

    {
        int cur = viewPager.getCurrentItem();
        for(int i = cur - 1; i < cur + 1; i++)
        {
            if(i >= 0 && i < pageViews.size())
            {
                View view = pageViews.get(i);
                if (view != null)
                {
                    DragImageView imageView = (DragImageView) view.findViewById(R.id.photo);
                    imageView.reset();
                    imageView.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * Drains loadQueue on the executor thread, one request per pass, sending either a cached or a
     * freshly decoded bitmap, or a failure, to ViewHandler.
     */
    private class PreloadTask implements Runnable
    {
        private int index, fileKey;

        public void run()
        {
            // The outer loop ends when the queue is empty; each inner pass serves one request and
            // then breaks back here so the idle wait runs before the next one.
            while(!loadQueue.isEmpty())
            {
                // wait for decoder to be free before next decode
                while(!decodeIdle)
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                // A request whose index is past the last page, possible after a delete shortens
                // the list, is dropped with a 50 ms pause before polling again; an empty poll ends
                // the task.
                while(true)
                {
                    PendingLoad pendingLoad = loadQueue.poll();
                    if(pendingLoad == null)
                    {
                        return;
                    }
                    index = pendingLoad.index;
                    fileKey = pendingLoad.fileKey;
                    if(index <= (pageViews.size() - 1))
                    {
                        // A cached bitmap is posted again without fetching, as when the user
                        // swipes back to a page still in the window.
                        Bitmap bitmap = getCachedBitmap(index);
                        if(bitmap == null)
                        {
                            currentFile = files.get(index);
                            decodeIdle = false;
                            f file = cameraManager.getFileData(currentFile);
                            decodeIdle = true;
                            // No data, or a b() of zero or less, counts as failure and is posted
                            // as message 2 with the page index.
                            if (file == null || file.b() <= 0)
                            {
                                sendMessage(2, index, 0, pendingLoad);
                            }
                            else
                            {
                                // The screen's width and height in pixels are passed as the target
                                // size for decoding.
                                Bitmap decodedBitmap = BitmapHelper.decodeScaled(
                                        file.a(), 0, file.b(),
                                        getResources().getDisplayMetrics().widthPixels,
                                        getResources().getDisplayMetrics().heightPixels);
                                if (decodedBitmap == null)
                                {
                                    sendMessage(2, index, 0, pendingLoad);
                                }
                                else
                                {
                                    // Cached before posting, so a later request for this page
                                    // finds it even if the page had no view when message 1
                                    // arrived.
                                    cacheBitmap(new PageBitmap(decodedBitmap, index));
                                    sendMessage(1, index, loadedIndex, decodedBitmap);
                                }
                            }
                        }
                        else
                        {
                            sendMessage(1, index, loadedIndex, bitmap);
                        }
                        break;
                    }
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the load queue around position and makes sure a PreloadTask is running;
     * out-of-range positions do nothing. For position 5 of 10, forward order recycles page 3 and
     * queues 5, 6, 4, while backward order recycles page 7 and queues 5, 4, 6. Neighbours outside
     * the list are skipped, so forward from position 0 queues only 0 and 1.
     */
    public void preloadAround(int position)
    {
        if(position >= pageViews.size() || position < 0)
        {
            return;
        }

        int direction = getScrollDirection(position);
        // Clearing first drops requests for pages the user has left, so a running task moves
        // straight to the new neighbourhood.
        loadQueue.clear();
        if(direction == 1)
        {
            // moving forward: recycle position-2, decode position then position+1, position-1
            recycleView(position - 2);
            PendingLoad pageLoad = new PendingLoad();
            pageLoad.index = position;
            pageLoad.fileKey = files.get(position).a();
            loadQueue.offer(pageLoad);
            for(int i = position + 1; i >= position - 1; i--)
            {
                if(i == position || i < 0 || i >= pageViews.size())
                    continue;

                pageLoad = new PendingLoad();
                pageLoad.index = i;
                pageLoad.fileKey = files.get(i).a();
                loadQueue.offer(pageLoad);
            }
        }
        else if(direction == 2)
        {
            // moving backward: recycle position+2, decode position then position-1, position+1
            recycleView(position + 2);
            PendingLoad pageLoad = new PendingLoad();
            pageLoad.index = position;
            pageLoad.fileKey = files.get(position).a();
            loadQueue.offer(pageLoad);
            for(int i = position - 1; i <= position + 1; i++)
            {
                if(i == position || i < 0 || i >= pageViews.size())
                    continue;

                pageLoad = new PendingLoad();
                pageLoad.index = i;
                pageLoad.fileKey = files.get(i).a();
                loadQueue.offer(pageLoad);
            }
        }

        if(!loadQueue.isEmpty())
        {
            // A new task is submitted only when none is running; a running one keeps polling the
            // same queue and picks up these requests.
            if(preloadFuture == null || preloadFuture.isDone() || preloadFuture.isCancelled())
            {
                preloadFuture = executor.submit(new PreloadTask(), null);
            }
        }
    }

    /**
     * Returns the bitmap stored for position, or null when the cache is empty or has no entry for
     * it; an entry whose bitmap was already recycled and nulled also yields null.
     */
    public synchronized Bitmap getCachedBitmap(int position)
    {
        if(bitmapCache == null || bitmapCache.size() == 0)
            return null;

        Bitmap bitmap = null;
        for(PageBitmap pageBitmap:bitmapCache)
        {
            if(pageBitmap.position == position)
            {
                bitmap = pageBitmap.bitmap;
                break;
            }
        }
        return bitmap;
    }

    /**
     * Compares position with the page the last drag started from: lower gives 2, higher gives 1,
     * no drag yet gives 1, and an equal value keeps the last direction. Example: previousIndex 4
     * and position 3 give 2.
     */
    public int getScrollDirection(int position)
    {
        if(previousIndex == -1)
            scrollDirection = 1;
        else if (previousIndex > position)
            scrollDirection = 2;
        else if (previousIndex < position)
            scrollDirection = 1;

        return scrollDirection;
    }

    /**
     * Receives the page two steps behind the direction of travel; it clears that page's image,
     * shows its spinner again and recycles its cached bitmap so the window stays at three pages.
     * Positions outside the list are ignored.
     */
    public synchronized void recycleView(int position)
    {
        if(position >= 0 && position < pageViews.size())
        {
            View view = pageViews.get(position);
            if (view != null)
            {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar_single);
                DragImageView imageView = (DragImageView) view.findViewById(R.id.photo);
                imageView.reset();
                imageView.setImageBitmap(null);
                progressBar.setVisibility(View.VISIBLE);
            }

            // remove matching bitmap from cache
            if(bitmapCache == null)
                return;

            for(PageBitmap page:bitmapCache)
            {
                if(page.position == position)
                {
                    page.bitmap.recycle();
                    page.bitmap = null;
                    bitmapCache.remove(page);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Running tasks get 500 ms to finish before shutdownNow interrupts them; an interrupt
        // during the wait forces shutdown and is restored on this thread.
        if(executor != null)
        {
            executor.shutdown();
            try
            {
                if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS))
                {
                    executor.shutdownNow();
                }
            }
            catch (InterruptedException e)
            {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }

        if (progressTimer != null)
        {
            progressTimer.cancel();
        }

        if(dragView != null)
        {
            dragView.reset();
        }
        
        bitmapDecoder.release();

        // Recycling happens under the activity lock, so a cacheBitmap call from the executor
        // cannot add to the list while it is being cleared.
        synchronized (this)
        {
            if (bitmapCache != null)
            {
                for(PageBitmap page:bitmapCache)
                {
                    if (page.bitmap != null)
                    {
                        page.bitmap.recycle();
                        page.bitmap = null;
                    }
                }
                bitmapCache.clear();
            }
        }
        releaseNearbyViews();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back and home both clear pending loads, cancel an unfinished download or delete, stop
        // the executor the same way onDestroy does and then finish; the key is still passed on to
        // the superclass.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                loadQueue.clear();
                if(taskFuture != null && !taskFuture.isDone())
                    taskFuture.cancel(true);

                if(executor != null)
                {
                    executor.shutdown();
                    try
                    {
                        if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS))
                        {
                            executor.shutdownNow();
                        }
                    }
                    catch (InterruptedException e)
                    {
                        executor.shutdownNow();
                        Thread.currentThread().interrupt();
                    }
                }
                this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Preloading is driven by scroll-state changes only; onPageSelected and onPageScrolled do
     * nothing.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageSelected(int position)
        {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            switch (state)
            {

                case ViewPager.SCROLL_STATE_DRAGGING://drag start
                    isDragging = true;
                    dragStartIndex = viewPager.getCurrentItem();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// page settling
                    // previousIndex changes only when a drag moves the pager to another page, so a
                    // drag that snaps back keeps the earlier direction. Example: a drag from page
                    // 3 that settles on page 4 sets previousIndex to 3, which gives forward order.
                    if(isDragging && dragStartIndex != -1 && dragStartIndex != viewPager.getCurrentItem())
                        previousIndex = dragStartIndex;
                    isDragging = false;
                    // Cancelling interrupts the current task's sleeps; preloadAround then submits
                    // a new task only if the old one reports done or cancelled.
                    if (preloadFuture != null)
                    {
                        preloadFuture.cancel(true);
                    }
                    preloadAround(viewPager.getCurrentItem());
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // re-register as the current activity
        GlobalInfo.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {

        // When StorageUtils reports the app no longer in the foreground, every activity registered
        // with ExitApp is closed.
        if(!StorageUtils.isAppInForeground(PbPhotoActivity.this))
        {
            ExitApp.getInstance().exit();
        }
        super.onStop();
    }
}
