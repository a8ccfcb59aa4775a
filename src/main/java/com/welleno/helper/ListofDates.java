/*
 * Groups one dated entry, an int id plus six text values, into public fields; the only constructor
 * requires all seven, and every value, including numeric-looking ones, is kept as a String.
 */
package com.welleno.helper;

public class ListofDates {
    public int id;
    public String todate;
    public String fromdate;
    public String pres;
    public String prev;
    public String cons;
    public String cost;


    public ListofDates(int id, String todate, String fromdate, String pres, String prev, String cons, String cost) {

        this.id = id;
        this.todate = todate;
        this.fromdate = fromdate;
        this.pres = pres;
        this.prev = prev;
        this.cons = cons;
        this.cost = cost;

    }

}
