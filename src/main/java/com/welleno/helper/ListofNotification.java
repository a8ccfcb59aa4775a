/*
 * Holds one notification row. SwipeListAdapterForNotification shows notifmeterno, notifmessage,
 * notifdate and notifmetertype from it, and tints the row when notifstatus is "0".
 */
package com.welleno.helper;

public class ListofNotification {
    public int id;
    public String notifmeterno;
    public String notifmessage;
    public String notifdate;
    public String notifemail;
    public String notifstatus;
    public String notifmetertype;

    /**
     * All String fields stay null and id stays 0 until assigned.
     */
    public ListofNotification() {
    }

    public ListofNotification(int id, String notifmeterno, String notifmessage, String notifdate, String notifemail, String notifstatus, String notifmetertype) {

        this.id = id;
        this.notifmeterno = notifmeterno;
        this.notifmessage = notifmessage;
        this.notifdate = notifdate;
        this.notifemail = notifemail;
        this.notifstatus = notifstatus;
        this.notifmetertype = notifmetertype;
    }

}
