package gov.weltevel.fs.nf.library;

import com.couchbase.lite.Database;

import gov.weltevel.fs.nf.library.features.forest.Forest;

/**
 * App-wide static state: map visibility, the selected forest, the open database and its name,
 * which defaults to Config.dB.Name.
 */
public class GlobalVariables {

    public static boolean mapPublic = true;
    public static Forest forest;
    public static Database dB;
    public static String currentdBName = Config.dB.Name;
}
