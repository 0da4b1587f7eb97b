/*
 * Binds push news messages to collapsible list rows in the slide bar. getView inflates or reuses a
 * row through NewsViewHolder and fills in its text. It then picks the arrow, read icon and footer
 * layout from the item's read flag and its open state, and writes the read flag to SlidebarDB when
 * an unread item is shown open. It also makes the content text open the item's URL in
 * PPSGameSlidebarCommonActivity, and sets up the footer button from the item's status and whether
 * the game's package is installed.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import java.util.List;

public class SliderbarNewsAdapter extends BaseAdapter {
	private Context context;
	private List<SlidebarGamePushSingleM> dataSource = null;
	/**
	 * Holds the row most recently bound; it is reassigned on every getView call, so it only has
	 * meaning inside that call.
	 */
	NewsViewHolder vh;
	/**
	 * Screen width in pixels and density, read once in the constructor and used only to measure
	 * the footer of read, closed rows.
	 */
	private int mLcdWidth = 0;
	private float mDensity = 0;
	/**
	 * Used to store the read flag when an unread message is first shown open.
	 */
	private SlidebarDB db;

	public SliderbarNewsAdapter(Context context,
			List<SlidebarGamePushSingleM> data, SlidebarDB db) {
		this.context = context;
		this.dataSource = data;
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		this.mLcdWidth = dm.widthPixels;
		this.mDensity = dm.density;
		this.db = db;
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
		// The position itself serves as the id, so ids are not stable if the list order changes.
		return position;
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public static class NewsViewHolder {
		public TextView textTitle;
		public TextView textData;
		public TextView textTime;
		public ImageView image;
		public ImageView readIcon;
		public Button launchGame;
		public View footer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null convertView means there is no row to recycle, so the layout is inflated by name,
		// each child is looked up and the holder is stored as the tag; otherwise the holder from
		// that earlier inflation is reused.
		if (convertView == null) {
			convertView = View.inflate(context,
					PPSResourcesUtil.getLayoutId(context,
							"slidebar_item_news"), null);
			vh = new NewsViewHolder();
			vh.textTitle = (TextView) convertView.findViewById(PPSResourcesUtil
					.getViewID(context, "news_item_title"));
			vh.textData = (TextView) convertView.findViewById(PPSResourcesUtil
					.getViewID(context, "news_item_data"));
			vh.textTime = (TextView) convertView.findViewById(PPSResourcesUtil
					.getViewID(context, "news_item_time"));
			vh.image = (ImageView) convertView.findViewById(PPSResourcesUtil
					.getViewID(context, "news_item_image"));
			vh.readIcon = (ImageView) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"slidebar_item_news_read_icon"));
			vh.image.setImageResource(PPSResourcesUtil
					.getDrawableId(context,
							"slidebar_common_problems_arrows_right"));
			vh.footer = convertView.findViewById(PPSResourcesUtil
					.getViewID(context, "news_footer"));
			vh.launchGame = (Button) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"news_item_launch_game"));

			convertView.setTag(vh);
		} else {
			vh = (NewsViewHolder) convertView.getTag();
		}

		final SlidebarGamePushSingleM item = dataSource.get(position);
		if(dataSource.size() > 0){
			vh.textTitle.setText(item.getTITLE());
			vh.textData.setText(item.getCONTENT());
			vh.textData.setTag(position);
			vh.textTime.setText(item.getPUBLISH_TIME());
			
			// Four display cases follow: unread or read, each either open (down arrow, footer
			// visible with zero bottom margin) or closed (right arrow, footer pulled up by a
			// negative bottom margin equal to its height).
			if (item.getIsRead() == 0) {//未读
				if (item.isNeedOpen()) {//为展开状态
					vh.readIcon.setImageResource(PPSResourcesUtil
							.getDrawableId(context, "sliderbar_read"));
					// Showing an unread message open is what marks it read in the database; the
					// icon is switched in the same pass.
					db.setMessageIsRead(item.getMESSAGE_ID(), item.getGAME_ID());
					vh.image.setImageResource(PPSResourcesUtil
							.getDrawableId(context,
									"slidebar_common_problems_arrows_down"));
					vh.footer.setVisibility(View.VISIBLE);
					((LinearLayout.LayoutParams) vh.footer.getLayoutParams()).bottomMargin = 0;
				} else {// 折叠状态
					vh.readIcon.setImageResource(PPSResourcesUtil
							.getDrawableId(context, "sliderbar_no_read"));
					vh.image.setImageResource(PPSResourcesUtil
							.getDrawableId(context,
									"slidebar_common_problems_arrows_right"));
					// The negative margin uses the footer's height from its last layout, which is
					// zero for a view that has not been laid out yet.
					vh.footer.setVisibility(View.GONE);
					((LinearLayout.LayoutParams) vh.footer.getLayoutParams()).bottomMargin = -vh.footer.getHeight();
				}
			} else {//已读
				if (item.isNeedOpen()) {
					vh.image.setImageResource(PPSResourcesUtil
							.getDrawableId(context,
									"slidebar_common_problems_arrows_down"));
					vh.footer.setVisibility(View.VISIBLE);
					((LinearLayout.LayoutParams) vh.footer.getLayoutParams()).bottomMargin = 0;
				} else {
					vh.image.setImageResource(PPSResourcesUtil
							.getDrawableId(context,
									"slidebar_common_problems_arrows_right"));
					RelativeLayout footer = (RelativeLayout) convertView
							.findViewById(PPSResourcesUtil.getViewID(context,
									"news_footer"));
					// The footer is measured here rather than read from getHeight. Its width is
					// the screen width minus 10dp, so 1080 px at density 3.0 gives 1080 - 30 =
					// 1050 px in EXACTLY mode; a height spec of 0 is UNSPECIFIED, so
					// getMeasuredHeight gives the footer's natural height for the negative margin.
					int width = (int) (this.mLcdWidth - 10.0f * this.mDensity);
					int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
							View.MeasureSpec.EXACTLY);
					footer.measure(widthSpec, 0);
					ViewGroup.LayoutParams lp = footer.getLayoutParams();
					((LinearLayout.LayoutParams) lp).bottomMargin = -(footer
							.getMeasuredHeight());
				}

				// Read rows show the read icon whether they are open or closed.
				vh.readIcon.setImageResource(PPSResourcesUtil
						.getDrawableId(context, "sliderbar_read"));
			}

			// The listener is set on every bind, so a recycled row acts on its current item,
			// captured as a final local; it does nothing when the item has no click URL.
			vh.textData.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item != null
							&& !StringUtil.isEmpty(item.getCLICK_URL())) {
						PostDataUtil.post(context, "position", PostDataUtil.news_item_openurl_game);
						Intent intent = new Intent(context,
								PPSGameSlidebarCommonActivity.class);
						intent.putExtra("url", item.getCLICK_URL());
						intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.CommonWebviewFragment_mark);
						// The cast to Activity for the transition requires context to be an
						// Activity; any other Context throws ClassCastException.
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								PPSResourcesUtil
										.getAnimId(
												context,
												"sliderbar_ppsgame_activity_open_enter"),
								PPSResourcesUtil
										.getAnimId(
												context,
												"sliderbar_ppsgame_activity_close_exit"));
					}
				}
			});

			// Button rules by status: "1" shows launch only when the package named by GAME_FLAG is
			// installed, and otherwise drops to the final else and is hidden; "2" always shows the
			// button, as launch or download; "3" shows a see-more button that opens CLICK_URL; any
			// other status hides it.
			if (item.getSTATUS().equals("1")
					&& Utils.isAppInstalled(context, item.getGAME_FLAG())) {
				vh.launchGame.setVisibility(View.VISIBLE);
				vh.launchGame.setText(PPSResourcesUtil.getStringId(context,
						"slidebar_news_launch_game"));
				vh.launchGame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.launchApp(context, item.getGAME_FLAG());
						PostDataUtil.post(context, "position", PostDataUtil.news_item_launch_game);
					}
				});
			} else if (item.getSTATUS().equals("2")) {
				vh.launchGame.setVisibility(View.VISIBLE);
				if (Utils.isAppInstalled(context, item.getGAME_FLAG())) {
					vh.launchGame.setText(PPSResourcesUtil.getStringId(context,
							"slidebar_news_launch_game"));
					vh.launchGame.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.launchApp(context, item.getGAME_FLAG());
							PostDataUtil.post(context, "position", PostDataUtil.news_item_launch_game);
						}
					});
				} else {
					vh.launchGame.setText(PPSResourcesUtil.getStringId(context,
							"slidebar_news_download_game"));
					vh.launchGame.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.startDownload(context, item.getGAME_DOWNLOAD());
							PostDataUtil.post(context, "position", PostDataUtil.news_item_download_game);
						}
					});
				}
			} else if (item.getSTATUS().equals("3")) {
				try {
					vh.launchGame
							.setText(PPSResourcesUtil.getStringByName(context,
									"slidebar_newitem_seemore"));
					vh.launchGame.setVisibility(View.VISIBLE);
					vh.launchGame.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PostDataUtil.post(context, "position", PostDataUtil.news_item_openurl_game);
							Intent intent = new Intent(context,
									PPSGameSlidebarCommonActivity.class);
							intent.putExtra("url", item.getCLICK_URL());
							intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.CommonWebviewFragment_mark);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(
									PPSResourcesUtil
											.getAnimId(
													context,
													"sliderbar_ppsgame_activity_open_enter"),
									PPSResourcesUtil
											.getAnimId(
													context,
													"sliderbar_ppsgame_activity_close_exit"));
						}
					});
				} catch (Exception e) {

				}

			} else {
				// Hiding is needed because a recycled row may still show the button from its
				// previous item.
				vh.launchGame.setVisibility(View.GONE);
			}
		}
		

		return convertView;
	}
	
	/**
	 * An empty list is ignored and the current data kept; notifyDataSetChanged is not called here.
	 */
	public void updateData(List<SlidebarGamePushSingleM> data){
		if(data.size() > 0){
			this.dataSource = data;
		}
	}
}
