/*
 * Backs a photo grid with sticky section headers: one cell per file path, and a header per
 * position taken from a parallel list of DownloadItem sections. Each cell shows a Glide thumbnail,
 * a video badge for .mov paths and a check box that is visible only in edit mode. The check box
 * state comes from the checkedStates map passed in by the caller, after a first value read from a
 * static selection map that each constructor rebuilds. updateData swaps both lists and setEditMode
 * flips the check box visibility, and each then calls notifyDataSetChanged so the grid binds its
 * rows again.
 */
package com.rentavo.moment.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rentavo.moment.R;
import com.rentavo.moment.camera.download.DownloadItem;
import com.rentavo.moment.camera.download.PhotoGridAdapter;
import com.rentavo.moment.stickygridheaders.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")

/**
 * 需要sticky view headers
 */
public class ImageGridAdapter extends BaseAdapter implements StickyHeaderAdapter {
    private Context context;
    private List<String> paths;
    private List<DownloadItem> sections;
    /**
     * Position-to-checked map; the constructor replaces this default with the caller's own map
     * object, so changes made by either side are seen by the other.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
    private int columnWidth;
    /**
     * A single holder field reassigned on every getView call, so it only refers to the row bound
     * most recently.
     */
    private ItemViewHolder holder = null;
    /**
     * Static, so every adapter instance shares one map and each new adapter replaces it.
     */
    private static HashMap<Integer, Boolean> selectionStates;
    private boolean editMode = false;

    @SuppressLint("UseSparseArrays")
    public ImageGridAdapter(Context context,
                            Map<Integer, Boolean> checkedStates, List<String> pathList, List<DownloadItem> sectionList, int cardWidth) {
        this.context = context;
        paths = pathList;
        columnWidth = cardWidth;
        this.checkedStates = checkedStates;
        sections = sectionList;
        Log.d("更新", "dataList长度：" + pathList.size() + "   gridlist长度：" + sectionList.size());
        // 选择状态的集合
        selectionStates = new HashMap<Integer, Boolean>();
        initSelection();
    }

    /**
     * Gives other classes the shared map of the adapter built most recently.
     */
    public static HashMap<Integer, Boolean> getSelectionStates() {
        return selectionStates;
    }

    /**
     * Fills keys 0 to paths.size()-1 with false: three paths give {0:false, 1:false, 2:false}.
     * updateData adds no keys for new positions.
     */
    private void initSelection() {
        // 初始化各项选择状态都为未选择(false)
        for (int i = 0; i < paths.size(); i++) {
            getSelectionStates().put(i, false);
        }
    }

    @Override
    public long getHeaderId(int position) {
        Log.d("更新", "getHeaderId：" + position + "  gridlist.size=" + sections.size());
        // The header id is the progress value of the section item at the same position, so
        // sections needs at least as many entries as paths or get throws
        // IndexOutOfBoundsException.
        return sections.get(position).getProgress();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        PhotoGridAdapter.HeaderViewHolder holder;
        // Inflates and tags a header only when there is no recycled view; a recycled view reuses
        // its tagged holder.
        if (convertView == null) {
            holder = new PhotoGridAdapter.HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (PhotoGridAdapter.HeaderViewHolder) convertView.getTag();
        }
        // set header text to the section name
        holder.headerText.setText(sections.get(position).getName());
        return convertView;
    }

    /**
     * Replaces the list references rather than copying them; the grid rebinds through
     * notifyDataSetChanged.
     */
    public void updateData(ArrayList<String> newPaths, List<DownloadItem> newSections) {
        paths = newPaths;
        sections = newSections;
        Log.d("更新", "22222  old.s=" + newPaths.size() + "   new.s=" + newPaths.size() + "Gold.s=" + sections.size() + "   Gnew.s=" + newSections.size());
        notifyDataSetChanged();
    }

    /**
     * Rebinding makes getView show or hide every visible check box for the new mode.
     */
    public void setEditMode(boolean enabled) {
        editMode = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        return paths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater
                    .from(context).inflate(
                            R.layout.localimg_item, null);
            holder = new ItemViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.image_item);
            holder.videoIcon = (ImageView) view.findViewById(R.id.video_item);
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            // Each image is a square a fifth of the card width, by integer division: a cardWidth
            // of 1080 gives 216 px.
            params.width = (columnWidth / 5);
            params.height = (columnWidth / 5);

            holder.imageView.setLayoutParams(params);
            holder.checkBox = (CheckBox) view.findViewById(R.id.box_flag);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // The value from the static map is applied first and then overwritten, so the final state
        // comes from checkedStates; a missing key counts as unchecked.
        if (getSelectionStates().get(i) == null) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(getSelectionStates().get(i));
        }

        holder.checkBox.setChecked(checkedStates.get(i) == null ? false : checkedStates.get(i));

        String imagePath;
        if (paths != null && paths.size() > i) {
            imagePath = paths.get(i);
            // Matches the substring anywhere in the path, in all-lower or all-upper case only, so
            // ".Mov" gets no badge.
            if (imagePath.contains(".mov") || imagePath.contains(".MOV")) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
        } else {
            // Positions past the end of paths still get a load request, with this literal name in
            // place of a file path.
            imagePath = "camera_default";
        }

        // The same placeholder serves while loading, on error and for a null model; disk caching
        // is off, so each bind reads the file again.
        Glide
                .with(context)
                .load("file://" + imagePath)
                .placeholder(R.mipmap.grid_pholder)
                .error(R.mipmap.grid_pholder)
                .fallback(R.mipmap.grid_pholder)
                .centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.imageView);

        return view;
    }

    /**
     * Keeps the three child views of a recycled cell so binding skips findViewById.
     */
    public class ItemViewHolder {
        public ImageView imageView;
        public ImageView videoIcon;
        public CheckBox checkBox;
    }
}
