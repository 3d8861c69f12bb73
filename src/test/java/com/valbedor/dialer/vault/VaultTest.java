package com.valbedor.dialer.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.valbedor.dialer.vault.activity.ContactVaultActivity;
import com.valbedor.dialer.vault.activity.IntruderSelfieActivity;
import com.valbedor.dialer.vault.activity.ViewIntruderSelfieActivity;
import com.valbedor.dialer.vault.gs.ContactDetail;
import com.valbedor.dialer.vault.utils.DatabaseHandler;
import com.valbedor.dialer.vault.utils.Preferences;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import phone.ContactsStandIn;

public class VaultTest extends AppTest {

    /** A set-up user with the phone's permissions granted, in the vault home (real or fake code). */
    private void unlock(String code) {
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA);
        toDialer();
        dial(code);
        host.tap("btn_call");
    }

    private void hide(String name) {
        host.tap("fab");
        phone.Phone.pickContact(host, name);
    }

    private List<String> addressBookNumbers(String name) {
        List<String> numbers = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.NUMBER},
                Phone.DISPLAY_NAME + " = ?", new String[] {name}, null)) {
            while (c.moveToNext()) {
                numbers.add(c.getString(0));
            }
        }
        return numbers;
    }

    private int rows(String list) {
        View view = host.find(list);
        return view instanceof RecyclerView ? ((RecyclerView) view).getAdapter().getItemCount()
            : ((android.widget.AdapterView<?>) view).getAdapter().getCount();
    }

    private Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1);
    }

    // ---- Contacts vault

    @Test
    public void hiddenContactLeavesAddressBookOffersCallAndUnhidesBack() {
        ContactsStandIn.addContact("Alice Smith", "5551234", "5559876");
        ContactsStandIn.addContact("Bob", "5550000");
        setUpUser("1234");
        unlock("1234");
        host.tap("tile_main_contacts");
        hide("Alice Smith");
        assertEquals(ContactVaultActivity.class, host.top().getClass());
        assertEquals("Alice Smith", ((TextView) host.find("txt_contact_name")).getText().toString());
        assertEquals(1, ContactsStandIn.contactCount());
        assertTrue(addressBookNumbers("Alice Smith").isEmpty());

        host.row("recycler_view", 0, false);
        host.tap("img_contact_number_call");
        assertEquals(Intent.ACTION_CALL, lastOutside().getAction());
        assertEquals("tel:5551234", lastOutside().getDataString());
        host.tap("img_contact_number_message");
        assertEquals("sms:5551234", lastOutside().getDataString());

        host.tap("btn_unhide_contact");
        assertEquals(0, rows("recycler_view"));
        assertEquals(2, ContactsStandIn.contactCount());
        assertEquals(List.of("5551234", "5559876"), addressBookNumbers("Alice Smith"));
        assertTrue(new DatabaseHandler(app).getContactNumbers(1).isEmpty());
    }

    @Test
    public void deleteDropsOnlyThatContactAndItsNumbersForGood() {
        ContactsStandIn.addContact("Alice Smith", "5551234", "5559876");
        ContactsStandIn.addContact("Bob", "5550000");
        setUpUser("1234");
        unlock("1234");
        host.tap("tile_main_contacts");
        hide("Alice Smith");
        hide("Bob");
        assertEquals(0, ContactsStandIn.contactCount());
        host.row("recycler_view", 0, false);
        host.tap("btn_delete_contact");

        DatabaseHandler db = new DatabaseHandler(app);
        List<ContactDetail> left = db.getAllContacts();
        assertEquals(1, left.size());
        assertEquals("Bob", left.get(0).getName());
        assertEquals("5550000", db.getContactNumbers(left.get(0).getID()).get(0).getContactNumber());
        assertTrue(db.getContactNumbers(1).isEmpty());
        assertEquals(0, ContactsStandIn.contactCount());
    }

    @Test
    public void fakeVaultKeepsItsOwnContacts() {
        ContactsStandIn.addContact("Alice Smith", "5551234");
        ContactsStandIn.addContact("Bob", "5550000");
        setUpUser("1234");
        Preferences.savefakepasscode(app, "5678");
        Preferences.setfakepin(app, true);
        unlock("5678");
        host.tap("tile_main_contacts");
        hide("Bob");
        assertEquals(1, rows("recycler_view"));
        DatabaseHandler db = new DatabaseHandler(app);
        assertTrue(db.getAllContacts().isEmpty());
        assertEquals("Bob", db.getAllFakeContacts().get(0).getName());

        unlock("1234");
        host.tap("tile_main_contacts");
        assertEquals(0, rows("recycler_view"));
        hide("Alice Smith");
        host.row("recycler_view", 0, false);
        assertEquals("5551234", ((TextView) host.find("txt_contact_number_details")).getText().toString());
        host.tap("btn_delete_contact");
        assertEquals(1, db.getAllFakeContacts().size());
        assertEquals(1, db.getFakeContactNumbers(db.getAllFakeContacts().get(0).getID()).size());
    }

    @Test
    public void contactWithoutNumberStaysInAddressBook() {
        ContactsStandIn.addContact("Carol");
        setUpUser("1234");
        unlock("1234");
        host.tap("tile_main_contacts");
        hide("Carol");
        assertEquals("ContactDetail has no phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ContactsStandIn.contactCount());
        assertTrue(new DatabaseHandler(app).getAllContacts().isEmpty());
    }

    @Test
    public void contactsNeedPhoneAndContactsPermissionsFirst() {
        setUpUser("1234");
        toDialer();
        dial("1234");
        host.tap("btn_call");
        host.tap("tile_main_contacts");
        assertEquals("HideContactPermissionActivity", host.top().getClass().getSimpleName());
        host.tap("btn_grant_permission_contact_permission");
        phone.Phone.permissions(host, true);
        host.tap("Done");
        assertEquals(ContactVaultActivity.class, host.top().getClass());
    }

    // ---- Intruder selfie

    private File selfies() {
        return new File(app.getFilesDir(), "DialerVault/intruderselfie");
    }

    private void placeSelfies(String... times) throws Exception {
        selfies().mkdirs();
        for (String time : times) {
            new FileOutputStream(new File(selfies(), time + "_breakin.jpg")).close();
        }
    }

    @Test
    public void wrongShortCodeWithAlertOnTakesIntruderSelfie() {
        setUpUser("1234");
        unlock("1234");
        host.tap("tile_main_intruder_selfie");
        host.tap("btn_breakinalert_switch");
        assertTrue(Preferences.getbreakinalert(app));
        assertEquals("Enabled", ((TextView) host.find("txt_breakinalert")).getText().toString());

        toDialer();
        dial("99");
        host.tap("btn_call");
        assertEquals("tel:99", lastOutside().getDataString());
        assertEquals(1, selfies().list().length);
        assertTrue(selfies().list()[0].endsWith("_breakin.jpg"));
        assertEquals(1, Preferences.getBreakIncount(app));
        assertEquals(0, app.getCacheDir().list((dir, name) -> name.startsWith("capture_")).length);

        unlock("1234");
        host.tap("tile_main_intruder_selfie");
        assertEquals(1, rows("list_breakin"));
    }

    @Test
    public void onlyShortWrongCodesWithAlertOnAreCaught() {
        setUpUser("1234");
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        toDialer();
        dial("99");
        host.tap("btn_call");
        assertFalse(selfies().exists() && selfies().list().length > 0);

        Preferences.setbreakinalert(app, true);
        toDialer();
        dial("55512");
        host.tap("btn_call");
        assertEquals("tel:55512", lastOutside().getDataString());
        toDialer();
        dial("1234");
        host.tap("btn_call");
        assertEquals(0, selfies().list().length);
        assertEquals(0, Preferences.getBreakIncount(app));
    }

    private String title() {
        return ((androidx.appcompat.widget.Toolbar) host.find("toolbar")).getTitle().toString();
    }

    @Test
    public void viewDeleteOneThenDeleteAll() throws Exception {
        placeSelfies("2026-01-01 10:00:00", "2026-01-02 10:00:00", "2026-01-03 10:00:00");
        setUpUser("1234");
        unlock("1234");
        host.tap("tile_main_intruder_selfie");
        assertEquals(3, rows("list_breakin"));
        host.row("list_breakin", 2, false);
        assertEquals(ViewIntruderSelfieActivity.class, host.top().getClass());
        assertEquals("3/3", title());
        host.menu("menu_delete");
        assertEquals(2, selfies().list().length);
        assertEquals("2/2", title());

        host.back();
        assertEquals(2, rows("list_breakin"));
        host.menu("menu_delete");
        assertEquals(0, rows("list_breakin"));
        assertEquals(0, selfies().list().length);
        assertEquals(View.VISIBLE, host.find("lout_no_files").getVisibility());
    }

    @Test
    public void deletingTheOnlySelfieClosesTheViewer() throws Exception {
        placeSelfies("2026-01-01 10:00:00");
        setUpUser("1234");
        unlock("1234");
        host.tap("tile_main_intruder_selfie");
        host.row("list_breakin", 0, false);
        host.menu("menu_delete");
        assertEquals(IntruderSelfieActivity.class, host.top().getClass());
        assertEquals(View.VISIBLE, host.find("lout_no_files").getVisibility());
    }
}
