/*
 * Downloads an RSS document with HTTP GET and turns each item element into an RSSItem, using a
 * pull parser. The START_TAG branch uses currentTag to pick which field the following text belongs
 * to. TEXT events write into that field of the item being built, and the END_TAG for item fills in
 * feature, type and docId and adds the item to the result. parse sets the feature and uri fields
 * first, so the no-argument constructor is enough before calling it.
 */
package gov.weltevel.fs.nf.library.features.rss;

import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * RSSParser.java
 *
 * reads rss feed
 */
public class RSSParser {

    private String feature;
    private String uri;
    /**
     * Field that text events currently write to; it is reset to IGNORETAG at every closing tag
     * other than item, so text between elements is dropped.
     */
    private RSSXMLTag currentTag;

    public RSSParser(){}

    public RSSParser(String feature, String uri){
        this.feature = feature;
        this.uri = uri;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri(){return uri;}

    /**
     *
     * parse the xml into rssitems
     * @return
     */
    public ArrayList<RSSItem> parse(String feature, String uri){

        setFeature(feature);
        setUri(uri);

        ArrayList<RSSItem> itemList = new ArrayList<>();

        // Stays null until the first item element, so text inside channel-level elements such as
        // the feed's own title is ignored.
        RSSItem rssItem = null;
        HttpURLConnection conn = null;

        try {

            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();

            // Each timeout is 10 seconds, and on expiry the IOException branch below ends the
            // parse.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();
            int response = conn.getResponseCode();
            // For an HTTP error status, getInputStream throws IOException, so an error response
            // gives an empty list.
            InputStream stream = conn.getInputStream();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns the local name without its prefix, so
            // the checks below compare local names.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(stream, null);

            int eventType = parser.getEventType();
            SimpleDateFormat fmt = new SimpleDateFormat("EEE, DD MMM yyyy HH:mm:ss");

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;

                    case XmlPullParser.START_TAG:

                        if (parser.getName().equals("item")) {
                            rssItem = new RSSItem();
                            currentTag = RSSXMLTag.IGNORETAG;
                        } else if (parser.getName().equals("title")) {
                            currentTag = RSSXMLTag.TITLE;
                        } else if (parser.getName().equals("link")) {
                            currentTag = RSSXMLTag.LINK;
                        } else if (parser.getName().equals("pubDate")) {
                            currentTag = RSSXMLTag.DATE;
                        } else if (parser.getName().equals("description")) {
                            currentTag = RSSXMLTag.DESCRIPTION;
                        }

                        break;

                    case XmlPullParser.END_TAG:

                        if (parser.getName().equals("item")) {
                            rssItem.feature = this.feature;
                            rssItem.type = "rss";
                            // docId is the lower-cased title with spaces turned into underscores,
                            // plus the feature: title "Fire Update" and feature "rss" give
                            // "fire_update_rss". Items with equal titles share one docId.
                            rssItem.docId = rssItem.title.toLowerCase().replaceAll(" ", "_") + "_" + this.feature;
                            itemList.add(rssItem);
                        } else {
                            currentTag = RSSXMLTag.IGNORETAG;
                        }

                        break;

                    case XmlPullParser.TEXT:

                        String content = parser.getText().trim();

                        if (rssItem!=null) {

                            switch (currentTag) {
                                case TITLE:
                                    // Non-empty text is appended, so a value split over several
                                    // TEXT events is joined; text that trims to nothing sets the
                                    // field to empty.
                                    if (content.length() != 0) { rssItem.title += content; }
                                     else                      { rssItem.title = content; }
                                    break;
                                case LINK:
                                    if (content.length() != 0) { rssItem.link += content; }
                                    else                       { rssItem.link = content; }
                                    break;
                                case DATE:
                                    if (content.length() != 0) { rssItem.pubDate += content; }
                                    else                       { rssItem.pubDate = content; }
                                    break;
                                case DESCRIPTION:
                                    // Html.fromHtml turns markup in the description into plain
                                    // text.
                                    if (content.length() != 0) {rssItem.description += Html.fromHtml(content).toString();}
                                    else                       {rssItem.description = Html.fromHtml(content).toString();}
                                    break;
                                default:
                                    break;
                            }
                        }

                        break;

                }
                eventType = parser.next();
            }
            Log.v("tst", String.valueOf(itemList.size()));
        } catch (XmlPullParserException e) {
            // After any caught exception, the items completed before the failure are still
            // returned, so an empty list can mean a failed fetch or a feed with no items.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is closed whether parsing ended normally or through an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return itemList;

    }

    private enum RSSXMLTag {
        TITLE , DATE, LINK, DESCRIPTION, IGNORETAG
    }

}
