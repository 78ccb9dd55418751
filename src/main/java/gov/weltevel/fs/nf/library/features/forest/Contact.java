/*
 * Holds a contact's address lines, phone, email and web values in serializable form.
 */
package gov.weltevel.fs.nf.library.features.forest;

import java.io.Serializable;

public class Contact implements Serializable{

    public String [] address;
    public String phone;
    public String email;
    public String web;

}
