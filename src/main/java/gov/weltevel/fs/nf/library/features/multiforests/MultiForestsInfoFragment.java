/*
 * Dialog fragment that shows one forest from a list handed over in its arguments. onCreateView
 * inflates the layout, looks up the three text views, reads the list and the selected index from
 * the argument bundle, and then displayMetaInfo copies that entry's name, description and address
 * into the views. newInstance sets no arguments, so a caller must attach a bundle holding
 * "forestsList" and "position" before the fragment is shown; otherwise getArguments returns null
 * and onCreateView fails.
 */
package gov.weltevel.fs.nf.library.features.multiforests;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.R;

import java.util.ArrayList;

public class MultiForestsInfoFragment extends DialogFragment {
    private ArrayList<Forests> forestsList;
    private TextView forestName, forestDescription, forestAddress;
    private String TAG = MultiForestsInfoFragment.class
            .getSimpleName();
    private int selectedPosition = 0; // currently selected list position

    private LinearLayout bottomNavForestsList;
    private ImageButton imageButtonAgencyPage, imageButtonUSDAPage;

    public MultiForestsInfoFragment() {
    }

    public static MultiForestsInfoFragment newInstance() {
        MultiForestsInfoFragment fragment = new MultiForestsInfoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multiforests_info, container, true);

        forestName = (TextView) v.findViewById(R.id.forestInfoNameID);
        forestDescription = (TextView) v.findViewById(R.id.forestInfoDescriptionID);
        forestAddress = (TextView) v.findViewById(R.id.forestInfoAddressID);

        // The unchecked cast trusts that the "forestsList" argument was stored as a serializable
        // ArrayList of Forests.
        forestsList = (ArrayList<Forests>) getArguments().getSerializable("forestsList");
        // getInt yields 0 when "position" is absent, so a missing index shows the first entry.
        selectedPosition = getArguments().getInt("position");

        Log.e(TAG, "position: " + selectedPosition);
        Log.e(TAG, "forestsList size: " + forestsList.size());

        // Must run after the views and the list are assigned above, since displayMetaInfo reads
        // both.
        setCurrentItem(selectedPosition);

        return v;
    }

    private void setCurrentItem(int position) {
        displayMetaInfo(selectedPosition);
    }

    private void displayMetaInfo(int position) {
        // The position must be a valid index into forestsList, otherwise get throws
        // IndexOutOfBoundsException.
        Forests forests = forestsList.get(position);
        forestName.setText(forests.getForestName());
        forestDescription.setText(forests.getForestDescription());
        forestAddress.setText(forests.getForestAddress());
    }
}
