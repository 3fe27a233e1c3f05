package com.rentavo.moment.camera.download;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.icatch.wificam.a.b.d;
import com.rentavo.moment.R;
import com.rentavo.moment.camera.media.ThumbnailLoader;
import com.rentavo.moment.stickygridheaders.StickyGridHeadersGridView;
import com.rentavo.moment.stickygridheaders.StickyHeaderAdapter;

import java.util.List;

/**
 * Grid of the camera's files under day headers, five square cells per screen width. Each cell's
 * image is tagged with the file handle, so the fragments find it again when its thumbnail
 * arrives (message 10 on their handler) and mark it selected through its sibling edit_icon_light.
 * Entry i of headers is the header of file i.
 */
public class PhotoGridAdapter extends BaseAdapter implements StickyHeaderAdapter {
    /** Message the fragments' handlers take for a loaded thumbnail. */
    private static final int THUMBNAIL_LOADED = 10;

    private Context context;
    private Handler handler;
    private List<d> files;
    private int cellSize;
    private LruCache<Integer, ThumbnailLoader.LoadRequest> thumbnails;
    private List<d> selected;
    private List<DownloadItem> headers;
    private boolean needRefresh;

    public PhotoGridAdapter(Context context, Handler handler, List<d> files, int screenWidth,
                            LruCache<Integer, ThumbnailLoader.LoadRequest> thumbnails, List<d> selected,
                            List<DownloadItem> headers, StickyGridHeadersGridView gridView) {
        this.context = context;
        this.handler = handler;
        this.files = files;
        this.cellSize = screenWidth / 5;
        this.thumbnails = thumbnails;
        this.selected = selected;
        this.headers = headers;
    }

    /**
     * With true, cells are built afresh instead of reusing the grid's old views, so size,
     * selection marks and thumbnails all follow the current list.
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || needRefresh) {
            view = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, parent, false);
        }
        ImageView image = (ImageView) view.findViewById(R.id.grid_image);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = cellSize;
        params.height = cellSize;
        image.setLayoutParams(params);

        d file = files.get(position);
        int handle = file.a();
        image.setTag(handle);
        view.findViewById(R.id.edit_icon_light).setVisibility(
                selected != null && selected.contains(file) ? View.VISIBLE : View.GONE);

        ThumbnailLoader.LoadRequest cached = thumbnails == null ? null : thumbnails.get(handle);
        if (cached != null && cached.bitmap != null && !cached.bitmap.isRecycled()) {
            image.setImageBitmap(cached.bitmap);
        } else {
            image.setImageResource(R.mipmap.grid_pholder);
            ThumbnailLoader.getInstance().enqueue(handle, handler, THUMBNAIL_LOADED);
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        return headers.get(position).getProgress();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.headerText.setText(headers.get(position).getName());
        return convertView;
    }

    public static class HeaderViewHolder {
        public TextView headerText;
    }
}
