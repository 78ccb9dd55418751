/*
 * Serializable holder for share text, link, picture and subject, filled by Forest.
 */
package gov.weltevel.fs.nf.library.features.forest;

import java.io.Serializable;

public class Share implements Serializable {

    public String info;
    public String link;
    public String pic;
    public String subject;

}
