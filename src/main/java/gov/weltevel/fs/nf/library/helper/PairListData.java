package gov.weltevel.fs.nf.library.helper;

import java.util.List;

/**
 * Holds two lists as given. Nothing is copied, so changes made by the caller show through, and
 * either list may be null.
 */
public class PairListData {

    private List<Object> mfirstList;
    private List<Object> msecondList;


    /** Constructor
     *
     * @param mfirstList
     * @param msecondList
     */
    public PairListData(List<Object> mfirstList, List<Object> msecondList){
        this.mfirstList = mfirstList;
        this.msecondList = msecondList;
    }


    /** Set first list
     *
     * @param mfirstList - the first list
     */
    public void setFirstList(List<Object> mfirstList) { this.mfirstList = mfirstList; }

    /** Get first list
     *
     * @return Return first list
     */
    public List<Object> getFirstList() {
        return mfirstList;
    }


    /** Set the second list
     *
     * @param msecondList - the second list
     */
    public void setSecondList(List<Object> msecondList) { this.msecondList = msecondList; }

    /** Get Second List
     *
     * @return Return the second list
     */
    public List<Object> getSecondList() {
        return msecondList;
    }
}
