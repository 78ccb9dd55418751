package gov.weltevel.fs.nf.library.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

/**
 * Network helpers: connectivity check, URL building, download, and ordering of distance keys.
 */
public class DataManager {

    private static final String TAG = "DataManager";

    /**
     * True when the active network is connected.
     */
    public static boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) FSApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Builds scheme://host/path?query.
     *
     * @param scheme - e.g. "https"
     * @param host - e.g. "www.fs.weltevel.gov"
     * @param path - path after the host, without the leading "/"
     * @param params - query parameters, URL-encoded in the map's order; null or empty gives no
     *               query
     * @return the URL, or null when it cannot be formed
     */
    public static URL createURI(String scheme, String host, String path, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(scheme).append("://").append(host).append("/").append(path);
        if (params != null && !params.isEmpty()) {
            String sep = "?";
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(sep).append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
                sep = "&";
            }
        }
        try {
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            Log.e(TAG, "Bad URL " + sb, e);
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Downloads the body of a URL, following redirects.
     *
     * @param url - the address
     * @return the body as UTF-8 text, or null on any failure or a status other than 200
     */
    public static String download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "download failed " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The map's keys, each a distance written as a number, ordered by their numeric value from
     * nearest to farthest (the keys' string order would put "10.0" before "9.0").
     */
    public static String[] sortedDoubleKey(Map<String, ?> map) {
        String[] keys = map.keySet().toArray(new String[0]);
        Arrays.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
            }
        });
        return keys;
    }
}
