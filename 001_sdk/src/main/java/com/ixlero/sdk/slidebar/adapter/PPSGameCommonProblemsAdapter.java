/*
 * Shows question-and-answer rows whose answer footer is either shown or folded away by the map's
 * "isShow" value. getView reuses rows through ViewHolder and sets the title, the answer text and
 * an arrow icon that points right or down. A folded footer is hidden by measuring it at nearly the
 * screen width and pulling it up with a negative bottom margin of the same height. updateData
 * replaces the data only when the new list is not empty.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.List;
import java.util.Map;

public class PPSGameCommonProblemsAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> dataSource;
    /**
     * Screen width and density are read once in the constructor to build the footer's measure
     * width.
     */
    private int mLcdWidth = 0;
    private float mDensity = 0;

    public PPSGameCommonProblemsAdapter(Context c, List<Map<String, String>> ds) {
        context = c;
        dataSource = ds;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mLcdWidth = dm.widthPixels;
        mDensity = dm.density;
    }

    public static class ViewHolder {
        public TextView textTitle;
        public TextView textData;
        public ImageView image;
        public View footer;
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource == null ? 0 : dataSource.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder of the row bound most recently, shared across getView calls rather than kept per row.
     */
    ViewHolder vh;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, PPSResourcesUtil
                            .getLayoutId(context, "slidebar_pps_listview_item_common_problems"),
                    null);
            vh = new ViewHolder();
            vh.textTitle = (TextView) convertView
                    .findViewById(PPSResourcesUtil.getViewID(context, "item_title"));
            vh.textData = (TextView) convertView.findViewById(PPSResourcesUtil
                    .getViewID(context, "item_data"));
            vh.image = (ImageView) convertView.findViewById(PPSResourcesUtil
                    .getViewID(context, "item_image"));
            // Each new row starts with the right arrow; binding below sets the arrow for the
            // current state.
            vh.image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_common_problems_arrows_right"));
            vh.footer = convertView.findViewById(PPSResourcesUtil
                    .getViewID(context, "footer"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Map<String, String> item = dataSource.get(position);
        // An empty map leaves a reused row showing its earlier content. A non-empty map must hold
        // "title", "data" and "isShow".
        if (item.size() > 0) {
            vh.textTitle.setText(item.get("title").toString());
            vh.textData.setText(item.get("data").toString());
            vh.textData.setTag(position);
            if (item.get("isShow").toString().equals("No")) {
                // Hide the footer by pulling it up by its own measured height
                RelativeLayout footer = (RelativeLayout) convertView.findViewById(PPSResourcesUtil.getViewID(context, "footer"));
                // The exact width is the screen width minus 10 dp, for example 1080 px at density
                // 3 gives 1050 px. A height spec of 0 is UNSPECIFIED, so the footer reports its
                // full content height.
                int w = View.MeasureSpec.makeMeasureSpec((int) (mLcdWidth - 10 * mDensity), View.MeasureSpec.EXACTLY);
                footer.measure(w, 0);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer.getLayoutParams();
                // A negative margin equal to the footer's height pulls the following content over
                // it, which hides the answer without changing its visibility.
                params.bottomMargin = -footer.getMeasuredHeight();
                vh.image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_common_problems_arrows_right"));
            } else {
                ((LinearLayout.LayoutParams) vh.footer.getLayoutParams()).bottomMargin = 0;
                vh.footer.setVisibility(View.VISIBLE);
                vh.image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_common_problems_arrows_down"));
            }
        }
        return convertView;
    }

    /**
     * The adapter does not notify its list here; the caller must call notifyDataSetChanged to show
     * the new data.
     */
    public void updateData(List<Map<String, String>> ds) {
        if (ds.size() > 0) {
            dataSource = ds;
        }
    }
}
