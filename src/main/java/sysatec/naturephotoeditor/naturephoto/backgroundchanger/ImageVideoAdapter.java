/*
 * Backs a grid of videos with square cells: getView sizes each cell to the grid's column width and
 * fills it from a per-position bitmap cache. getThumbnail fills a cache slot the first time that
 * cell shows, by reading one frame from the file and centre-cropping it. The cache is sized once,
 * from the list given to the constructor.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * The video grid's adapter: one square cell per video, showing a frame of it.
 */
public class ImageVideoAdapter extends BaseAdapter {
    private final Context context;
    private final List<Uri> videos;
    // Each video's thumbnail, read the first time its cell shows, so scrolling back reads no file again.
    private final Bitmap[] thumbnails;

    public ImageVideoAdapter(Context context, List<Uri> videos) {
        this.context = context;
        this.videos = videos;
        thumbnails = new Bitmap[videos.size()];
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Uri getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast means this adapter needs a GridView parent. Cells are square at the column
        // width, so a 360 px column gives a 360x360 cell and thumbnail.
        int size = ((GridView) parent).getColumnWidth();
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // A null result leaves the slot empty, so an unreadable video is read again each time its
        // cell shows.
        if (thumbnails[position] == null) {
            thumbnails[position] = getThumbnail(getItem(position).getPath(), size);
        }
        imageView.setImageBitmap(thumbnails[position]);
        return imageView;
    }

    /**
     * A frame of the video cropped to a size x size square, or null when none can be read.
     */
    private Bitmap getThumbnail(String path, int size) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                // Scales the frame to cover size x size and crops the middle. The recycle option
                // frees the full frame, so only the square is kept.
                return ThumbnailUtils.extractThumbnail(frame, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release has its own try so that a failure there is only logged, and the frame or
            // null already chosen still reaches getView.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
