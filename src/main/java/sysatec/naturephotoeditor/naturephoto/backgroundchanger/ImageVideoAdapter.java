package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

// SKELETON (compile-only, to be replaced)
public class ImageVideoAdapter extends BaseAdapter {
    private final List<Uri> uris;
    public ImageVideoAdapter(Context context, List<Uri> uris) { this.uris = uris; }
    public int getCount() { return uris.size(); }
    public Uri getItem(int position) { return uris.get(position); }
    public long getItemId(int position) { return position; }
    public View getView(int position, View convertView, ViewGroup parent) { return new View(parent.getContext()); }
}
