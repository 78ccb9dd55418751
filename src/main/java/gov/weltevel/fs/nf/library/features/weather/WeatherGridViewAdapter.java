/*
 * Binds a list of Weather items to grid cells, showing a location image, the temperature in
 * degrees F, the description, label, update time and a condition icon. getView inflates a cell
 * only when no recycled view is offered, and it keeps the child views in a RecordHolder set as the
 * tag, so recycled cells skip the lookups. Image resource ids come from the hosting MainActivity's
 * getImageId.
 */
package gov.weltevel.fs.nf.library.features.weather;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;

import java.util.ArrayList;
import java.util.List;

public class WeatherGridViewAdapter extends ArrayAdapter<Weather> {

	Context context;
	int layoutResourceId;
	List<Weather> data = new ArrayList();
    MainActivity mMain;

	public WeatherGridViewAdapter(Context context, int layoutResourceId, List<Weather> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
        // The context must be a MainActivity; any other context makes this cast throw.
        this.mMain = (MainActivity) context;
        // data is the same list handed to the ArrayAdapter superclass, and getCount and getItem
        // read it directly.
        this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Weather getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RecordHolder();
			holder.image = (ImageView) row.findViewById(R.id.weatherImageView);
			holder.txtTemp = (TextView) row.findViewById(R.id.weatherTemp);
			holder.txtTempDesc = (TextView) row.findViewById(R.id.weatherTempDesc);
            holder.txtName = (TextView) row.findViewById(R.id.weatherName);
            holder.txtUpdateDate = (TextView) row.findViewById(R.id.weatherUpdateDate);
            holder.weatherIcon = (ImageView) row.findViewById(R.id.weatherIcon);

			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

        // Each cell is stretched to at least the parent's current measured height.
        row.setMinimumHeight(parent.getMeasuredHeight());

		Weather shareditem = data.get(position);

        // The location image is looked up by the lowercased wid.
        int imageid = mMain.getImageId(shareditem.wid.toLowerCase());

        String iconFileName = shareditem.icon;
        // The icon's file extension is dropped before the lookup, so "Sct.png" becomes "sct"; only
        // the text before the first dot is kept.
        if(iconFileName.contains(".")) {
            String[] iconFileNameSplits = iconFileName.toLowerCase().split("\\.");
            iconFileName = iconFileNameSplits[0];
        }
        int iconid = mMain.getImageId(iconFileName.toLowerCase());

        holder.image.setImageResource(imageid);
		holder.txtTemp.setText(shareditem.temp + "\u00B0 F");
		holder.txtTempDesc.setText(shareditem.tempdesc);
        holder.txtName.setText(shareditem.label);
        holder.txtUpdateDate.setText(shareditem.lastupdatedtime);

        // When no positive resource id is found, the icon view is cleared, so a reused row does
        // not keep the image it showed before.
        if(iconid > 0)
        {
            holder.weatherIcon.setImageResource(iconid);
        }
        else
        {
            holder.weatherIcon.setImageDrawable(null);
        }

		return row;

	}

	/**
	 * Caches the child views of one inflated cell so getView can rebind them without calling
	 * findViewById again.
	 */
	static class RecordHolder {
		ImageView image;
        ImageView weatherIcon;
		TextView txtName;
		TextView txtTemp;
        TextView txtTempDesc;
        TextView txtUpdateDate;
	}
}
