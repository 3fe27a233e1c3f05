/*
 * Fetches thumbnails from the camera one at a time on a single background thread and sends each
 * result as a message to the Handler that asked for it. A shared instance is used, and start()
 * must run before enqueue because it creates the executor, the request queue and the handle map
 * that enqueue uses. enqueue adds a request unless its handle is already queued, and starts a
 * LoadTask when none is running. The task drains the queue, decodes each result and posts success
 * or failure to the request's handler. clear() empties the queue, and shutdown() stops the thread
 * and makes enqueue ignore calls until the next start().
 */
package com.rentavo.moment.camera.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.icatch.wificam.a.b.f;
import com.rentavo.moment.camera.control.PlaybackControl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ThumbnailLoader {
    private boolean enabled = true;
    /**
     * False only while a getThumbnail call is in progress; the task waits in 20 ms sleeps until it
     * is true again.
     */
    private boolean ready;
    private PlaybackControl camera = PlaybackControl.getInstance();
    private static  ThumbnailLoader instance = new ThumbnailLoader();
    private Future<Object> future;
    private ExecutorService executor;

    public LinkedList<LoadRequest> requests;
    /**
     * Handles queued but not yet taken. A handle is removed when the task takes it, so the same
     * handle can be requested again later.
     */
    private  HashMap<Integer,Boolean> pending;

    public static ThumbnailLoader getInstance(){
        return instance;
    }

    public void enqueue(int handle, Handler target, int what){
        if (enabled==false){return;}
        LoadRequest request = new LoadRequest();
        request.handle = handle;
        request.target = target;
        request.what = what;
        if (!pending.containsKey(handle)){  //防止重复
            pending.put(handle,true);
            requests.add(request);
            // A new task is submitted only when no earlier one is still running; a running task
            // picks up the new request in its loop.
            if (future==null || future.isDone() || future.isCancelled()){
                future = executor.submit(new LoadTask(),null);
            }
        }
    }

    public void clear(){
        // A running task then finds the queue empty and ends, and the camera is told to stop its
        // current transfer.
        requests.clear();
        pending.clear();
        camera.cancelTransfer();
    }

    public void shutdown(){
        executor.shutdown();
        try {
            // Waits up to one second for the current task, then interrupts it. If this thread is
            // interrupted while waiting, it also forces shutdownNow and keeps the interrupt flag
            // set.
            if (!executor.awaitTermination(1, TimeUnit.SECONDS)){
                Log.e("PbMainActivity", "shutdownNow");
                executor.shutdownNow();
            };
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        enabled = false;
    }

    /**
     * 获取缩略图
     */
    public class LoadTask implements Runnable{

        LoadRequest request;
        private int handle = 0;
        private Handler target = null;

        @Override
        public void run() {
            // message codes: 10 thumbnail loaded, 11 load failed, 12 queue drained
            Thread.currentThread().setPriority(6);
            while (!requests.isEmpty()){
                while(!ready){
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                // Checked again after the wait, because clear() may have emptied the queue in the
                // meantime.
                if(requests.isEmpty()){
                    return;
                }
                request = requests.removeFirst();
                handle = request.handle;
                pending.remove(handle);
                target = request.target;
                d thumbFile = new d(handle);
                ready = false;
                f pThumbData = camera.getThumbnail(thumbFile);
                ready = true;
                if (pThumbData != null) {
                    int len = pThumbData.b();
                    if (len > 0) {
                        // Decodes the first b() bytes of a(). A null bitmap, a zero length or a
                        // null result is posted as code 11 with the request object.
                        request.bitmap = BitmapFactory.decodeByteArray(pThumbData.a(), 0, len);
                        if (request.bitmap != null) {
                            ready = true;
                            target.obtainMessage(10, request).sendToTarget();
                        }
                        else{
                            target.obtainMessage(11, request).sendToTarget();
                        }
                    }else{
                        target.obtainMessage(11, request).sendToTarget();
                    }
                }
                else{
                    target.obtainMessage(11, request).sendToTarget();
                }
            }

            // Sent once the queue drains, with the target and handle of the last request taken;
            // the early return above skips this message, and so does a queue cleared before the
            // first take, which leaves no target.
            if (target != null) {
                target.obtainMessage(12, handle).sendToTarget();
            }
        }
    }

    public void start(){
        enabled = true;
        // Replaces all state, so any requests queued earlier are dropped. future is reset so the
        // next enqueue submits a task.
        executor = Executors.newFixedThreadPool(1);
        camera = PlaybackControl.getInstance();
        ready = true;
        requests = new LinkedList<LoadRequest>();
        pending = new HashMap<Integer,Boolean>();
        future = null;
    }

    /**
     * Message payload: the task fills bitmap before posting code 10.
     */
    public class LoadRequest {
        public int handle = 0;
        public Handler target = null;
        public Bitmap  bitmap = null;
        public int what = 0;
        public e fileType =e.ICH_TYPE_UNKNOWN;
    }
}
