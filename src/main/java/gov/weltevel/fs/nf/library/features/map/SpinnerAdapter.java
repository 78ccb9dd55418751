/*
 * Adapts a list of SpinnerItems into spinner rows. Each row shows an icon glyph, parsed from the
 * item's HTML icon string and drawn in an icon font, next to a text label. The closed spinner and
 * its dropdown share one row layout because getDropDownView delegates to getView.
 */
package gov.weltevel.fs.nf.library.features.map;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.R;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<SpinnerItems> {

    /**
     * Layout resource inflated for every row; the id handed to the superclass is separate and only
     * feeds ArrayAdapter.
     */
    private final int groupid;
    private final ArrayList<SpinnerItems> list;
    private final LayoutInflater inflater;
    private Context mContext;


    public SpinnerAdapter(Context context, int group, int id, ArrayList<SpinnerItems> SpinnerItems) {
        super(context, id, SpinnerItems);
        mContext = context;

        list = SpinnerItems;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        groupid = group;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is never reused.
        View itemView = inflater.inflate(groupid, parent, false);
        TextView textView = (TextView) itemView.findViewById(R.id.spinnericon);
        // The font is read from assets again on each call.
        Typeface fontAwesomeFont = Typeface.createFromAsset(mContext.getAssets(),"CalciteWebCoreIcons.ttf");

        String iconCodes = list.get(position).getIconhex();
        // The icon string is parsed as HTML, so an entity in it becomes the single character that
        // the icon font draws.
        Spanned forecast = Html.fromHtml(iconCodes);
        textView.setText(forecast);

        textView.setTypeface(fontAwesomeFont);

        TextView text = (TextView) itemView.findViewById(R.id.spinnertext);
        text.setText(list.get(position).getText());

        return itemView;

    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getView(position, convertView, parent);
    }


}
