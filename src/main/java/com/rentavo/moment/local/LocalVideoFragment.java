/*
 * Scans two fixed folders for .mov videos in a background AsyncTask. It then fills the shared
 * static path list and a parallel list of day headers, and shows both in a sticky-header grid.
 * Paths, headers and grid positions line up index for index, so a tapped position can be passed on
 * as an index into videoPaths. Scan results are dropped if the activity is gone or finishing.
 */
package com.rentavo.moment.local;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.rentavo.moment.R;
import com.rentavo.moment.camera.download.DownloadItem;
import com.rentavo.moment.stickygridheaders.StickyGridHeadersGridView;
import com.rentavo.moment.util.ImageScanner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of local videos with day headers, the video tab of MediaActivity. Scans the same two
 * folders as the photo tab for .mov/.MOV files, each folder newest first. A tap opens
 * PlayVideoActivity with the grid position, which indexes videoPaths.
 */
public class LocalVideoFragment extends Fragment implements AdapterView.OnItemClickListener {
    /** Static so that PlayVideoActivity can read the video by the index the grid sends. */
    public static List<String> videoPaths = new ArrayList<String>();
    /**
     * Parallel to videoPaths, one entry per video at the same index. Each entry's progress value
     * carries its day's header id.
     */
    private List<DownloadItem> videoGroups = new ArrayList<DownloadItem>();
    private StickyGridHeadersGridView videoGrid;
    private ProgressBar progressBar;
    /**
     * Screen width in pixels, read once and handed to the adapter.
     */
    private int screenWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        videoGrid = (StickyGridHeadersGridView) getView().findViewById(R.id.gridView_video);
        progressBar = (ProgressBar) getView().findViewById(R.id.local_video_bar);
        videoGrid.setOnItemClickListener(this);
        progressBar.setVisibility(View.VISIBLE);
        // Listing and sorting folders is storage I/O, so it runs off the UI thread. The grid is
        // filled in onPostExecute on the UI thread.
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                String root = Environment.getExternalStorageDirectory().toString();
                ArrayList<String> videos = new ArrayList<String>();
                collectVideos(new File(root + "/Pictures/R-Instant FHD/"), videos);
                collectVideos(new File(root + "/R-Instant FHD/R-Instant FHD/"), videos);
                return videos;
            }

            @Override
            protected void onPostExecute(ArrayList<String> videos) {
                // The scan can finish after the fragment is detached, when getActivity() returns
                // null, or while the activity is finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Cleared and refilled in place, so the static list object stays the same for
                // every reader.
                videoPaths.clear();
                videoPaths.addAll(videos);
                groupByDate();
                progressBar.setVisibility(View.GONE);
                videoGrid.setAdapter(new ImageGridAdapter(getActivity(), new HashMap<Integer, Boolean>(),
                        videoPaths, videoGroups, screenWidth));
            }
        }.execute();
    }

    /**
     * Appends to videos, so every video from the first folder comes before any from the second,
     * whatever their dates.
     */
    private static void collectVideos(File dir, List<String> videos) {
        if (!dir.exists()) {
            // A missing folder is created, and an empty one lists no files.
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the path isn't a readable directory, and then nothing is
        // added.
        if (files != null) {
            Arrays.sort(files, new ImageScanner.ModifiedTimeComparator());
            for (File f : files) {
                // Matches only the exact suffixes ".mov" and ".MOV", so "clip.Mov" is skipped.
                if (f.getPath().endsWith(".mov") || f.getPath().endsWith(".MOV")) {
                    videos.add(f.getPath());
                }
            }
        }
    }

    /** One header item per video, named after its day; videos of one day share a header id. */
    private void groupByDate() {
        // Ids are numbered from 1 in order of first appearance. Videos from days A, A, B, A get
        // ids 1, 1, 2, 1, so a day seen again in the second folder keeps its id.
        videoGroups.clear();
        Map<String, Integer> dayIds = new HashMap<String, Integer>();
        // Uses the default locale and time zone, so the day boundary follows the device's zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (String path : videoPaths) {
            // lastModified returns 0 for a file that has gone, which formats as the epoch's day.
            String day = format.format(new File(path).lastModified());
            if (!dayIds.containsKey(day)) {
                dayIds.put(day, dayIds.size() + 1);
            }
            DownloadItem item = new DownloadItem(day);
            item.setProgress(dayIds.get(day));
            videoGroups.add(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
