/*
 * Feeds a list of nearby sites from a map whose keys are distances in string form and whose values
 * are site documents. The constructor copies the keys once, in the order
 * DataManager.sortedDoubleKey gives, into a list. getCount and getItem read that list, and getView
 * looks each key back up in the map to fill a row with the document's NAME, the distance in miles
 * and two glyphs drawn with a font loaded from assets.
 */
package gov.weltevel.fs.nf.library.features.nearme;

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
import gov.weltevel.fs.nf.library.helper.DataManager;

import java.util.ArrayList;
import java.util.TreeMap;

public class NearmeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private Typeface fafont;
    private TreeMap<String, Document> mData = new TreeMap<String, Document>();
    private ArrayList<String> keys = new ArrayList();

    public NearmeAdapter( Context context, TreeMap<String, Document> data ) {
        this.mContext = context;

        // Get icons
        fafont = Typeface.createFromAsset(mContext.getAssets(), "fontawesome-webfont.ttf");
        mData = data;
        // A null or empty map leaves keys empty, so getCount returns 0 and no row is drawn.
        if ( mData != null && mData.size() > 0 ) {
            // NearmeActivity runs the same sortedDoubleKey on the same map to turn a tapped row
            // back into a key, so both orders must match or a tap opens a different site than the
            // row shows.
            String[] skeys = DataManager.sortedDoubleKey(mData);
            for (String key:skeys) {
                keys.add(key);
            }
        }

        mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public long getItemId( int position ) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public String getItem( int i ) {
        return keys.get(i);
    }

    static class ViewHolderItem {
        TextView name;
        TextView distance;
        TextView code;
        TextView arrow;
    }

    public View getView( int position, View convertView, ViewGroup parent ) {
        ViewHolderItem viewHolder = new ViewHolderItem();
        if ( convertView == null ) {
            convertView = mInflater.inflate( R.layout.nearme_cell, null );
            viewHolder.name = (TextView)convertView.findViewById( R.id.nearmename );
            viewHolder.distance = (TextView)convertView.findViewById( R.id.nearmedist );
            viewHolder.code = (TextView)convertView.findViewById( R.id.nearmecode );
            viewHolder.arrow = (TextView)convertView.findViewById( R.id.nearmearrow );

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder in the tag, so the four view lookups are
            // skipped.
            viewHolder = (ViewHolderItem)convertView.getTag();
        }

        String rdsi = getItem(position);
        Document doc = mData.get(rdsi);
        viewHolder.name.setText( (String)doc.getProperty("NAME") );

        // Distance rounded to two decimals
        Double distance = Double.valueOf(rdsi);
        distance = (double)Math.round(distance * 100) / 100;
        viewHolder.distance.setText( Double.toString(distance) + " miles" );

        viewHolder.code.setText(Html.fromHtml("&#xf1bb"));
        viewHolder.code.setTypeface(fafont);

        viewHolder.arrow.setText(Html.fromHtml("&#xf054"));
        viewHolder.arrow.setTypeface(fafont);

        return convertView;
    }
}
