/*
 * Adapts a list of title/image maps into list rows, picking a separate layout for the first, last,
 * middle or only row. Each getView inflates a new view and fills item_title from the "title"
 * entry, and item_image only when an "image" entry is present.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPSCornerAdapter extends BaseAdapter {
    private Context context;
    private List<HashMap<String, Object>> dataSource;

    public PPSCornerAdapter(Context c, List<HashMap<String, Object>> ds) {
        context = c;
        dataSource = ds;
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the map at the position; a null source yields Integer 0.
        return dataSource == null ? Integer.valueOf(0) : dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call. With three items the rows use the top, middle and
        // bottom layouts, and a single item uses the single layout.
        View view = null;
        if (dataSource.size() > 1) {
            if (position == 0) {
                view = View.inflate(context, PPSResourcesUtil
                        .getLayoutId(context, "slidebar_pps_listview_item_top"),
                        null);
            } else if (position == dataSource.size() - 1) {
                view = View.inflate(context, PPSResourcesUtil
                        .getLayoutId(context, "slidebar_pps_listview_item_bottom"),
                        null);
            } else {
                view = View.inflate(context, PPSResourcesUtil
                        .getLayoutId(context, "slidebar_pps_listview_item_middle"),
                        null);
            }
        } else {
            view = View.inflate(context, PPSResourcesUtil
                            .getLayoutId(context, "slidebar_pps_listview_item_single"),
                    null);
        }

        TextView title = (TextView) view
                .findViewById(PPSResourcesUtil.getViewID(context, "item_title"));
        ImageView image = (ImageView) view
                .findViewById(PPSResourcesUtil.getViewID(context, "item_image"));
        Map<String, Object> item = dataSource.get(position);
        // Each item must have a "title" entry, because a missing one throws here.
        title.setText(item.get("title").toString());
        if (item.containsKey("image")) {
            // The "image" value is parsed as an integer drawable resource ID.
            image.setImageResource(Integer.parseInt(item.get("image").toString()));
        }
        return view;
    }

}
