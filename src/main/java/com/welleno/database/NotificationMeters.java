/*
 * Holds one row of the notifications table. The id column goes into _id and the seven text columns
 * go into the String fields, in the order DatabaseHandlerNotification reads them. The handler
 * fills these objects through the setters when reading, and reads them through the getters when
 * inserting or updating.
 */
package com.welleno.database;

public class NotificationMeters {
	 
    //private variables
    int _id;
    /**
     * addNotif does not store _id, since SQLite assigns it; updateNotifStatus uses _id to find
     * which row to overwrite.
     */
    String _notifid;
    String _meterno;
    String _message;
    String _cdate;
    String _email;
    /**
     * Kept as text: getAllNotifStatus matches only the exact string '0', so a value such as '00'
     * is not selected.
     */
    String _status;
    String _meter_type;
     
    // Empty constructor
    public NotificationMeters(){
 
    }
    // constructor
    public NotificationMeters(int id, String notifid, String m, String message, String cdate, String email, String status
    		,String meter_type ){
        // The third parameter, m, fills _meterno.
        this._id = id;
        this._notifid = notifid;
        this._meterno = m;
        this._message = message;
        this._cdate = cdate;
        this._email = email;
        this._status = status;
        this._meter_type  = meter_type;
    }
    // getting ID
    public int getID(){
        return this._id;
    }
     
    // setting id
    public void setID(int id){
        this._id = id;
    }
    
    // getting notif id
    public String getNotifID(){
        return this._notifid;
    }
     
    // setting notif id
    public void setNotifID(String id){
        this._notifid = id;
    }
    
    public String getMeterNo(){
        return this._meterno;
    }
     
    // setting meter number
    public void setMeterNo(String meterno){
        this._meterno = meterno;
    }
    
    public String getMessage(){
        return this._message;
    }
     
    // setting message
    public void setMessage(String message){
        this._message = message;
    }
    
    public String getCdate(){
        return this._cdate;
    }
     
    // setting date
    public void setCdate(String cdate){
        this._cdate = cdate;
    }
 
    // getting email
    public String getEmail(){
        return this._email;
    }
     
    // setting email
    public void setEmail(String email){
        this._email = email;
    }
    
    public String getStatus(){
        return this._status;
    }
     
    // setting status
    public void setStatus(String s){
        this._status = s;
    }
    
    public String getMeter_type(){
        return this._meter_type;
    }
     
    // setting meter type
    public void setMeter_type(String meter_type){
        this._meter_type = meter_type;
    }
}
