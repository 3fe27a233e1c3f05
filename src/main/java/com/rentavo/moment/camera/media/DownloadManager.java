/*
 * Downloads a list of d objects into a folder under external storage's Pictures directory while
 * showing a progress dialog, a quit dialog and a completion dialog. start() builds the dialog and
 * adapter, then runs DownloadTask on one worker thread and ProgressTimerTask every 100 ms on a
 * Timer thread. The worker takes items from the head of pending, transfers them through
 * PlaybackControl and keeps downloadedCount and failedCount. The timer reads the growing local
 * file of the oldest activeItems entry to work out a percent. Both threads report only by posting
 * numbered messages to handler, so dialog, itemMap and adapter changes happen on the thread that
 * built the manager. Cancels arrive on that thread too, as message 2 with the item to drop, or
 * through the quit dialog.
 */
package com.rentavo.moment.camera.media;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.rentavo.moment.R;
import com.rentavo.moment.camera.ExtendComponent.ProgressDialog2;
import com.rentavo.moment.camera.control.PlaybackControl;
import com.rentavo.moment.camera.dialog.CustomDialog;
import com.rentavo.moment.camera.download.DownloadAdapter;
import com.rentavo.moment.camera.global.App.GlobalInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager {

    /**
     * Items still to process, in order. This is the caller's own list, not a copy, so removals and
     * the clear on quit change the list the caller passed. The worker reads it while the UI thread
     * removes from it.
     */
    private LinkedList<d> pending;
    private boolean finished = false;
    private ExecutorService executor;
    private Future<Object> future;
    /**
     * Shown as $1$ in the progress text and in the completion text; the worker resets it to zero
     * at the start of each run.
     */
    private int downloadedCount = 0;
    private CustomDialog quitDialog;
    public long progress;
    private Context context;
    private ProgressDialog2 progressDialog;
    private CustomDialog completeDialog;
    private DownloadAdapter adapter;
    private Timer timer;
    /**
     * Copy of the starting list, used for display. Unlike pending it shrinks only on a per-item
     * cancel, so finished items stay listed.
     */
    private LinkedList<d> allItems;
    /**
     * The d the worker is transferring now. Message 2 compares it by reference to decide whether
     * the camera transfer must be stopped.
     */
    private d currentItem;
    /**
     * One DownloadItem per listed d, shared with the adapter. A d missing from it marks an item
     * the user cancelled, and both the worker and the timer check for that.
     */
    private HashMap<d, DownloadItem> itemMap = new HashMap<d, DownloadItem>();
    /**
     * Shown as $3$ in the progress text; counts unsafe paths, failed transfers and types other
     * than video or image.
     */
    private int failedCount = 0;
    private ConcurrentLinkedDeque<DownloadItem> activeItems; // shared by the worker and the timer
    public PlaybackControl cameraController;

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * constructs the manager, which must have one. Codes: 1 progress for one item, 2 cancel one
     * item, 3 ask to quit, 4 refresh the counts text, 5 worker finished.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only obj is used here; the percent travels inside the DownloadItem that the
                    // timer already updated.
                    d mediaFile = ((DownloadItem) msg.obj).item;
                    itemMap.put(mediaFile, (DownloadItem) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:

                    d removeFile = (d) msg.obj;
                    // Reference comparison: only the item in transfer needs the camera to stop,
                    // and any other item is just dropped from the lists below.
                    if (currentItem == removeFile) {
                        // If the camera refuses, nothing is removed and the transfer goes on.
                        if (!cameraController.cancelTransfer()) {
                            Toast.makeText(context, R.string.dialog_cancel_downloading_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String removeFileName = currentItem.c();
                        String romPath = Environment.getExternalStorageDirectory().toString() + "/Pictures/R-Instant FHD/" + removeFileName;
                        File partialFile = new File(romPath);
                        File removeDir = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/R-Instant FHD/");
                        // A c() value whose canonical path leaves the folder ends handling here,
                        // so the item also stays in all lists.
                        if (!isInsideDirectory(removeDir, partialFile)) {
                            return;
                        }
                        // A transfer that has not created its file yet leaves nothing to delete.
                        boolean delete = partialFile.exists() && partialFile.delete();
                        if (delete) {
                            Log.d("2222", "delete file success == " + romPath);
                        }
                    }

                    Toast.makeText(context, R.string.dialog_cancel_downloading_succeeded, Toast.LENGTH_SHORT).show();

                    // Removing it from itemMap is what tells the worker and the timer that this
                    // item was cancelled.
                    itemMap.remove(removeFile);
                    allItems.remove(removeFile);
                    // Taking it out of pending lowers the $2$ count. If the worker is transferring
                    // it, the worker's later removal by object finds nothing.
                    pending.remove(removeFile);
                    adapter.notifyDataSetChanged();
                    // $1$ is downloaded, $2$ is still pending including the one in transfer, $3$
                    // is failed; for example ten items with 3 done, 1 failed and 1 cancelled show
                    // 3, 5 and 1.
                    String txt = context.getResources().getString(R.string.download_progress)
                            .replace("$1$", String.valueOf(downloadedCount))
                            .replace("$2$", String.valueOf(pending.size()))
                            .replace("$3$", String.valueOf(failedCount));
                    progressDialog.setMessage(txt);
                    break;
                case 3:
                    showQuitDialog();
                    break;
                case 4:
                    String txt2 = context.getResources().getString(R.string.download_progress)
                            .replace("$1$", String.valueOf(downloadedCount))
                            .replace("$2$", String.valueOf(pending.size()))
                            .replace("$3$", String.valueOf(failedCount));
                    progressDialog.setMessage(txt2);
                    break;
                case 5:
                    // After a quit the worker still posts 5 once its loop ends, when dialog and
                    // timer were already closed; a second Timer.cancel has no effect.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    showCompleteDialog();
                    break;
            }
        }
    };

    /**
     * Canonical paths resolve '..' and links before comparing. The appended separator stops a
     * sibling folder with the same prefix from passing: base /x/Pics gives prefix /x/Pics/, which
     * /x/Pics2/a.jpg does not start with. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keeps the list, copies it into allItems and builds one DownloadItem per entry with zero
     * progress and size from f(). It must run on a thread with a looper, because handler is
     * created along with the instance.
     */
    public DownloadManager(Context context, LinkedList<d> files) {
        this.context = context;
        this.pending = files;
        activeItems = new ConcurrentLinkedDeque<DownloadItem>();
        allItems = new LinkedList<d>();
        allItems.addAll(files);
        for (int i = 0; i < this.pending.size(); i++) {
            DownloadItem item = new DownloadItem(this.pending.get(i),
                    this.pending.get(i).f(), 0, 0, false);
            itemMap.put(this.pending.get(i), item);
        }
        this.cameraController = PlaybackControl.getInstance();
    }

    /**
     * Order matters: showProgressDialog creates adapter and progressDialog, which messages 1, 2, 4
     * and 5 use, before the worker or the timer can post anything. The timer starts with no delay
     * and repeats until quit or message 5 cancels it.
     */
    public void start() {
        showProgressDialog();
        this.executor = Executors.newSingleThreadExecutor();
        // One thread, so items transfer one at a time in list order.
        this.future = this.executor.submit(new DownloadTask(), null);
        timer = new Timer();
        timer.schedule(new ProgressTimerTask(), 0, 100);
    }

    public void showProgressDialog() {
        // The adapter gets the same map, list and handler, so changes made in handleMessage show
        // up after notifyDataSetChanged.
        adapter = new DownloadAdapter(context, itemMap, allItems, handler);
        String str = this.context.getResources().getString(R.string.download_progress).replace("$1$", String.valueOf(downloadedCount)).replace("$2$", String.valueOf(this.pending.size())).replace("$3$", String.valueOf(failedCount));
        progressDialog = new ProgressDialog2(context, R.style.MyDialogs);
        // Not cancelable, so back does not close it directly; leaving goes through the quit
        // dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setMessage(str);
        progressDialog.setAdapter(adapter);
        progressDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(3).sendToTarget();
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener sees both the press and the release; only the release asks.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    showQuitDialog();
                }
                // Returning false leaves the key to the dialog's default handling, and the
                // non-cancelable setting keeps that from closing it.
                return false;
            }
        });
    }

    /**
     * Builds a new dialog on each call and replaces quitDialog. Cancel only closes it. Confirm
     * first stops the camera transfer, and only if that succeeds does it close the progress dialog
     * and stop the timer. After that the worker's loop ends and it posts message 5.
     */
    public void showQuitDialog() {
        quitDialog = new CustomDialog(context, R.style.MyDialogs);
        quitDialog.setCanceledOnTouchOutside(false);
        View quitView = quitDialog.createView(R.layout.dialog_quit_downlaod, FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        TextView tv_quit = (TextView) quitView.findViewById(R.id.tv_quit_download);
        LinearLayout ll_cancel = (LinearLayout) quitView.findViewById(R.id.ll_quit_cancel);
        LinearLayout ll_confirm = (LinearLayout) quitView.findViewById(R.id.ll_quit_confirm);

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitDialog.dismiss();
            }
        });
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cameraController.cancelTransfer()) {
                    Toast.makeText(context, R.string.dialog_cancel_downloading_failed, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Emptying the list ends the worker loop's condition, only once the camera has
                    // accepted the cancel.
                    pending.clear();
                    progressDialog.dismiss();
                    if (timer != null) {
                        timer.cancel();
                    }
                    Toast.makeText(context, R.string.dialog_cancel_downloading_succeeded, Toast.LENGTH_SHORT).show();
                    quitDialog.dismiss();
                }
            }
        });
    }

    /**
     * $1$ is downloadedCount and $2$ is failedCount. Items still waiting when quit cleared pending
     * were never processed, so they are in neither count.
     */
    public void showCompleteDialog() {
        String txt = this.context.getResources().getString(R.string.download_complete_result).replace
                ("$1$", String.valueOf(downloadedCount)).replace("$2$", String.valueOf(failedCount));
        completeDialog = new CustomDialog(context, R.style.MyDialogs);
        completeDialog.setCanceledOnTouchOutside(false);
        View completeView = completeDialog.createView(R.layout.dialog_dowmload_complete, FrameLayout.LayoutParams
                .WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        TextView tv_info = (TextView) completeView.findViewById(R.id.download_info);
        LinearLayout ll_confirm = (LinearLayout) completeView.findViewById(R.id.ll_sure_download_complete);
        tv_info.setText(txt);
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeDialog.dismiss();
            }
        });
    }

    /**
     * Per-item progress record shared across threads: the timer writes downloaded and percent, the
     * worker sets done, and the adapter sees the same objects through itemMap.
     */
    public class DownloadItem {
        public d item = null;
        public long size = 0;
        public long downloaded = 0;
        public int percent = 0;
        public boolean done = false;

        public DownloadItem(d mediaFile, long size, long downloaded, int percent, boolean done) {
            this.item = mediaFile;
            this.size = size;
            this.downloaded = downloaded;
            this.percent = percent;
            this.done = done;
        }
    }

    /**
     * 下载任务
     */
    class DownloadTask implements Runnable {

        @Override
        public void run() {
            finished = false;
            downloadedCount = 0;
            failedCount = 0;
            GlobalInfo.getInstance().setActive(true);
            // The whole run happens only when external storage is mounted. Otherwise nothing is
            // transferred and message 5 is never posted, so no completion dialog follows.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String romPath = Environment.getExternalStorageDirectory().toString() + "/Pictures/R-Instant FHD/";
                File romFile = new File(romPath);
                // Creates the target folder, with any missing parents, on first use.
                if (!romFile.exists()) {
                    romFile.mkdirs();
                }

                // Kept across iterations, but it is read only after a successful transfer, and
                // only the video or image branch can produce one, so the value is always from this
                // item.
                int fileType = 0; //0:unknown,1:Video,2:Image
                while (!pending.isEmpty()) {
                    // The item is peeked, not removed, so a cancel from the UI can still take it
                    // out of pending during the transfer; it is later removed by object.
                    final d pendingFile = pending.getFirst();
                    currentItem = pendingFile;
                    // A separate DownloadItem for the timer's queue, distinct from the one in
                    // itemMap. The timer reads only its d and then updates the itemMap entry.
                    DownloadItem download = new DownloadItem(pendingFile, pendingFile.f(), 0, 0, false);
                    activeItems.addLast(download);
                    File mDestination = new File(romPath + pendingFile.c());
                    // A c() value whose path leaves the folder counts as failed without any
                    // transfer.
                    if (!isInsideDirectory(romFile, mDestination)) {
                        pending.remove(pendingFile);
                        activeItems.remove(download);
                        failedCount++;
                        handler.obtainMessage(4).sendToTarget();
                        continue;
                    }
                    // A local file already as long as f() counts as downloaded without asking the
                    // camera. The timer later drops its activeItems entry when it sees the same
                    // equal length. The 500 ms pause keeps the gap the same as after a real
                    // transfer.
                    if (mDestination.exists() && mDestination.length() == pendingFile.f()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        pending.remove(pendingFile);
                        downloadedCount += 1;
                        handler.obtainMessage(4).sendToTarget();
                        Log.e("appdebug", "hasDownload =" + downloadedCount);
                        continue;
                    }

                    String fileName = null;
                    Boolean actionResult = false;
                    // Any e() other than video or image leaves actionResult false, so that item
                    // counts as failed.
                    if (pendingFile.e() == e.ICH_TYPE_VIDEO) {
                        fileName = pendingFile.c();
                        // Success is taken from downloadFile's result for the local destination
                        // path.
                        actionResult = cameraController.downloadFile(pendingFile, romPath + fileName);
                        fileType = 1;
                    } else if (pendingFile.e() == e.ICH_TYPE_IMAGE) {
                        fileName = pendingFile.c();
                        actionResult = cameraController.downloadFile(pendingFile, romPath + fileName);
                        fileType = 2;
                    }

                    // On failure the worker drops its activeItems entry itself. On success it
                    // leaves the entry for the timer, which removes it once the file length
                    // reaches f() or the item is gone from itemMap.
                    if (!actionResult) {
                        pending.remove(pendingFile);
                        activeItems.remove(download);
                        failedCount++;
                        handler.obtainMessage(4).sendToTarget();
                    } else {
                        // By object, not the head: a cancel or quit may have taken it out already.
                        pending.remove(pendingFile);
                        DownloadItem downloadItem = itemMap.get(pendingFile);
                        // A file the user cancelled during its transfer is no longer in itemMap.
                        if (downloadItem != null) {
                            downloadItem.done = true;
                        }
                        downloadedCount++;
                        handler.obtainMessage(4).sendToTarget();
                        Log.e("appdebug", "hasDownload =" + downloadedCount);
                        // Videos go into the media store with a MIME type taken from the
                        // extension: .mov or .MOV gives video/mov, anything else video/mp4. Images
                        // go through the media scanner.
                        if (fileType == 1) {
                            String mimType = "video/mp4";
                            if (fileName.endsWith(".mov") || fileName.endsWith(".MOV")) {
                                mimType = "video/mov";
                            }
                            MediaUtils.insertVideo(context, romPath + pendingFile.c(), mimType);
                        } else {
                            MediaUtils.scanFile(context, romPath + pendingFile.c());
                        }
                    }

                    try {
                        // Pause between items; an interrupt is only printed and the loop goes on.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                GlobalInfo.getInstance().setActive(false);
                finished = true;
                // Message 5 closes the progress dialog, stops the timer and shows the result.
                handler.obtainMessage(5).sendToTarget();
            }
        }
    }

    /**
     * Runs every 100 ms on the Timer thread and looks only at the oldest activeItems entry,
     * turning the size of its local file into a percent.
     */
    class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            // The worker may take the head away at any time, so it is read once and removed by object.
            DownloadItem head = activeItems.peekFirst();
            if (head != null) {
                String rom = Environment.getExternalStorageDirectory().toString() + "/Pictures/R-Instant FHD/";
                d mediaFile = head.item;
                DownloadItem downloadItem = null;
                // Missing from itemMap means the item was cancelled, so its entry is dropped
                // without an update.
                if (!itemMap.containsKey(mediaFile)) {
                    activeItems.remove(head);
                } else {
                    File downloadFile = new File(rom + mediaFile.c());
                    // length() gives 0 while the file does not exist yet.
                    long fileLength = downloadFile.length();
                    if (downloadFile != null) {
                        // Equal lengths mean done: the percent is 100 and the entry leaves the
                        // queue, so the next tick reads the next item.
                        if (fileLength == mediaFile.f()) {
                            progress = 100;
                            activeItems.remove(head);
                        } else {
                            // Integer percent with the multiply done first: 3,000 of 12,000 gives
                            // 300,000 / 12,000 = 25.
                            progress = downloadFile.length() * 100 / mediaFile.f();
                        }
                    } else {
                        progress = 0;
                    }
                    // A cancel on the UI thread can remove the item between two lookups.
                    downloadItem = itemMap.get(mediaFile);
                    if (downloadItem != null) {
                        downloadItem.downloaded = fileLength;
                        downloadItem.percent = (int) progress;
                        // Handled on the UI thread, where message 1 stores the item in itemMap
                        // again and refreshes the adapter.
                        handler.obtainMessage(1, (int) progress, 0, downloadItem).sendToTarget();
                    }
                }

            }
        }
    }
}
