/*
 * Drives the sign-up, login, logout, profile, change-password and address screens under
 * Robolectric against the test server reached through server.port(). Each action taps visible
 * text, drains the main looper and, where a request follows, waits for requests, so assertions see
 * the finished response. Validation tests walk a table of rows, each filling one more field and
 * expecting the next refusal, which proves the order of the checks. Login and logout are also
 * confirmed from outside the app by asking the server about the stored session.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ShopAppTestBase {

    /** Clicks the visible view under root whose text is the given one, as a finger would. */
    private void tap(View root, String text) {
        click(root, text);
        // Idling the main looper runs the work the click posted, such as a toast or dialog, before
        // the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void tapAndWait(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
        // Waits for the request the tapped button started, so its result has been applied before
        // the next assertion.
        waitForRequests();
    }

    /**
     * Looks the view up by id and casts it, so the id must name a TextView or a subclass such as
     * an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Menu menu(Activity activity) {
        // Reads items from the toolbar's own menu, so the checks see what the toolbar currently
        // shows.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static String toast() {
        // Only the latest toast is returned, so each check must follow the action meant to raise
        // it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpShowsMembershipTypesRefusesAUsedEmailThenOpensLoginPrefilled() {
        MainActivity main = startApp();
        main.findViewById(R.id.signup).performClick();
        SignUp signUp = follow(main, SignUp.class);
        // Sign-up must show the membership choice with exactly two types, in that order.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.membership_container).getVisibility());
        Spinner types = (Spinner) signUp.findViewById(R.id.spinner_membership);
        assertEquals(2, types.getAdapter().getCount());
        assertEquals("Retail Wholesale", types.getAdapter().getItem(0) + " " + types.getAdapter().getItem(1));

        type(signUp, R.id.fname, "Ravi");
        type(signUp, R.id.lname, "Kumar");
        type(signUp, R.id.email, "asha@example.com");
        type(signUp, R.id.contact, "9000000001");
        type(signUp, R.id.password, "pass1234");
        type(signUp, R.id.c_password, "pass1234");
        // The first attempt uses an address the server already holds; the server's message is
        // shown and no screen starts.
        tapAndWait(signUp, "Sign up");
        assertEquals("A user with this email already exists.", toast());
        assertNull(shadowOf(signUp).getNextStartedActivity());

        type(signUp, R.id.email, "ravi@example.com");
        tapAndWait(signUp, "Sign up");
        // Success opens Login with the address and password just entered already filled in.
        Login login = follow(signUp, Login.class);
        assertEquals("ravi@example.com", text(login, R.id.email));
        assertEquals("pass1234", text(login, R.id.password));
    }

    @Test
    public void signUpChecksItsFieldsInOrderBeforeAnyRequest() {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        waitForRequests();
        // Each row holds a field's id name (or null), the text to type and the toast expected
        // after tapping. The field is filled before the tap, so each message shows every earlier
        // check passed. An address without a dotted ending and a five-digit number are both
        // refused, and an empty confirmation counts as a mismatch, like a different one.
        String[][] steps = {
                {null, null, "Please enter first name"},
                {"fname", "Ravi", "Please enter last name"},
                {"lname", "Kumar", "Please enter valid email"},
                {"email", "ravi@example", "Please enter valid email"},
                {"email", "ravi@example.com", "Please enter valid contact number"},
                {"contact", "90000", "Please enter valid contact number"},
                {"contact", "9000000001", "Please enter password"},
                {"password", "pass1234", "Passwords do not match, Please enter same passwords"},
                {"c_password", "pass123", "Passwords do not match, Please enter same passwords"}};
        for (String[] step : steps) {
            if (step[0] != null) {
                // Ids are resolved by resource name at run time so the table can hold plain
                // strings.
                type(signUp, signUp.getResources().getIdentifier(step[0], "id", signUp.getPackageName()), step[1]);
            }
            tapAndWait(signUp, "Sign up");
            assertEquals(Arrays.toString(step), step[2], toast());
        }
        // After every refusal, no screen has been started.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void loginShowsTheServersRefusalThenStoresTheSessionAndLogoutClearsIt() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.login).performClick();
        Login login = follow(main, Login.class);
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.password, "wrong");
        tapAndWait(login, "Login");
        // A wrong password shows the server's refusal and stores no user name.
        assertEquals("Invalid email or password", toast());
        assertFalse(prefs().contains("userName"));

        type(login, R.id.password, "secret12");
        tapAndWait(login, "Login");
        assertEquals("asha@example.com", prefs().getString("userName", ""));
        assertEquals("1", prefs().getString("userId", ""));
        String session = prefs().getString("sessionid", "");
        // The stored session id is checked straight against the server, which answers 200 while
        // the session is live.
        assertEquals(200, profileStatus(session));
        assertTrue(login.isFinishing());
        // A successful login finishes Login and opens the home screen, which swaps the login panel
        // for the profile panel and logout for login in the toolbar menu.
        MainActivity home = follow(login, MainActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.profileLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loginLayout).getVisibility());
        assertEquals("asha@example.com", text(home, R.id.userEmail));
        assertNotNull(menu(home).findItem(R.id.logout));
        assertNull(menu(home).findItem(R.id.login));

        menu(home).performIdentifierAction(R.id.logout, 0);
        waitForRequests();
        // Logout must remove all three session keys, and the server now refusing the old session
        // with 403 shows the logout reached it.
        assertFalse(prefs().contains("userName") || prefs().contains("userId") || prefs().contains("sessionid"));
        assertEquals(403, profileStatus(session));
        assertEquals(View.VISIBLE, home.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.profileLayout).getVisibility());
        assertNotNull(menu(home).findItem(R.id.login));
    }

    private int profileStatus(String session) throws Exception {
        // A plain connection outside the app sends only the session cookie and reports the profile
        // page's status code.
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/user/home/").openConnection();
        get.setRequestProperty("Cookie", "sessionid=" + session);
        return get.getResponseCode();
    }

    @Test
    public void profileShowsTheUserSetsTheBirthdayAndKeepsAnUpdatedContact() {
        logInAsSeedUser();
        MainActivity main = startApp();
        menu(main).performIdentifierAction(R.id.profile, 0);
        Profile profile = follow(main, Profile.class);
        // The four fields are joined into one string so a single assertion shows them all if any
        // differs.
        assertEquals("Asha Rao 9876543210 1990-4-12", text(profile, R.id.fname) + " " + text(profile, R.id.lname) + " "
                + text(profile, R.id.phone) + " " + text(profile, R.id.birthday));
        assertEquals("Store Credits: 150.00", text(profile, R.id.store_credits));

        tap(profile.findViewById(R.id.birthday), "1990-4-12");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from 0, so (2001, 2, 5) is the fifth of March, shown as
        // "2001-3-5" without zero padding.
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRequests();
        assertEquals("2001-3-5", text(profile, R.id.birthday));

        type(profile, R.id.phone, "9123456789");
        // A name in a non-Latin script checks that saving and reloading keep the characters
        // intact.
        type(profile, R.id.fname, "\u0410\u0448\u0430"); // Cyrillic
        tapAndWait(profile, "Save");
        assertEquals("Successfully Updated", toast());
        profile.finish();

        menu(main).performIdentifierAction(R.id.profile, 0);
        // A fresh Profile must show the saved name, phone and birthday, so the values were kept
        // and not just left in the old screen's fields.
        Profile again = follow(main, Profile.class);
        assertEquals("\u0410\u0448\u0430 9123456789 2001-3-5", text(again, R.id.fname) + " " + text(again, R.id.phone) + " " + text(again, R.id.birthday));
    }

    @Test
    public void profileChecksFirstNameAndContactAndShowsTheServersFieldMessage() {
        logInAsSeedUser();
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        waitForRequests();
        type(profile, R.id.fname, "");
        tapAndWait(profile, "Save");
        // An empty first name is refused, followed by a five-digit contact.
        assertEquals("Please enter a valid first name", toast());
        type(profile, R.id.fname, "Asha");
        type(profile, R.id.phone, "98765");
        tapAndWait(profile, "Save");
        assertEquals("Please enter a valid contact number", toast());
        // eleven digits pass the app's length check; the server's 400 names the field in a list
        type(profile, R.id.phone, "98765432101");
        tapAndWait(profile, "Save");
        // The expected text keeps the trailing "\r\n" that follows the server's field message.
        assertEquals("Enter a valid 10 digit contact number.\r\n", toast());
    }

    @Test
    public void changePasswordPostsAndTheNewPasswordLogsIn() {
        logInAsSeedUser();
        MainActivity main = startApp();
        // Change Password is reached through its entry in the drawer list.
        tap(main.findViewById(R.id.exList), "Change Password");
        ChangePassword change = follow(main, ChangePassword.class);
        type(change, R.id.old_password, "secret12");
        type(change, R.id.new_password, "newpass1");
        type(change, R.id.confirm_password, "newpass1");
        tapAndWait(change, "Change password");
        assertEquals("Password changed successfully", toast());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.password, "secret12");
        tapAndWait(login, "Login");
        // After the change the old password is refused and only the new one finishes Login.
        assertEquals("Invalid email or password", toast());
        type(login, R.id.password, "newpass1");
        tapAndWait(login, "Login");
        assertTrue(login.isFinishing());
    }

    @Test
    public void changePasswordChecksEachFieldAndShowsTheServersRefusal() {
        logInAsSeedUser();
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        String[][] steps = {
                {null, null, "Please enter old password"},
                {"old_password", "secret1", "Please enter new password"},
                {"new_password", "newpass1", "Please repeat new password"},
                {"confirm_password", "newpass2", "New passwords do not match"},
                {"confirm_password", "newpass1", "Old password is incorrect"}};
        for (String[] step : steps) {
            if (step[0] != null) {
                type(change, change.getResources().getIdentifier(step[0], "id", change.getPackageName()), step[1]);
            }
            tapAndWait(change, "Change password");
            assertEquals(Arrays.toString(step), step[2], toast());
        }
        // The screen stays open after every refusal.
        assertFalse(change.isFinishing());
    }

    @Test
    public void myAddressesListsTheSavedOnesAndAddsANewOne() {
        logInAsSeedUser();
        MainActivity main = startApp();
        tap(main.findViewById(R.id.exList), "My Addresses");
        MyAddresses addresses = follow(main, MyAddresses.class);
        // The list must hold exactly one saved address, shown as name, then street with city and
        // PIN, then phone on separate lines.
        assertEquals("[Asha Rao\n12 MG Road, Indiranagar, Bengaluru - 560038\n9876543210]",
                texts(addresses.findViewById(R.id.address_list)).toString());

        tapAndWait(addresses, "Add address");
        // An empty form is refused before any request.
        assertEquals("All fields are required", toast());

        type(addresses, R.id.name, "Asha Rao");
        type(addresses, R.id.address, "4 Lake View");
        type(addresses, R.id.city, "Mysuru");
        type(addresses, R.id.pincode, "570001");
        type(addresses, R.id.contact, "9876543210");
        tapAndWait(addresses, "Add address");
        assertEquals("Address added", toast());
        // The new address comes second, in the same three-line form with city and PIN joined by "
        // - ".
        assertEquals("Asha Rao\n4 Lake View, Mysuru - 570001\n9876543210", texts(addresses.findViewById(R.id.address_list)).get(1));
    }
}
