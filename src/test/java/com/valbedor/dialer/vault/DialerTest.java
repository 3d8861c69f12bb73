/*
 * Drives the dialer screen through taps on its keys and buttons and checks the text it shows, the
 * speed-dial numbers it stores and the intents that leave the app. Each test first adds contacts,
 * sets up the user with passcode 1234 and opens the dialer. The helpers read a view's text, the
 * last outgoing intent, a speed-dial slot, and the names on the visible rows of the
 * matching-contact list.
 */
package com.valbedor.dialer.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.valbedor.dialer.vault.activity.ContactInfoActivity;
import com.valbedor.dialer.vault.activity.ContactPickerActivity;
import com.valbedor.dialer.vault.fragments.FragmentDialer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import phone.ContactsStandIn;
import phone.Phone;

@Config(qualifiers = "h1200dp")
public class DialerTest extends AppTest {

    private String shown(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * Throws IndexOutOfBoundsException when no intent has left the app, so where none is expected
     * the tests check host.outside.isEmpty() instead.
     */
    private Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1);
    }

    /**
     * Reads the private "CallScreenDesign" file with the key prefix followed by the digit, e.g.
     * PREFERENCE_SPEED_DIAL_SLOT + "2" for key 2; null means that slot was never set.
     */
    private String slot(int key) {
        return app.getSharedPreferences("CallScreenDesign", 0).getString(FragmentDialer.PREFERENCE_SPEED_DIAL_SLOT + key, null);
    }

    /** Names on the shown rows of the dialer's matching-contact list. */
    private List<String> rows() {
        View list = host.find("ContactListView");
        List<String> names = new ArrayList<>();
        collect(list, names);
        return names;
    }

    /**
     * Walks the view tree depth first and skips whole subtrees with the id txt_contact_latter. A
     * name counts only when its view and every ancestor are visible, so hidden rows are left out.
     */
    private void collect(View view, List<String> names) {
        if (view instanceof TextView && "txt_contact_name".equals(host.idName(view)) && view.isShown()) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && !"txt_contact_latter".equals(host.idName(view))) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /**
     * A long press on delete empties the whole number, while a tap removes one digit.
     */
    private void clear() {
        host.longTap("btn_cancel");
    }

    // Keys, delete, long delete, +, the T9 match, call (after the permission), add contact.
    @Test
    public void keypadMatchesAContactCallsAndAdds() {
        ContactsStandIn.addContact("Anna Berg", "5551234");
        setUpUser("1234");
        toDialer();
        // "267" followed by one delete leaves "26", which matches "Anna Berg" by T9: A is on key 2
        // and n on key 6.
        dial("267");
        host.tap("btn_cancel");
        assertEquals("26", shown("EditTextPhoneNumber"));
        assertEquals("Anna Berg", shown("TxtDialContactname"));
        assertEquals("5551234", shown("TxtDialContactNumber"));
        clear();
        assertEquals("", shown("EditTextPhoneNumber"));
        // A long press on 0 types "+", so the number becomes "+5551234".
        host.longTap("lout_num0");
        dial("5551234");
        assertEquals("+5551234", shown("EditTextPhoneNumber"));
        // The first tap only asks for CALL_PHONE; after the grant, the same tap sends ACTION_CALL
        // with the plus sign kept.
        host.tap("btn_call");
        assertTrue(host.news().toString().contains("CALL_PHONE"));
        Phone.permissions(host, true);
        host.tap("btn_call");
        assertEquals(Intent.ACTION_CALL, lastOutside().getAction());
        assertEquals("+5551234", lastOutside().getData().getSchemeSpecificPart());
        host.tap("btn_add");
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, lastOutside().getAction());
        assertEquals("tel:+5551234", lastOutside().getDataString());
    }

    // Long-press 2 with no slot -> Set -> the picker -> the slot holds the number; then it calls (after the permission).
    @Test
    public void speedDialIsSetThroughThePickerThenCalls() {
        ContactsStandIn.addContact("Bo Lind", "5550002");
        setUpUser("1234");
        toDialer();
        // With slot 2 empty, the dialog's positive button opens the contact picker, and choosing a
        // contact stores that contact's number in the slot.
        host.longTap("lout_num2");
        host.dialogButton("positive");
        assertEquals(ContactPickerActivity.class, host.top().getClass());
        host.tap("Bo Lind");
        assertEquals("5550002", slot(2));
        host.news();
        host.longTap("lout_num2");
        host.dialogButton("positive");
        assertTrue(host.news().toString().contains("CALL_PHONE"));
        assertTrue(host.outside.isEmpty());
        Phone.permissions(host, true);
        host.longTap("lout_num2");
        host.dialogButton("positive");
        assertEquals("tel:5550002", lastOutside().getDataString());
        assertEquals(Intent.ACTION_CALL, lastOutside().getAction());
    }

    @Test
    public void speedDialCancelledOrPickerLeftStoresNothing() {
        ContactsStandIn.addContact("Bo Lind", "5550002");
        setUpUser("1234");
        toDialer();
        host.longTap("lout_num3");
        host.dialogButton("negative");
        host.longTap("lout_num3");
        host.dialogButton("positive");
        // Backing out of the picker after accepting stores nothing, just as the negative button
        // does.
        host.back();
        assertNull(slot(3));
        assertTrue(host.outside.isEmpty());
    }

    // T9: names from their start, numbers from their start; "+" and "0" as typed.
    @Test
    public void t9MatchesNameStartsAndNumberStarts() {
        ContactsStandIn.addContact("Amy", "111");
        ContactsStandIn.addContact("Bo", "222");
        ContactsStandIn.addContact("Dan", "2600");
        ContactsStandIn.addContact("Lu Amy", "333");
        ContactsStandIn.addContact("Zoe", "+4470");
        ContactsStandIn.addContact("Ove", "0123");
        setUpUser("1234");
        toDialer();
        // "26" matches Amy (A on 2, m on 6), Bo (B, o) and Dan by his number 2600. "Lu Amy" does
        // not match, because only the start of the name counts.
        dial("26");
        host.tap("lout_dial_contact_more");
        assertEquals("[Amy, Bo, Dan]", rows().toString());
        assertEquals("3", shown("txt_dial_contact_counter"));
        clear();
        // "+44" matches Zoe's "+4470" because the "+" is compared too. "0" then matches Ove's
        // "0123", and "05" matches no one, so the name field empties.
        host.longTap("lout_num0");
        dial("44");
        assertEquals("Zoe", shown("TxtDialContactname"));
        clear();
        dial("0");
        assertEquals("Ove", shown("TxtDialContactname"));
        dial("5");
        assertEquals("", shown("TxtDialContactname"));
    }

    // Two matching numbers of one contact show once; its hidden row is not reused for the next shown one.
    @Test
    public void contactWithTwoMatchingNumbersShowsOnce() {
        ContactsStandIn.addContact("Amy", "2601", "2602");
        ContactsStandIn.addContact("Bart", "777");
        setUpUser("1234");
        toDialer();
        dial("26");
        host.tap("lout_dial_contact_more");
        assertEquals("[Amy]", rows().toString());
        host.tap("lout_dial_contact_more");
        host.tap("btn_cancel");
        // One delete and a new 2 give "22". Amy no longer matches by name or number, while Bart
        // matches (B and a are both on key 2), and only his row is shown.
        dial("2");
        host.tap("lout_dial_contact_more");
        assertEquals("[Bart]", rows().toString());
    }

    // A row opens the contact's own info with its numbers.
    @Test
    public void matchingRowOpensThatContactsInfo() {
        ContactsStandIn.addContact("Amy", "2601", "2602");
        ContactsStandIn.addContact("Bart", "777");
        setUpUser("1234");
        toDialer();
        // "2" matches both contacts, so Bart's info must show 777 rather than one of Amy's
        // numbers.
        dial("2");
        host.tap("lout_dial_contact_more");
        host.tap("Bart");
        Activity info = host.top();
        assertEquals(ContactInfoActivity.class, info.getClass());
        assertEquals("777", shown("txt_contact_number_details"));
    }
}
