package com.valbedor.dialer.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.valbedor.dialer.vault.activity.ContactInfoActivity;
import com.valbedor.dialer.vault.activity.InterstitialActivity;
import org.junit.Test;
import phone.ContactsStandIn;
import phone.Phone;

public class TabsTest extends AppTest {

    /** A user with a passcode on the dialer, the tab opened. */
    private void openTab(String tab) {
        setUpUser("1234");
        toDialer();
        host.tap(tab);
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private int rows(String list) {
        return ((AdapterView<?>) host.find(list)).getAdapter().getCount();
    }

    /** Waits for the list's loader to deliver n rows. */
    private void rowsBecome(String list, int n) {
        until(() -> rows(list) == n);
    }

    private Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1);
    }

    /** Lets background work (queries, the ad server) finish, for at most about ten seconds. */
    private void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            host.waitFor(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private int starred(long id) {
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts.STARRED}, "_id = ?", new String[] {"" + id}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private long recents() {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        long bob = ContactsStandIn.addContact("Bob Jones", "5559876");
        ContactsStandIn.addCall("5559876", CallLog.Calls.OUTGOING_TYPE, 1000, 30);
        ContactsStandIn.addCall("5550001", CallLog.Calls.MISSED_TYPE, 2000, 0);
        ContactsStandIn.addCall("5550002", CallLog.Calls.MISSED_TYPE, 3000, 0);
        openTab("rec_main");
        rowsBecome("CallLogListView", 3);
        return bob;
    }

    @Test
    public void contactsTabListsContactsAndOpensOne() {
        ContactsStandIn.addContact("Alice Smith", "5551234");
        ContactsStandIn.addContact("Bob Jones", "5559876", "5550000");
        ContactsStandIn.addContact("", "5550001");
        openTab("con_main");
        until(() -> host.screen().contains("'Alice Smith'"));
        host.tap("Bob Jones");
        assertEquals(ContactInfoActivity.class, host.top().getClass());
        assertEquals("Bob Jones", text("txt_contact_info_name"));
        String screen = host.screen();
        assertTrue(screen, screen.contains("'5559876'") && screen.contains("'5550000'"));
    }

    @Test
    public void recentsShowNamesAndCallOnTap() {
        recents();
        rowsBecome("CallLogListView", 3);
        until(() -> host.screen().contains("'Bob Jones'"));
        host.row("CallLogListView", 2, false);
        assertEquals("tel:5559876", lastOutside().getData().toString());
        assertEquals(Intent.ACTION_CALL, lastOutside().getAction());
    }

    @Test
    public void favouriteIsAddedThroughThePickerAndUnstarredBySwipe() {
        ContactsStandIn.addContact("Alice Smith", "5551234");
        long carl = ContactsStandIn.addContact("Carl Zed", "5553333");
        openTab("fav_main");
        rowsBecome("ContactFavListView", 0);
        host.tap("img_contact_add");
        until(() -> host.screen().contains("'Carl Zed'"));
        host.tap("Carl Zed");
        assertEquals(1, starred(carl));
        rowsBecome("ContactFavListView", 1);
        assertEquals("Carl Zed", text("txt_favourite_contact_name"));
        Phone.swipe(host, "ContactFavListView", 0, 0);
        rowsBecome("ContactFavListView", 0);
        assertEquals(0, starred(carl));
        assertEquals(2, ContactsStandIn.contactCount());
    }

    @Test
    public void moreTabListsPromotedAppsAndOpensOne() {
        openTab("voice_main");
        RecyclerView list = (RecyclerView) host.find("recycler_view_more");
        until(() -> list.getAdapter().getItemCount() == 4);
        host.row("recycler_view_more", 1, false);
        assertEquals(InterstitialActivity.class, host.top().getClass());
        assertEquals("Pocket Torch", text("txt_title"));
    }

    @Test
    public void searchNarrowsAndSideBarLetterJumpsToItsSection() {
        for (char c = 'A'; c <= 'Z'; c++) {
            if (c != 'Q') {
                ContactsStandIn.addContact(c + "ara Test", "555" + (int) c);
            }
        }
        openTab("con_main");
        ListView list = (ListView) ((ViewGroup) host.find("ContactListView")).getChildAt(0);
        until(() -> list.getCount() == 25);
        host.type("txtbx_search", "mara");
        until(() -> list.getCount() == 1 && host.screen().contains("'Mara Test'"));
        host.type("txtbx_search", "");
        until(() -> list.getCount() == 25);
        touchLetter(13); // M
        assertEquals(12, list.getFirstVisiblePosition());
        touchLetter(17); // Q: no such section, the list stays
        assertEquals(12, list.getFirstVisiblePosition());
        touchLetter(0); // #
        assertEquals(0, list.getFirstVisiblePosition());
    }

    private void touchLetter(int index) {
        View bar = host.find("sideBar");
        float y = (index + 0.5f) * bar.getHeight() / 27;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        host.waitFor(100);
    }

    @Test
    public void contactNumberCallNeedsThePermissionAndMessageOpensSms() {
        ContactsStandIn.addContact("Bob Jones", "5559876");
        openTab("con_main");
        until(() -> host.screen().contains("'Bob Jones'"));
        host.tap("Bob Jones");
        int before = host.outside.size();
        host.tap("img_contact_number_call");
        assertEquals(before, host.outside.size());
        Phone.permissions(host, true);
        host.tap("img_contact_number_call");
        assertEquals("tel:5559876", lastOutside().getData().toString());
        host.tap("img_contact_number_message");
        assertEquals(Intent.ACTION_SENDTO, lastOutside().getAction());
        assertEquals("smsto:5559876", lastOutside().getData().toString());
    }

    @Test
    public void missedFilterAndEditModeDeletes() {
        recents();
        host.tap("Missed");
        rowsBecome("CallLogListView", 2);
        assertFalse(host.screen().contains("5559876"));
        host.tap("Edit");
        assertEquals("Done", text("txt_call_log_edit"));
        rowsBecome("CallLogListView", 2);
        ((ListView) host.find("CallLogListView")).getChildAt(0).findViewById(R.id.img_call_log_delete).performClick();
        rowsBecome("CallLogListView", 1);
        assertFalse(host.screen().contains("5550002"));
        host.tap("Clear");
        host.dialogButton("positive");
        rowsBecome("CallLogListView", 0);
        host.tap("All");
        rowsBecome("CallLogListView", 1);
        assertEquals("Edit", text("txt_call_log_edit"));
        assertFalse(host.screen().contains("img_call_log_delete"));
        Phone.swipe(host, "CallLogListView", 0, 0);
        rowsBecome("CallLogListView", 0);
    }

    @Test
    public void recentsInfoShowsTheContactOrOffersToCreateOne() {
        long bob = recents();
        ListView list = (ListView) host.find("CallLogListView");
        list.getChildAt(2).findViewById(R.id.img_call_log_info).performClick();
        until(() -> host.outside.size() == 1);
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + bob, lastOutside().getData().toString());
        list.getChildAt(0).findViewById(R.id.img_call_log_info).performClick();
        until(() -> host.outside.size() == 2);
        assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", lastOutside().getAction());
        assertEquals("tel:5550002", lastOutside().getData().toString());
    }

    @Test
    public void favouriteRowCallsItsContactAndInfoOpensDetails() {
        long bob = ContactsStandIn.addContact("Bob Jones", "5559876");
        android.content.ContentValues star = new android.content.ContentValues();
        star.put(ContactsContract.Contacts.STARRED, 1);
        app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, star, "_id = ?", new String[] {"" + bob});
        openTab("fav_main");
        rowsBecome("ContactFavListView", 1);
        host.row("ContactFavListView", 0, false);
        until(() -> !host.outside.isEmpty());
        assertEquals("tel:5559876", lastOutside().getData().toString());
        host.tap("img_call_fav_info");
        assertEquals(ContactInfoActivity.class, host.top().getClass());
        assertEquals("Bob Jones", text("txt_contact_info_name"));
    }

    @Test
    public void moreTabStaysEmptyOffline() {
        setUpUser("1234");
        toDialer();
        Phone.network(host, false);
        host.tap("voice_main");
        host.waitFor(1000);
        assertEquals(0, ((RecyclerView) host.find("recycler_view_more")).getAdapter().getItemCount());
    }
}
