/*
 * Plain holder for one meter's text fields plus an integer id, with a getter and setter per field
 * and no checks or storage logic of its own.
 */
package com.welleno.database;

public class Meter {
	 
    //private variables
    int _id;
    /**
     * Fields are package-private, so any class in com.welleno.database can read or change them
     * directly, without the accessors.
     */
    String _meterno;
    String _name;
    String _company;
    String _metertype;
    String _cdate;
    String _meterID;
    String _email;
     
    // Empty constructor
    public Meter(){
 
    }
    // constructor
    public Meter(int id, String meterno, String name, String company, String metertype, String cdate, String meterID,
    		String email){
        // Every field, the id included, is set in parameter order; since all arguments but the
        // first are Strings, swapping two of them still compiles and puts values in the wrong
        // fields.
        this._id = id;
        this._meterno = meterno;
        this._name = name;
        this._company = company;
        this._metertype = metertype;
        this._cdate = cdate;
        this._meterID = meterID;
        this._email = email;
    }
     
    // constructor
    public Meter(String meterno, String name, String company, String metertype, String cdate, String meterID,
    		String email){
        // _id stays at its default 0 until setID is called.
        this._meterno = meterno;
        this._name = name;
        this._company = company;
        this._metertype = metertype;
        this._cdate = cdate;
        this._meterID = meterID;
        this._email = email;
    }
    // getting ID
    public int getID(){
        return this._id;
    }
     
    // setting id
    public void setID(int id){
        // No range check: any int, including 0 or a negative value, is stored as given.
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
    
    public String getMeterID(){
        return this._meterID;
    }
     
    // setting meter id
    public void setMeterID(String meterID){
        this._meterID = meterID;
    }

    public String getEmail(){
        return this._email;
    }
     
    // setting email
    public void setEmail(String email){
        this._email = email;
    }
   
}
