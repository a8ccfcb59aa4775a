/*
 * Carries one meter account record as public fields, all Strings except the int id, with no
 * validation or conversion.
 */
package com.welleno.helper;

public class ListofMeterAccounts {
    public int id;
    public String email;
    public String name;
    public String metercompany;
    public String meterno;
    public String metertype;
    public String cdate;
    public String meter_id;

    public ListofMeterAccounts(){
    }

    /**
     * Arguments are positional: meterno comes second and email last, which differs from the field
     * order above.
     */
    public ListofMeterAccounts(int id, String meterno, String name, String metercompany, String metertype, String cdate,String meter_id, String email) {
        this.name = name;
        this.metercompany = metercompany;
        this.meterno = meterno;
        this.id = id;
        this.metertype = metertype;
        this.cdate = cdate;
        this.meter_id = meter_id;
        this.email = email;
    }

}
