/*
 * Links one phone number string to a contact through ContactID and carries its own ID. Nothing
 * stops several numbers from sharing one ContactID, so a contact can own many of these records.
 */
package com.valbedor.dialer.vault.gs;

public class ContactNumber {
    private int ID;
    private int ContactID;
    /**
     * The field has the same name as the class, so this.ContactNumber is used to reach the field
     * unambiguously.
     */
    private String ContactNumber;

    public ContactNumber()
    {

    }

    /**
     * Sets only the owner and the number, so ID stays 0 until setID is called.
     */
    public ContactNumber(int ContactID, String ContactNumber)
    {
        this.ContactID = ContactID;
        this.ContactNumber = ContactNumber;
    }

    public int getID(){
        return this.ID;
    }

    public int getContactID(){
        return this.ContactID;
    }

    public String getContactNumber(){
        return this.ContactNumber;
    }

    public void setID(int ID){
        this.ID = ID;
    }

    public void setContactID(int ContactID){
        this.ContactID = ContactID;
    }

    public void setContactNumber(String ContactNumber){
        this.ContactNumber = ContactNumber;
    }
}
