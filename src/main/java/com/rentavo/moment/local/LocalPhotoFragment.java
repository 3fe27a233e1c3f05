/*
 * Loads image paths from two folders on external storage into the static photoPaths list, groups
 * them by modification day and shows them in a grid with sticky headers. A tap opens
 * ImagePagerActivity at that index. A long press enters select mode, where taps toggle checkboxes,
 * the select-all control marks or clears every item, and delete removes the selected files in a
 * background task. Selection is kept in selectedMap, in the adapter's static selection states and
 * in selectedCount, and each handler updates all three. refreshSelection leaves select mode once
 * the count reaches zero. photoPaths is public and static and is shared with ImageDetailFragment,
 * which reads it and removes entries from it.
 */
package com.rentavo.moment.local;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavo.moment.R;
import com.rentavo.moment.camera.dialog.CustomDialog;
import com.rentavo.moment.camera.download.DownloadItem;
import com.rentavo.moment.stickygridheaders.StickyGridHeadersGridView;
import com.rentavo.moment.util.ImageScanner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class LocalPhotoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private StickyGridHeadersGridView photoGrid;
	private ImageGridAdapter adapter;
	
	private int screenWidth;
	/**
	 *标记是不同的一天产生的
	 */
	private static int groupCounter = 1;
	/**
	 * 记录所选的图片的位置
	 */
	private HashMap<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();
	/**
	 * 所选图片的数量
	 */
	private int selectedCount;

	private FrameLayout bottomBar;
	private RelativeLayout cancelBar;
	private TextView selectedCountText;
	private TextView selectAllText;
	private ImageButton deleteButton;
	public static List<String> photoPaths = new ArrayList<String>();
	private List<DownloadItem> photoGroups = new ArrayList<DownloadItem>();
	/**
	 * Maps a yyyy-MM-dd day string to its group id. It persists across groupByDate calls, so a day
	 * keeps the id it was first given.
	 */
	private Map<String, Integer> dateToGroupId = new HashMap<String, Integer>();
	private ProgressDialog progressDialog = null;
	private ProgressBar progressBar;
	/**
	 * 是否全选
	 */
	private boolean isSelectAll = true;
	
	/**
	 * 是否编辑
	 */
	private boolean inSelectMode = false;
	private CustomDialog deleteDialog;
    /**
     * Sorts newest first: it returns 1 when the first file is older.
     */
    public class FileModifiedComparator implements Comparator {			

	    @Override
	    public int compare(Object lhs, Object rhs) {			
	        return compareByModified((File)lhs, (File)rhs);
	    }

	    public int compareByModified(File f1, File f2) {			
	        return (f1.lastModified() < f2.lastModified()) ? 1 : (f1.lastModified() == f2.lastModified() ? 0 : -1);
	    }
	}
	 /**
	  * Appends matching image paths from dirs to photosList and returns that same list, creating
	  * the folder when it is missing. Each folder is sorted on its own, so the final list holds
	  * the first folder newest first, followed by the second.
	  */
	 private ArrayList<String> collectPhotos(File dirs, ArrayList<String> photosList){
	        if (!dirs.exists()) {
	            dirs.mkdirs();
	        } 						
	        File[] files = dirs.listFiles();
	        if (files != null) {
	            Arrays.sort(files, new FileModifiedComparator());
	            for (File f : files) {
	                if (f.getPath().endsWith(".jpg") || f.getPath().endsWith(".png")
	                            || f.getPath().endsWith(".JPG") || f.getPath().endsWith(".PNG"))
	                    photosList.add(f.getPath());
	            }
	        }
	        return photosList;
	    }
	 /**
	  * Scans both folders off the main thread. On the main thread it then refills photoPaths in
	  * place (clear plus addAll keeps the same list object that ImageDetailFragment's adapter
	  * holds), rebuilds the groups and installs a new adapter.
	  */
	 private void loadPhotos() {
	        AsyncTask<Void, Void, ArrayList<String>> photoTask = new AsyncTask<Void, Void, ArrayList<String>>(){
	            @Override
	            protected void onPreExecute() {
	                super.onPreExecute();
	            }

	            @Override
	            protected ArrayList<String> doInBackground(Void... params) {
	            	ArrayList<String> photosList = new ArrayList<String>();
	                String firstPath = Environment.getExternalStorageDirectory().toString()+"/Pictures/R-Instant FHD/";
	                String secondPath = Environment.getExternalStorageDirectory().toString()+"/R-Instant FHD/R-Instant FHD/";
	                File firstDir = new File(firstPath);
	                photosList = collectPhotos(firstDir, photosList);
	                File secondDir = new File(secondPath);
	                photosList = collectPhotos(secondDir, photosList);
	                return photosList;
	            }

	            @Override
	            protected void onPostExecute(ArrayList<String> photosList) {
	            	// The fragment may have been detached or its activity may be closing by the
	            	// time the scan ends, so nothing is touched in that case.
	            	if (getActivity() == null || getActivity().isFinishing()) {
	                    return;
	                }
	            	photoPaths.clear();
	            	
	                photoPaths.addAll(photosList);
	            	groupByDate();
	            	progressBar.setVisibility(View.GONE);
	                adapter = new ImageGridAdapter(getActivity(), selectedMap, photoPaths, photoGroups,screenWidth);
	                photoGrid.setAdapter(adapter);
                    Log.d("编辑", "4444444");
	            }
	        };
	        photoTask.execute();
	    }
	 // 重新扫描本地图片并刷新列表
	 public void reloadPhotos() {
	        ArrayList<String> list = ImageScanner.listPictures();
	        photoPaths = list;
	        groupByDate();
	        adapter.updateData(list, photoGroups);
	    }
	/**
	 * Makes one DownloadItem per photo, named by the day of its modification time in the default
	 * time zone and carrying its group id in the progress field. With an empty map and
	 * groupCounter at 1, photos from days A, A and B get ids 1, 1 and 2, leaving groupCounter at
	 * 3.
	 */
	private void groupByDate(){
        photoGroups.clear();
        DownloadItem item;
        for (int i = 0; i < photoPaths.size(); i++) {
            File file = new File(photoPaths.get(i));
            long date = file.lastModified();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            item = new DownloadItem(format.format(date));
            photoGroups.add(item);
        }
        ListIterator<DownloadItem> listIterator = photoGroups.listIterator();
        while (listIterator.hasNext()) {
            DownloadItem downloadItem = listIterator.next();
            String date = downloadItem.getName();
            if (!dateToGroupId.containsKey(date)) {
                downloadItem.setProgress(groupCounter);
                dateToGroupId.put(date, groupCounter);
                groupCounter++;
            } else {
                downloadItem.setProgress(dateToGroupId.get(date));
            }
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		photoGrid = (StickyGridHeadersGridView) getActivity().findViewById(R.id.gridView_photo);
		progressBar = (ProgressBar) getActivity().findViewById(R.id.local_photo_bar);
		photoGrid.setOnItemLongClickListener(this);
		photoGrid.setOnItemClickListener(this);
		
		bottomBar = (FrameLayout) getActivity().findViewById(R.id.local_album_bottom);
		cancelBar = (RelativeLayout) getActivity().findViewById(R.id.local_album_cancel);
		selectedCountText = (TextView) getActivity().findViewById(R.id.tv_local_number_selected);
		selectAllText = (TextView) getActivity().findViewById(R.id.tv_local_select_all);
		deleteButton = (ImageButton) getActivity().findViewById(R.id.btn_local_delete);
	
		
		cancelBar.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		progressBar.setVisibility(View.VISIBLE);
		loadPhotos();
        Log.d("编辑", "333333");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        // Leaves select mode and resets the selection count, and refreshSelection redraws the grid
        // without checkmarks.
        case R.id.local_album_cancel:
            inSelectMode = false;
            bottomBar.setVisibility(View.GONE);
            adapter.setEditMode(false);
            selectedMap.clear();
            selectedCount = 0;
            refreshSelection();
            break;
        case R.id.btn_local_delete:
            // Grid positions are used directly as indices into photoPaths, in list order.
            final List<String> selectedPaths = new ArrayList<String>();
            for (int i = 0; i < photoPaths.size(); i++) {
                if (selectedMap.containsKey(i)) {
                    selectedPaths.add(photoPaths.get(i));
                }
            }

            // With nothing selected, only a toast is shown.
            if (selectedPaths.size() > 0) {
            	deleteDialog = new CustomDialog(getActivity(), R.style.MyDialogs);

                deleteDialog.setCanceledOnTouchOutside(false);
                View deleteView = deleteDialog.createView(R.layout.dialog_img_delete,-2,-2);//删除提示

                LinearLayout btnDeleteSure = (LinearLayout) deleteView.findViewById(R.id.ll_preview_del_sure);
                LinearLayout btnDeleteCancel = (LinearLayout) deleteView.findViewById(R.id.ll_preview_del_cancel);

                btnDeleteCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	deleteDialog.dismiss();
                    }
                });
            	
                btnDeleteSure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	deleteDialog.dismiss();
                        // The dialog and select mode close at once; the grid is refreshed again
                        // when the task's onPostExecute runs.
                        new DeletePhotosTask().execute(selectedPaths);
                        bottomBar.setVisibility(View.GONE);
                        inSelectMode = false;
                        adapter.setEditMode(false);
                        selectedMap.clear();
                        selectedCount = 0;
                        refreshSelection();
                    }
                });
            }
            else
            	  Toast.makeText(getActivity(), "没有选择的图片", Toast.LENGTH_LONG).show();
            break;
        case R.id.tv_local_select_all:
            // Marks every index in all three selection stores and sets the count to the total.
            if (isSelectAll) {
                selectAllText.setText(R.string.select_no);
                for (int i = 0; i < photoPaths.size(); i++) {
                    ImageGridAdapter.getSelectionStates().put(i, true);
                    photoGrid.setItemChecked(i, true);
                    selectedMap.put(i, true);
                }
                isSelectAll = false;
                selectedCount = photoPaths.size();
            }
            else {
                selectAllText.setText(R.string.select_all);
                for (int i = 0; i < photoPaths.size(); i++) {
                    if (ImageGridAdapter.getSelectionStates().get(i)) {
                        ImageGridAdapter.getSelectionStates().put(i, false);
                        photoGrid.setItemChecked(i, false);
                        selectedMap.put(i, false);
                        selectedCount--;
                        selectedMap.clear();
                    }
                }
                isSelectAll = true;
            }
            refreshSelection();
            break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Switches the window to fullscreen before the grid is inflated.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		return inflater.inflate(R.layout.local_photo, null);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        Log.d("编辑", "66666");
	}
	@Override
	public void onResume() {
		super.onResume();
		 Log.d("编辑", "555555");
		 // Regroups and redraws on return, so deletions made through the pager screen on the
		 // shared list are shown.
		 if (photoPaths!=null&&adapter!=null){
			groupByDate();
	        adapter.notifyDataSetChanged();
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (inSelectMode) {
			// The view's tag is the adapter's holder. The checkbox is toggled first, and its new
			// state decides every update below.
			ImageGridAdapter.ItemViewHolder holder = (ImageGridAdapter.ItemViewHolder) view.getTag();
			holder.checkBox.toggle();
			ImageGridAdapter.getSelectionStates().put(position, holder.checkBox.isChecked());

			if (holder.checkBox.isChecked()) {
				selectedCount++;
				photoGrid.setItemChecked(position, true);
				selectedMap.put(position, true);
				
				// Once every photo is selected, the control switches to its clear-all mode.
				if (selectedCount == photoPaths.size()) {
					isSelectAll = false;
					selectAllText.setText(R.string.select_no);
				}
            }
			else {
				selectedCount--;
				photoGrid.setItemChecked(position, false);
				selectedMap.put(position, false);
				selectedMap.remove(position);
				if (selectedCount < photoPaths.size()) {
					isSelectAll = true;
					selectAllText.setText(R.string.select_all);
				}
			}
			refreshSelection();
        } else {
            // Outside select mode, opens the pager at the tapped index under the "position" key,
            // the same key name ImageDetailFragment reads.
            Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
			intent.putExtras(bundle);
            startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Enters select mode and toggles the pressed item just as a tap would. Returning true
		// consumes the long press, so onItemClick does not also fire.
		inSelectMode = true;
		bottomBar.setVisibility(View.VISIBLE);
		adapter.setEditMode(true);
		ImageGridAdapter.ItemViewHolder holder = (ImageGridAdapter.ItemViewHolder) view.getTag();
		holder.checkBox.toggle();
		ImageGridAdapter.getSelectionStates().put(position, holder.checkBox.isChecked());
		if (holder.checkBox.isChecked()) {
            selectedCount++;
            photoGrid.setItemChecked(position, true);
            selectedMap.put(position, true);
			if (selectedCount == photoPaths.size()) {
				isSelectAll = false;
				selectAllText.setText(R.string.select_no);
			}
		} else {
			selectedCount--;
			photoGrid.setItemChecked(position, false);
			selectedMap.put(position, false);
			selectedMap.remove(position);
			if (selectedCount < photoPaths.size()) {
				isSelectAll = true;
				selectAllText.setText(R.string.select_all);
			}
		}
		refreshSelection();
        return true;
	}

	/**
	 * When the count is zero, it leaves select mode. It always redraws the grid and sets the count
	 * label to empty text.
	 */
	private void refreshSelection() {
        if (selectedCount == 0) {
            inSelectMode = false;
            bottomBar.setVisibility(View.GONE);
            adapter.setEditMode(false);
        }
		adapter.notifyDataSetChanged();
		selectedCountText.setText("");
	}
	/**
	 * Deletes each selected file in the background; then, on the main thread, removes the first
	 * matching entry of each from the shared list and refreshes the grid.
	 */
	class DeletePhotosTask extends AsyncTask<List<String>, Void, List<String>>{

        protected void onPreExecute() {
            super.onPreExecute();
            // A spinner that cannot be cancelled, shown until onPostExecute closes it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在删除.");
            progressDialog.show();
        }

        @Override
        protected List<String> doInBackground(List<String>... params) {
            List<String> selectedPaths = params[0];
            for (String path : selectedPaths) {
                // photoPaths, which the grid reads, is left to onPostExecute on the main thread.
                File file = new File(path);
                file.delete();
            }

            return selectedPaths;
        }

        @Override
        protected void onPostExecute(List<String> selectedPaths) {
            super.onPostExecute(selectedPaths);
            for (String path : selectedPaths) {
                photoPaths.remove(path);
            }
            // Regroups after the removals so that group ids and headers match the shortened list.
            groupByDate();
            refreshSelection();
            progressDialog.cancel();
        }
    }
}
