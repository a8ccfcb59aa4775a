/*
 * Carries one meter's details together with further values, all kept as Strings except the integer
 * id. Each field has a plain getter and setter. Nothing here parses, checks or derives one field
 * from another, so _diffrdg, for example, keeps whatever the caller stored, even if it does not
 * match _presrdg and _prevrdg.
 */
package com.welleno.database;

public class MeterDates {
	 
    //private variables
    int _id;
    /**
     * Package-private, like the other fields, so code in the same package can set them directly
     * without the setters.
     */
    String _meterno;
    String _name;
    String _company;
    String _metertype;
    String _cdate;
    String _cdatefrom;
    String _meterID;
    /**
     * Every value field is a String, so any arithmetic on them must parse first, and a null or
     * non-numeric value only fails at that point, not when it is stored here.
     */
    String _avg;
    String _path;
    String _reg;
    String _rate;
    String _diffrdg;
    String _avg2;
    String _presrdg;
    String _prevrdg;
    String _bkwh;
    String _email;
     
    // Empty constructor
    public MeterDates(){
 
    }
    // constructor
    public MeterDates(int id, String meterno, String name, String company, String metertype, String cdate,
    		String cdatefrom, String meterID,String avg, String path, String reg, String rate, String diffrdg,
    		String avg2, String presrdg, String prevrdg, String bkwh, String email){
        // The eighteen parameters map to fields in declaration order; seventeen are Strings, so
        // two swapped arguments compile and land in the wrong fields. Unlike Meter, there is no
        // constructor without the id: the empty constructor leaves every String null and _id at 0
        // until the setters run.
        this._id = id;
        this._meterno = meterno;
        this._name = name;
        this._company = company;
        this._metertype = metertype;
        this._cdate = cdate;
        this._cdatefrom = cdatefrom;
        this._meterID = meterID;
        this._avg = avg;
        this._path = path;
        this._reg = reg;
        this._rate = rate;
        this._diffrdg = diffrdg;
        this._avg2 = avg2;
        this._presrdg = presrdg;
        this._prevrdg = prevrdg;
        this._bkwh = bkwh;
        this._email = email;
    }
     
    // getting ID
    public int getID(){
        return this._id;
    }
     
    // setting id
    public void setID(int id){
        this._id = id;
    }
    
    public String getMeterNo(){
        return this._meterno;
    }
     
    // setting meter number
    public void setMeterNo(String meterno){
        this._meterno = meterno;
    }
    
    public String getName(){
        return this._name;
    }
     
    // setting name
    public void setName(String name){
        this._name = name;
    }
    
 // getting company
    public String getCompany(){
        return this._company;
    }
     
    // setting company
    public void setCompany(String company){
        this._company = company;
    }
    
    public String getMetertype(){
        return this._metertype;
    }
     
    // setting meter type
    public void setMetertype(String m){
        this._metertype = m;
    }
    
    public String getCdate(){
        return this._cdate;
    }
     
    // setting date
    public void setCdate(String cdate){
        this._cdate = cdate;
    }
    
    public String getCdatefrom(){
        return this._cdatefrom;
    }
     
    // setting from date
    public void setCdatefrom(String cdatefrom){
        this._cdatefrom = cdatefrom;
    }
    
    public String getMeterID(){
        return this._meterID;
    }
     
    // setting meter id
    public void setMeterID(String meterID){
        this._meterID = meterID;
    }
    
    public String getAvg(){
        return this._avg;
    }
     
    // setting average
    public void setAvg(String avg){
        this._avg = avg;
    }

   public String getPath(){
        return this._path;
    }
     
    // setting path
    public void setPath(String path){
        this._path = path;
    }

    public String getReg(){
        return this._reg;
    }
     
    // setting reg
    public void setReg(String reg){
        this._reg = reg;
    }

    public String getRate(){
        return this._rate;
    }
     
    // setting rate
    public void setRate(String rate){
        this._rate = rate;
    }
   
    public String getDiffrdg(){
        return this._diffrdg;
    }
     
    // setting reading difference
    public void setDiffrdg(String diffrdg){
        this._diffrdg = diffrdg;
    }
 
    public String getAvg2(){
        return this._avg2;
    }
     
    // setting second average
    public void setAvg2(String avg2){
        this._avg2 = avg2;
    }
    
    public String getPresrdg(){
        return this._presrdg;
    }
     
    // setting present reading
    public void setPresrdg(String presrdg){
        this._presrdg = presrdg;
    }
    
    public String getPrevrdg(){
        return this._prevrdg;
    }
     
    // setting previous reading
    public void setPrevrdg(String prevrdg){
        this._prevrdg = prevrdg;
    }
    
    /**
     * The accessor is spelled BKWH while the field is _bkwh; the value is returned exactly as
     * stored, with no conversion.
     */
    public String getBKWH(){
        return this._bkwh;
    }
     
    // setting bkwh
    public void setBKWH(String bkwh){
        this._bkwh = bkwh;
    }
    
    public String getEmail(){
        return this._email;
    }
     
    // setting email
    public void setEmail(String email){
        this._email = email;
    }
}
