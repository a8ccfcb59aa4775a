/*
 * Holds one row of readings for a single account as public mutable fields. SwipeListAdapter reads
 * meterno, presrdg, prevrdg, diffrdg, bkwh, avg, avg2, cdate and path straight from these fields
 * to fill its list rows.
 */
package com.welleno.helper;

public class ListofAccounts {
    public int id;
    public int meterno;
    public int presrdg;
    public int prevrdg;
    public double diffrdg;
    public double reg;
    public double bkwh;
    public double rate;
    public double avg;
    public double avg2;
    public String cdate;
    public String path;
 public String company;
    /**
     * Leaves numbers at zero and strings null until callers assign the public fields.
     */
    public ListofAccounts(){

    }

    public ListofAccounts(int id, int meterno, int presrdg, int prevrdg, double diffrdg,double reg,double bkwh, double rate, double avg, double avg2, String cdate,String path,String company) {

        this.meterno = meterno;
        this.presrdg = presrdg;
        this.prevrdg = prevrdg;
        this.diffrdg = diffrdg;
        this.reg = reg;
        this.bkwh = bkwh;
        this.rate = rate;
        this.avg = avg;
        this.avg2 = avg2;
        this.cdate = cdate;
        this.id = id;
        this.path= path;
        this.company= company;

    }

}
