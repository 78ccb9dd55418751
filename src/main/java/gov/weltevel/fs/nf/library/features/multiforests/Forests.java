/*
 * A serializable model for one forest entry in a list, with an id, logo, state, name, description
 * and address. It also has a static helper that turns a state-keyed map of Forest lists into
 * StateSections. ForestsRecyclerViewAdapter reads the logo, name and description when binding
 * rows.
 */
package gov.weltevel.fs.nf.library.features.multiforests;

import gov.weltevel.fs.nf.library.features.forest.Forest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Forests implements Serializable {
    private String id;
    /**
     * Handed directly to Glide as the image source when a row is bound.
     */
    private String forestLogo;
    private String forestState;
    private String forestName;
    private String forestDescription;
    private String forestAddress;

    /**
     * Adds one section per map key, in the map's iteration order, passing each key's list as is.
     * An empty map yields an empty list.
     */
    public static ArrayList<StateSections> getForestsWithSections(Map<String, List<Forest>> unfilteredForestList) {

        ArrayList<StateSections> forestSectionList = new ArrayList<>();

        for( String state : unfilteredForestList.keySet() ) {

            StateSections stateSections = new StateSections( state , unfilteredForestList.get(state) );
            forestSectionList.add( stateSections );
        }

        return forestSectionList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getForestLogo() {
        return forestLogo;
    }

    public void setForestLogo(String forestLogo) {
        this.forestLogo = forestLogo;
    }

    public String getForestState() {
        return forestState;
    }

    public void setForestState(String forestState) {
        this.forestState = forestState;
    }

    public String getForestName() {
        return forestName;
    }

    public void setForestName(String forestName) {
        this.forestName = forestName;
    }

    public String getForestDescription() {
        return forestDescription;
    }

    public void setForestDescription(String forestDescription) {
        this.forestDescription = forestDescription;
    }

    public String getForestAddress() {
        return forestAddress;
    }

    public void setForestAddress(String forestAddress) {
        this.forestAddress = forestAddress;
    }
}
