package com.telrilin.etasbih;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The drawer's rows: icon tinted to the theme's colorIcon, title and subtitle (the counts). The
 * theme and dark mode come from the activity's theme.
 */
public class MenuListAdapter extends BaseAdapter {
	private eTasbih mContext;
	private ArrayList<String> mTitle;
	private ArrayList<String> mSubtitle;
	private ArrayList<Integer> mIcon;

	public MenuListAdapter(eTasbih context, ArrayList<String> title, ArrayList<String> subtitle, ArrayList<Integer> icon, String theme, boolean darkMode)
	{
		mContext = context;
		mTitle = title;
		mSubtitle = subtitle;
		mIcon = icon;
	}

	@Override
	public int getCount() {
		return mTitle.size();
	}

	@Override
	public Object getItem(int position) {
		return mTitle.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, parent, false);

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		imgIcon.setImageResource(mIcon.get(position));
		imgIcon.setColorFilter(mContext.getColor(mContext, R.attr.colorIcon), PorterDuff.Mode.SRC_IN);
		((TextView) convertView.findViewById(R.id.title)).setText(mTitle.get(position));
		((TextView) convertView.findViewById(R.id.subtitle)).setText(mSubtitle.get(position));

		return convertView;
	}

	public void setItemNotify(int index, String text)
	{
		mSubtitle.set(index, text);
		notifyDataSetChanged();
	}

	// the icons take the tint of the activity's new theme when the rows are drawn again
	public void setNewTheme(String theme)
	{
		notifyDataSetChanged();
	}
}
