/*
 * Pairs an integer ID with a contact name. Nothing here stores or loads it, and values change only
 * through the constructors and setters.
 */
package com.valbedor.dialer.vault.gs;

public class ContactDetail {
    private int ID;
    private String Name;

    public ContactDetail()
    {

    }

    /**
     * ID is left at 0 here until setID assigns one.
     */
    public ContactDetail( String Name){
        this.Name = Name;
    }

    public ContactDetail(int ID, String Name)
    {
        this.ID = ID;
        this.Name = Name;
    }

    public int getID(){
        return this.ID;
    }

    public String getName(){
        return this.Name;
    }

    public void setID(int ID){
        this.ID = ID;
    }

    public void setName(String Name){
        this.Name = Name;
    }
}
