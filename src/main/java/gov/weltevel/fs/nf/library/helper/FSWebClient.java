/*
 * Routes link clicks and resource loads of a WebView inside the app. Each navigation passes
 * through processUrl, which parses the URL and fills a Nav record with a view name and a content
 * id. It then either hands the Nav to Router.displayNextView and returns false, so the WebView
 * skips the load, or returns true so the WebView loads the URL itself. Each resource request is
 * first offered to processRequest, which tries to fetch an image from the site's media path and
 * falls back to normal loading on any failure. After a page loads, the client can shrink the
 * WebView in the two recreation list screens, or close the Activity for certain HTML text given at
 * construction.
 */
package gov.weltevel.fs.nf.library.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.features.recreation.ActivitiesActivity;
import gov.weltevel.fs.nf.library.features.recreation.Recreation;
import gov.weltevel.fs.nf.library.features.recreation.SitesActivity;

import java.net.HttpURLConnection;
import java.net.URL;

public class FSWebClient extends WebViewClient {

    /**
     * HTML text given to the two-argument constructor. It is only read in onPageFinished, where
     * the empty default never matches the close-on-load check.
     */
    private String mHtmlText = "";
    /**
     * When true, onPageFinished resizes the WebView in SitesActivity and ActivitiesActivity; false
     * leaves its height alone.
     */
    private boolean mHasListView = false;
    /**
     * Must be an Activity, because onPageFinished casts it. Router also receives it for each
     * native view it opens.
     */
    private Context mContext;


    /** Constructor
     *
     */
    public FSWebClient(Context context) {
        mContext = context;
    }


    /** Constructor
     *
     * @param context
     * @param htmlText
     */
    public FSWebClient(Context context, String htmlText) {
        mContext = context;
        mHtmlText = htmlText;
    }


    /** Constructor
     *
     * @param context
     * @param hasListView
     */
    public FSWebClient(Context context, boolean hasListView) {
        mContext = context;
        mHasListView = hasListView;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        // processUrl returns true when the WebView should load the URL itself, so its result is
        // inverted into the override flag. False means Router has already taken over.
        return !processUrl(urlString);
    }


    /**
     * Newer WebView versions call this overload instead of the String one. Both end in the same
     * processUrl(String).
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return !processUrl(request);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        // The cast happens before the instance checks, so a non-Activity context throws
        // ClassCastException even when no resizing is wanted.
        Activity lActivity = (Activity) mContext;
        if (lActivity instanceof SitesActivity || lActivity instanceof ActivitiesActivity) {
            Display display = lActivity.getWindowManager().getDefaultDisplay();
            int mHeight = display.getHeight();
            float density = lActivity.getResources().getDisplayMetrics().density;

            // getContentHeight is in CSS pixels; multiplying by density gives device pixels that
            // can be compared with the screen height.
            double webViewHeight = view.getContentHeight() * density;
            double reqHeight = mHeight;

            // Together the branches pick the smaller of the content height and half the screen
            // height. Example: with screen 1920 and density 3, content 200 gives 600, which is
            // below 960, so the height is 600; content 400 gives 1200, so the height is 960.
            if (mHasListView) {
                if (webViewHeight > (reqHeight * 0.5)) {
                    reqHeight = (reqHeight * 0.5);
                } else if (webViewHeight > (reqHeight)){
                    reqHeight = reqHeight;
                } else {
                    reqHeight = webViewHeight;
                }

                // The layout params are changed in place and set again so the view requests a new
                // layout with the new height.
                ViewGroup.LayoutParams wlp = view.getLayoutParams();
                wlp.height = (int) (reqHeight);
                view.setLayoutParams(wlp);
            }
        }

        // Both substrings must appear in the text passed at construction. When they do, every
        // finished page load backs out of the Activity and finishes it.
        if (mHtmlText.contains("/wps/proxy") && mHtmlText.contains("iframe")) {
            Log.d("DEBUG", "content loaded");
            lActivity.onBackPressed();
            lActivity.finish();
        }

        super.onPageFinished(view, url);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Every request, not just images, is first tried as a media image. A null result lets the
        // default WebView loading run.
        WebResourceResponse lResponse = processRequest(request.getUrl().toString());

        if (lResponse != null) {
            return lResponse;
        }

        return super.shouldInterceptRequest(view, request);

    }


    /** Process url request.
     *
     * @param url
     * @return
     */
    protected WebResourceResponse processRequest(String url) {
        // Any exception, including too few path segments or an HTTP error status (for which
        // HttpURLConnection.getInputStream throws IOException), drops the connection and returns
        // null so the request loads normally.
        WebResourceResponse lResponse = null;
        HttpURLConnection lConn = null;
        try {
            Uri lWebUri;
            lWebUri = Uri.parse(url);
            String lImagePath = "";

            // Find image reference
            if (url.contains("images")) {
                // The segment index depends on whether "images" appears anywhere in the URL.
                // Example: path /images/Trail gives segment 1, "Trail". Without "images" the third
                // segment is used, so a two-segment path throws and is caught below.
                lImagePath = lWebUri.getPathSegments().get(1);
            } else {
                lImagePath = lWebUri.getPathSegments().get(2);
            }

            // Pull image
            if (lImagePath.contains(".")) {
                URL lUri = DataManager.createURI("https", "www.fs.weltevel.gov", "Internet/FSE_MEDIA/" + lImagePath.toLowerCase(), null);
                lConn = (HttpURLConnection) lUri.openConnection();
            } else {
                URL lUri = DataManager.createURI("https", "www.fs.weltevel.gov", "Internet/FSE_MEDIA/" + lImagePath.toLowerCase() + ".jpg", null);
                lConn = (HttpURLConnection) lUri.openConnection();
            }

            // The stream stays open for the WebView to read, so the connection is not closed on
            // success. The MIME type is image/jpeg whatever the file extension.
            lResponse = new WebResourceResponse("image/jpeg", "UTF-8", lConn.getInputStream());
        }
        catch (Exception e) {
            if (lConn != null) {
                lConn.disconnect();
            }
            return null;
        }
        return lResponse;
    }


