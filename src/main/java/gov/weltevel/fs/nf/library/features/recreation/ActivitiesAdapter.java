/*
 * Supplies list rows built from Couchbase Lite documents. Each row shows a name, an icon glyph and
 * a trailing arrow glyph. getView reuses rows through a ViewHolderItem kept in the row's tag, then
 * binds the document at that position. When the name key is "NAME", the icon is looked up in
 * FontFSI.FontFSIIcons from a dashed slug of the document's NAME. Otherwise the row shows SITENAME
 * with a fixed icon drawn in fontawesome-webfont.ttf. The typeface and icon code are fields shared
 * by all rows, so each bind starts from what the previous bind left in them.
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

public class ActivitiesAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Document> mData = new ArrayList<Document>();
    private Context mContext;
    private String mName;
    private Typeface fafont;
    /**
     * Icon entity for the row being bound. In the NAME branch a row whose NAME is null leaves it
     * unchanged, so that row shows the icon of the last row bound.
     */
    private String iconhex = "&#xf206";


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public ActivitiesAdapter(Context context, String name, List<Document> data) {
        super();
        mContext = context;
        mName = name;
        // Starts as FontFSI.ttf. The SITENAME branch of getView replaces it with
        // fontawesome-webfont.ttf and nothing sets it back, so every later row keeps that font.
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
        // The position doubles as the id, so an id names the same document only while mData keeps
        // its order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With one type, the type == 1 checks in getView always pass, and any recycled convertView
        // is a nav_cell row.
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

        ViewHolderItem holder = null;
        if (convertView == null) {
            if (type == 1) {
                holder = new ViewHolderItem();
                // Inflated without a parent, so the layout_* attributes on nav_cell's root are
                // ignored and the ListView supplies its own layout params.
                convertView = mInflater.inflate(R.layout.nav_cell, null);

                holder.name = convertView.findViewById(R.id.name);
                holder.code = convertView.findViewById(R.id.code);
                holder.arrow = convertView.findViewById(R.id.arrow);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }

        if (type == 1) {
            Document myenv = (Document) getItem(position);

            // The match ignores case, so "name" and "NAME" both pick the activity branch. Any
            // other key, such as "SITENAME", picks the site branch.
            if (mName.toUpperCase().equals("NAME")) {
                // NAME = Activity
                holder.name.setText((String) myenv.getProperty("NAME"));                             // <TextView> name


                // get Font Icon code and apply to <TextView> code
                Object objcode = myenv.getProperty("NAME");
                if (objcode != null) {
                    String actname = (String) objcode;
                    // For example, "Boating & Fishing" becomes "fsi-boating & fishing", then
                    // "fsi-boating-&-fishing", then "fsi-boating-fishing". "-&-" and "/" must be
                    // replaced before the "--" passes. The two "--" passes collapse runs of up to
                    // four dashes into one.
                    actname = "fsi-" + actname.toLowerCase();
                    actname = actname.replace(" ", "-").replace("/", "-").replace("-&-", "-").replace("--", "-").replace("--", "-");
                    // Returns null when the font has no glyph for the name. The row then gets the
                    // default icon.
                    String codehex = FontFSI.FontFSIIcons.get(actname);
                    iconhex = codehex != null ? codehex : "&#xf206";
                }
            } else {
                // SITENAME = Sites Activity same as Site
                holder.name.setText((String) myenv.getProperty("SITENAME"));                         // <TextView> name
                fafont = Typeface.createFromAsset(mContext.getAssets(), "fontawesome-webfont.ttf");
                // Site rows always get this fixed icon, whatever the document holds.
                iconhex = "&#xf1bb";
            }

            holder.code.setText(Html.fromHtml(iconhex));                                          // <TextView> Font Icon
            holder.code.setTypeface(fafont);

            holder.arrow.setText(Html.fromHtml("&#xf054"));                                       // <TextView> Arrow >
            // A new Typeface is created from the asset on every bind, including for recycled rows.
            Typeface faarrow = Typeface.createFromAsset(mContext.getAssets(), "fontawesome-webfont.ttf");
            holder.arrow.setTypeface(faarrow);

        }

        return convertView;
    }

    /**
     * Holds the three views of a nav_cell row so recycled rows skip findViewById. SitesAdapter
     * uses this class for its rows as well.
     */
    static class ViewHolderItem {
        TextView name;
        TextView code;
        TextView arrow;
    }

}
