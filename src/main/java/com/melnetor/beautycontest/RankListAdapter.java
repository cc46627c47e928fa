/*
 * Binds a list of DetailWorkInfo entries to fixed-size RecyclerView cards, each showing the work's
 * image, its like count and its rank. onCreateViewHolder inflates and sizes each card, and
 * onBindViewHolder fills it in. In onBindViewHolder the list position doubles as the rank: the
 * first three positions get their own drawable, and every later one shares the last drawable plus
 * an ordinal text label. Image taps go to an optional listener set through setItemClickListener.
 */
package com.melnetor.beautycontest;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetor.beautycontest.model.infos.DetailWorkInfo;
import com.melnetor.util.AppInitHelper;
import com.melnetor.util.DensityHelper;
import com.solmevia.photo.R;
import com.ufotosoft.common.utils.image.ImageUrlHelper;

import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter
{
	private Context context = null;
	private List<DetailWorkInfo> items = null;

	/**
	 * Positions 0 to 2 index this array directly, and every later position uses the last entry, so
	 * the shared drawable must stay at the end.
	 */
	private int[] rankIcons = { R.drawable.ic_rank_1st,
			R.drawable.ic_rank_2nd, R.drawable.ic_rank_3rd,
			R.drawable.ic_rank_others };

	/**
	 * Stays null until setItemClickListener is called; image taps are ignored while it is null.
	 */
	private OnRankItemClickListener itemClickListener = null;

	public RankListAdapter(Context context, List<DetailWorkInfo> items)
	{
		this.context = context;
		this.items = items;
	}

	public static class RankViewHolder extends RecyclerView.ViewHolder
	{
		// 作品和点赞
		ImageView contentImage = null; // 作品
		ImageView topThreeIcon = null; // 前三的奖杯
		ImageView afterThreeIcon = null; // 3以后的rank
		TextView likesText = null; // 点赞数
		TextView rankText = null; // afterThreeIcon的文本

		public RankViewHolder(View item, ImageView img, TextView likesView,
				TextView rankText, ImageView imgTopThreeIcon,
				ImageView imgAfterThreeIcon)
		{
			super(item);
			contentImage = img;
			likesText = likesView;
			this.rankText = rankText;
			topThreeIcon = imgTopThreeIcon;
			afterThreeIcon = imgAfterThreeIcon;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
	{
		// The cast holds because onCreateViewHolder only ever creates RankViewHolder.
		RankViewHolder holder = (RankViewHolder) viewHolder;
		if (holder.contentImage != null)
		{
			final DetailWorkInfo info = items.get(position);
			// 使用glide缓存
			String imgUrl = ImageUrlHelper.getImageUrl(info.getImgUrl(), context);
			Glide.with(context).load(imgUrl)
					.placeholder(R.drawable.ic_browse_default_34)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.contentImage);
			// A new listener replaces the old one on every bind, so a recycled view reports its
			// current position; the first argument is always 0.
			holder.contentImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (itemClickListener != null)
					{
						itemClickListener.onItemClick(0,
								position);
					}
				}
			});
			holder.likesText.setText(AppInitHelper.formatCount(info
					.getLikesCount()));
			// Position 1 picks rankIcons[1]; position 7 falls past the top three and picks
			// rankIcons[3].
			int rank = (position < 3) ? position : rankIcons.length - 1;
			int resourceId = rankIcons[rank];
			if (position < 3)
			{
				holder.topThreeIcon.setImageResource(resourceId);
				holder.topThreeIcon.setVisibility(View.VISIBLE);
				holder.afterThreeIcon.setVisibility(View.GONE);
				holder.rankText.setVisibility(View.GONE);
			} 
			else
			{
				holder.afterThreeIcon.setImageResource(resourceId);
				holder.topThreeIcon.setVisibility(View.GONE);
				holder.afterThreeIcon.setVisibility(View.VISIBLE);
				holder.rankText.setVisibility(View.VISIBLE);
				// Ranks are 1-based, so position 3 shows "4th"; 21 to 23 end in "st", "nd", "rd", 11 to 13 in "th".
				int place = position + 1;
				// For place 112, 112 % 100 / 10 is 1, so last is 0 and the label reads "112th";
				// for place 42 the tens digit is 4 and 42 % 10 is 2, giving "42nd".
				int last = (place % 100 / 10 == 1 || place % 10 > 3) ? 0 : place % 10;
				holder.rankText.setText(String.valueOf(place) + new String[] { "th", "st", "nd", "rd" }[last]);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
	{
		// Inflating without a parent drops the root's XML layout parameters, so applyItemSize sets
		// explicit ones before the holder is returned.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.layout_ranklist_small_item, null);
		ImageView contentImage = (ImageView) itemView.findViewById(R.id.iv_content);
		TextView likesText = (TextView) itemView.findViewById(R.id.tv_likes);
		// 显示3th以后的rank
		TextView rankText = (TextView) itemView.findViewById(R.id.tv_rank);
		ImageView imgTopThreeIcon = (ImageView) itemView
				.findViewById(R.id.iv_rank_topthree);
		ImageView imgAfterThreeIcon = (ImageView) itemView
				.findViewById(R.id.iv_rank_afterthree);
		RecyclerView.ViewHolder holder = new RankViewHolder(itemView, contentImage, likesText,
				rankText, imgTopThreeIcon, imgAfterThreeIcon);
		applyItemSize(context, itemView);
		return holder;
	}

	@Override
	public int getItemCount()
	{
		// A null list reports zero items instead of throwing.
		return items != null ? items.size() : 0;
	}

	public void setItemClickListener(OnRankItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Uses the same formula as applyItemSize, so the two must change together.
	 */
	public Point getItemSize()
	{
		// 16dp times 5, halved with integer division, is 40dp; at density 1 on a 360px screen the
		// width is (360 - 40) / 2 + 12 = 172px and the height is 172 / 0.75, truncated to 229px.
		int totalPadding = DensityHelper.dpToPx(context, 16) * 5 / 2;
		int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - totalPadding) / 2
				+ DensityHelper.dpToPx(context, 12);
		return new Point(itemWidth, (int) (itemWidth / 0.75f));
	}

	public void applyItemSize(Context context, View view)
	{
		int totalPadding = DensityHelper.dpToPx(context, 16) * 5 / 2;
		int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - totalPadding) / 2
				+ DensityHelper.dpToPx(context, 12);
		// RecyclerView.LayoutParams fit the view's role as a RecyclerView child; dividing the
		// width by 0.75 makes the card 4:3 portrait.
		view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, (int) (itemWidth / 0.75f)));
	}
}
