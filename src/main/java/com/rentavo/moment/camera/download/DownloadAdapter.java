/*
 * Binds download rows in a list. Each row shows a file's name, a progress bar, and
 * downloaded/total sizes read from a shared map of per-file download state keyed by the file
 * object. The row's button shows a done icon once progress reaches 100, and otherwise a cancel
 * icon whose click posts a message to the supplied handler. The constructor keeps the caller's map
 * and list themselves, so later changes to them show up on the next bind. getCount uses the map's
 * size, while rows are read from the list by position.
 */
package com.rentavo.moment.camera.download;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.icatch.wificam.a.b.d;
import com.rentavo.moment.R;
import com.rentavo.moment.camera.media.DownloadManager;
import com.rentavo.moment.view.NumberProgressBar;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must hold an entry for every file in downloadItems, because getView reads the entry without
	 * a null check.
	 */
	private HashMap<d, DownloadManager.DownloadItem> downloadStates;
	private List<d> downloadItems;
	private Handler handler;
     /**
      * A scratch flag rewritten on every bind. Each row copies its value into a local, so clicks
      * never read this field.
      */
     private boolean done=false;
	public DownloadAdapter (Context context, 
							HashMap<d, DownloadManager.DownloadItem> downloadStates, 
						   	List<d> downloadItems, 
						   	Handler handler) {
		this.context = context;
		this.downloadStates = downloadStates;
		this.downloadItems = downloadItems; 
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// The count comes from the map, not the list. Positions at or past the list size get an
		// inflated but unbound view from getView.
		return downloadStates.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item or id: getItem returns null and getItemId returns 0 for every
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View localView = convertView;
		// A recycled view may still show another file, so every widget below is set again on each
		// bind.
		if (localView == null) {
			localView = LayoutInflater.from(context).inflate(R.layout.download_item, null);
		}
		if (position < downloadItems.size()) {
            done =false;
			ImageButton doAction = (ImageButton) localView.findViewById(R.id.doAction);
			final TextView fileName = (TextView) localView.findViewById(R.id.fileName);
			TextView downloadStatus = (TextView) localView.findViewById(R.id.downloadStatus);
			fileName.setText(downloadItems.get(position).c());
			NumberProgressBar progressBar = (NumberProgressBar) localView.findViewById(R.id.numberbar2);
			final d item = downloadItems.get(position);
            DownloadManager.DownloadItem fileDlState = downloadStates.get(item);
			progressBar.setProgress(fileDlState.percent);
	    	// Sizes show in MiB with at most one decimal. For example, 1572864 bytes gives "1.5M"
	    	// and 10485760 gives "10M".
	    	DecimalFormat fnum = new DecimalFormat("#.#"); 
	    	String downloadCurrentSize = fnum.format(fileDlState.downloaded / (1024.0 * 1024.0)) + "M";
	    	String downloadTotalSize = fnum.format(fileDlState.size / (1024.0 * 1024.0)) + "M";
	    	// The size text is the same in all three branches; only the icon and the flag differ.
	    	// Anything below 100, including 0 or a negative value, counts as unfinished.
	    	if (fileDlState.percent >= 100) {
	    		downloadStatus.setText(downloadCurrentSize+"/"+downloadTotalSize);
                doAction.setBackgroundResource(R.mipmap.ok);
                done=true;
			} else if (fileDlState.percent <= 0) {
				downloadStatus.setText(downloadCurrentSize + "/" + downloadTotalSize);
                doAction.setBackgroundResource(R.mipmap.cancel_task);
                done=false;
			} else {
				
				downloadStatus.setText(downloadCurrentSize + "/" + downloadTotalSize);
                doAction.setBackgroundResource(R.mipmap.cancel_task);
                done=false;
			}
            // the state of this row, not of whichever row was bound last
            final boolean finished = done;

            doAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if (!finished) {
                       // message 2: cancel the download of this file
                       handler.obtainMessage(2, 0, 0, item).sendToTarget();
                   }
                }
            });
		}
		return localView;
	}

}
