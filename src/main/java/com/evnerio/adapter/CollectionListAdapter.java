/*
 * Binds a list of CompanyInfo entries into rows of the take_out_item layout, showing name,
 * per-person spend, type, a distance label, a star rating and a logo that BitmapUtils loads
 * asynchronously. The adapter holds the caller's list by reference, and updateListView swaps in a
 * new one and triggers a redraw. getView recycles rows by keeping a ViewHolder in each row's tag,
 * so the child views are looked up once per inflated row.
 */
package com.evnerio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.modle.CompanyInfo;
import com.example.qhfnayc.R;
import com.example.view.widget.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.text.DecimalFormat;
import java.util.List;

public class CollectionListAdapter extends BaseAdapter {
	private Context context;
	private List<CompanyInfo> list;
	/**
	 * Created once from the context in the constructor and reused for every row's logo load.
	 */
	private BitmapUtils bitmapUtils;

	public CollectionListAdapter(Context context, List<CompanyInfo> list) {
		super();
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * A null list is ignored: the old list stays and no redraw happens. Otherwise the given list
	 * is kept by reference, so later edits to it appear only after another notify.
	 */
	public void updateListView(List<CompanyInfo> mList) {
		if (mList != null) {
			list = mList;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so ids do not follow an item when the list is replaced.
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final ViewHolder holder;
		// A null view means a fresh row: inflate it and cache its children in a holder. A recycled
		// row brings its holder back through the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.take_out_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_consumption = (TextView) view.findViewById(R.id.tv_consumption);
			holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			holder.rb_star = (RatingBar) view.findViewById(R.id.rb_star);
			holder.logo = (RoundImageView) view.findViewById(R.id.rimg_logo);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tv_name.setText(list.get(position).getName());
		holder.tv_consumption.setText(list.get(position).getRenjunxiaofei());
		holder.tv_type.setText(list.get(position).getCompany_type());
		// The pattern keeps at least one integer digit and exactly two decimals, for example 2.5
		// becomes "2.50" and 0.5 becomes "0.50".
		DecimalFormat df = new DecimalFormat("######0.00");
		String juli = df.format(Double.parseDouble(list.get(position)
				.getJuli()));
		// The distance string is parsed as a double. Below 1 gives a fixed label, 1 to 10
		// inclusive gives the two-decimal value plus "KM" (for example "2.5" gives "2.50KM"), and
		// above 10 gives the other fixed label. Text that does not parse throws
		// NumberFormatException out of getView.
		if (Double.parseDouble(list.get(position).getJuli()) < 1) {
			holder.tv_distance.setText("小于1KM");
		} else if (Double.parseDouble(list.get(position).getJuli()) >= 1
				&& Double.parseDouble(list.get(position).getJuli()) <= 10) {
			holder.tv_distance.setText(juli + "KM");
		} else if (Double.parseDouble(list.get(position).getJuli()) > 10) {
			holder.tv_distance.setText("大于10KM");
		}
		System.out.println(list.get(position).getLevel());
		// The level string is parsed straight to a float and used as the number of stars.
		holder.rb_star.setRating(Float.parseFloat(list.get(position).getLevel()));
		holder.logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The load runs asynchronously. If it fails, the callback puts the bg_detail drawable into
		// the row's logo view.
		bitmapUtils.display(holder.logo, list.get(position).getLogo(),
				new DefaultBitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadFailed(ImageView container,
											 String uri, Drawable drawable) {
						super.onLoadFailed(container, uri, drawable);
						System.out.println("failed");
						holder.logo.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_detail));
					}
				});
		return view;
	}

	public class ViewHolder {
		TextView tv_name, tv_consumption, tv_type, tv_distance;
		RoundImageView logo;
        RatingBar rb_star;
	}

}