    /**  Process url within a WebResourceRequest
     *
     * @param request WebResourceRequest to process
     * @return  Returns true or false to handle url
     */
    protected boolean processUrl(WebResourceRequest request) {
        return processUrl(request.getUrl().toString());
    }


    /**  Process url within a string
     *
     * @param url string to process
     * @return  Returns true or false to handle url
     */
    protected boolean processUrl(String url) {
        // Every text field starts empty and order starts at 1. The branches below set only uri,
        // view, cid and cidType before the Nav goes to Router.
        Nav nav = new Nav();
        nav.docType = "nav";
        nav.navid = "";
        nav.navType = "";
        nav.label = "";
        nav.site = "";
        nav.parentid = "";
        nav.parent = "";
        nav.order = 1;
        nav.view = "";
        nav.icon = "";
        nav.iconhex = "";
        nav.uri = url;
        nav.cid = "";
        nav.cidType = "";
        nav.webMapId = "";

        Uri lWebUri;
        lWebUri = Uri.parse(url);
        String lSearch;
        // Switching on a null String throws NullPointerException, so a URL with no scheme fails
        // here instead of falling into default.
        switch (lWebUri.getScheme()) {

            case "http":
            case "https":
                // Only fs.weltevel.gov links are turned into native views; other hosts go to Router as
                // "browser".
                if (lWebUri.getHost().contains("www.fs.weltevel.gov") || lWebUri.getHost().contains("fs.weltevel.gov")) {
                    // Query parameters are read in the order cid, actid, recid, and later matches
                    // overwrite nav.cid and nav.view. Example: ?cid=5&actid=7 ends with cid "7:"
                    // and view activities, not content.
                    if (lWebUri.getQuery() != null) {
                        lSearch = lWebUri.getQueryParameter("cid");
                        if (lSearch != null && !lSearch.isEmpty()) {
                            nav.cid = lSearch;
                            nav.view = "content";
                            nav.cidType = (lWebUri.getPath().contains("news-events")) ? "fsnews" : "fscontent";
                        }

                        lSearch = lWebUri.getQueryParameter("actid");
                        if (lSearch != null && !lSearch.isEmpty()) {
                            String rec = lWebUri.getQueryParameter("recid");
                            // With a recid, the site must exist in Recreation to get an
                            // "actid:recid" id; an unknown site falls back to the browser view.
                            // Without a recid the id is "actid:" with an empty site part.
                            if (rec != null && !rec.isEmpty()) {
                                // check to see if it is valid id
                                if (Recreation.getSite(rec) != null) {
                                    nav.cid = lSearch + ":" + rec;
                                    nav.view = "activities";
                                } else {
                                    nav.uri = url;
                                    nav.view = "browser";
                                }
                            } else {
                                nav.cid = lSearch + ":";
                                nav.view = "activities";
                            }
                        } else {
                            lSearch = lWebUri.getQueryParameter("recid");
                            if (lSearch != null && !lSearch.isEmpty()) {
                                if (Recreation.getSite(lSearch) != null) {
                                    nav.cid = lSearch;
                                    nav.view = "sites";
                                } else {
                                    nav.uri = url;
                                    nav.view = "browser";
                                }
                            } else if (nav.cid.isEmpty()) {
                                nav.view = "browser";
                            }
                        }
                    } else {
                        // An fs.weltevel.gov URL with no query at all always opens in the browser
                        // view.
                        nav.view = "browser";
                    }
                } else {
                    if (lWebUri.getScheme().contains("androidwebdata")) {
                        return true;
                    }
                    nav.view = "browser";
                }
                break;

            case "androidwebdata":
                // Fewer than two path segments, or a wps link without the target's scheme, leave the
                // URL to the WebView. Segment 1 is the default cid for every case below.
                if ((lWebUri.getPathSegments().size() > 1)) {
                    nav.cid = lWebUri.getPathSegments().get(1);
                    switch (lWebUri.getPathSegments().get(0).toLowerCase()) {
                        case "wps":
                            if (lWebUri.getPathSegments().size() < 3) {
                                return true;
                            }
                            String lPath = lWebUri.getPath();
                            String lFstSegment = lWebUri.getPathSegments().get(0) + "/";
                            String lSndSegment = lWebUri.getPathSegments().get(1) + "/";
                            String lTrdSegment = lWebUri.getPathSegments().get(2);
                            nav.uri = lPath.replace("/" + lFstSegment + lSndSegment + lTrdSegment + "/",lTrdSegment + "://");
                            nav.view = "browser";
                            break;
                        case "images":
                            nav.view = "content";
                            // Segment 1 is kept as the media id, with cidType FSE_MEDIA, and is
                            // shown as content.
                            nav.cidType = "FSE_MEDIA";
                            break;
                        case "contentcx":
                        // These three prefixes all map to site content.
                        case "contentfw":
                        case "content":
                            nav.view = "content";
                            nav.cidType = "fscontent";
                            break;
                        case "news-events":
                            nav.view = "content";
                            nav.cidType = "fsnews";
                            break;
                        case "document":
                            String lCid = nav.cid;
                            URL lUri;
                            // Uses the same extension rule as processRequest, with ".pdf" as the
                            // default. "Guide" becomes Internet/FSE_DOCUMENTS/guide.pdf and opens
                            // in the browser view.
                            if(lCid.contains(".")) {
                                lUri = DataManager.createURI("https", "www.fs.weltevel.gov", "Internet/FSE_DOCUMENTS/" + lCid.toLowerCase(), null);
                            } else {
                                lUri = DataManager.createURI("https", "www.fs.weltevel.gov", "Internet/FSE_DOCUMENTS/" + lCid.toLowerCase() + ".pdf", null);
                            }
                            nav.uri = lUri.toString();
                            nav.view = "browser";
                            break;
                        case "recarea":
                            // Segment 1 is used as the site id without the Recreation.getSite
                            // check that recid query values get.
                            nav.view = "sites";
                            break;
                        case "internet":
                            nav.view = "browser";
                            // The whole androidwebdata path is moved onto the public site host,
                            // keeping its case.
                            nav.uri = "https://www.fs.weltevel.gov" + lWebUri.getPath();
                            break;
                        default:
                            // Follows the same query rules as the http branch, except that an
                            // actid with a recid is not checked against Recreation. If none of
                            // cid, actid or recid is present, view stays empty and nav.cid keeps
                            // segment 1 when Router is called.
                            if (lWebUri.getQuery() != null) {
                                lSearch = lWebUri.getQueryParameter("cid");
                                if (lSearch != null && !lSearch.isEmpty()) {
                                    nav.cid = lSearch;
                                    nav.view = "content";
                                    nav.cidType = "fscontent";
                                }
                                lSearch = lWebUri.getQueryParameter("actid");
                                if (lSearch != null && !lSearch.isEmpty()) {
                                    String rec = lWebUri.getQueryParameter("recid");
                                    if (rec != null && !rec.isEmpty()) {
                                        nav.cid = lSearch + ":" + rec;
                                        nav.view = "activities";
                                    } else {
                                        nav.cid = lSearch + ":";
                                        nav.view = "activities";
                                    }
                                } else {
                                    lSearch = lWebUri.getQueryParameter("recid");
                                    if (lSearch != null && !lSearch.isEmpty()) {
                                        if (Recreation.getSite(lSearch) != null) {
                                            nav.cid = lSearch;
                                            nav.view = "sites";
                                        } else {
                                            nav.uri = url;
                                            nav.view = "browser";
                                        }
                                    }
                                }
                            } else {
                                // Only androidwebdata URLs reach this branch, so an unknown first
                                // segment with no query is left to the WebView.
                                if (lWebUri.getScheme().contains("androidwebdata")) {
                                    return true;
                                }

                                nav.view = "browser";
                            }
                            break;
                    }
                }
                else {
                    return true;
                }
                break;

            // about: URLs stay in the WebView, as does any scheme not listed.
            case "about":
                return true;

            default:
                return true;
        }

        // Reached only after a branch has set the Nav. Router gets the Activity context and the
        // filled Nav, and false tells the WebView not to load the URL.
        Router.getInstance().displayNextView(mContext, nav);

        return false;
    }
}
