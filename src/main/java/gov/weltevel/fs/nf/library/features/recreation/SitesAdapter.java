/*
 * Binds Couchbase Lite documents to nav_cell rows for the sites list and tags recycled rows with
 * ActivitiesAdapter.ViewHolderItem. With a name key of "NAME", the icon comes from
 * FontFSI.FontFSIIcons using the same dashed slug as ActivitiesAdapter, and falls back to this
 * class's default entity. With any other key, the row shows SITENAME and switches the shared
 * typeface to fontawesome-webfont.ttf, but iconhex is left unchanged. iconhex and fafont are
 * fields, so each row starts from whatever the previous bind left in them.
 */
package gov.weltevel.fs.nf.library.features.recreation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.couchbase.lite.Document;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.helper.FontFSI;

import java.util.ArrayList;
import java.util.List;

public class SitesAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Document> mData = new ArrayList<Document>();
	private Context mContext;
	private String mName;
    private Typeface fafont;
    /**
     * Default icon entity. Only the NAME branch of getView ever changes it, so site rows show this
     * value or the last activity icon set.
     */
    private String iconhex = "&#xf1bb";

	@Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public SitesAdapter(Context context, String name, List<Document> data) {
        super();
		mContext = context;
		mName = name;
		// Replaced with fontawesome-webfont.ttf on the first SITENAME row and never restored.
		fafont = Typeface.createFromAsset(mContext.getAssets(), "FontFSI.ttf");
		mData = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
		return mData.size();
    }

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
    public long getItemId(int position) {
        // The position is used as the id, so an id matches a document only while mData keeps its
        // order.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

	@SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Rows are tagged with ActivitiesAdapter's holder class, so a row from either adapter
        // holds the same three views.
        ActivitiesAdapter.ViewHolderItem holder = null;
        if (convertView == null) {
            if (type == 1) {
                holder = new ActivitiesAdapter.ViewHolderItem();
                // Inflated without a parent, so the ListView supplies layout params and the root's
                // layout_* attributes are ignored.
                convertView = mInflater.inflate(R.layout.nav_cell, null);

				holder.name = convertView.findViewById(R.id.name);
				holder.code = convertView.findViewById(R.id.code);
				holder.arrow = convertView.findViewById(R.id.arrow);
			}
			convertView.setTag(holder);
        } else {
            holder = (ActivitiesAdapter.ViewHolderItem) convertView.getTag();
        }

        if (type == 1) {
			Document myenv = (Document) getItem(position);

			// Case-insensitive check; SitesActivity passes "SITENAME", so that caller always takes
			// the else branch.
			if (mName.toUpperCase().equals("NAME")) {
				// NAME = Activity
				holder.name.setText((String) myenv.getProperty("NAME"));                             // <TextView> name


                // get Font Icon code and apply to <TextView> code
                Object objcode = myenv.getProperty("NAME");
                if (objcode != null) {
					String actname = (String) objcode;
					actname = "fsi-" + actname.toLowerCase();
					// Example: "Outdoor/Picnic Areas" becomes "fsi-outdoor/picnic areas", then
					// "fsi-outdoor-picnic-areas". The "-&-" replacement must run before the two
					// "--" passes.
					actname = actname.replace(" ", "-").replace("/", "-").replace("-&-", "-").replace("--", "-").replace("--", "-");
					String codehex = FontFSI.FontFSIIcons.get(actname);
					// A name with no glyph in the map falls back to this class's default entity.
					iconhex = codehex != null ? codehex : "&#xf1bb";
				}
			} else {
				// SITENAME = Sites Activity same as Site
				holder.name.setText((String) myenv.getProperty("SITENAME"));                         // <TextView> name
				// The icon entity is not reset here, so a site row draws the current iconhex in
				// this font.
				fafont = Typeface.createFromAsset(mContext.getAssets(), "fontawesome-webfont.ttf");
            }
    
            holder.code.setText(Html.fromHtml(iconhex));                                          // <TextView> Font Icon
            holder.code.setTypeface(fafont);

            holder.arrow.setText(Html.fromHtml("&#xf054"));                                       // <TextView> Arrow >
            // A new Typeface is created from the asset on every bind, recycled rows included.
            Typeface faarrow = Typeface.createFromAsset(mContext.getAssets(), "fontawesome-webfont.ttf");
            holder.arrow.setTypeface(faarrow);

		}

        return convertView;
    }

    static class ViewHolderItem {
        TextView name;
        TextView code;
		TextView arrow;
	}

}
