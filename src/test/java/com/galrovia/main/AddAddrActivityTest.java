/*
 * Tests the address form against the backend's store for user 4. open saves user 4's login and
 * builds the form, type fills its fields, and stored finds the saved row under the store's lock.
 * The first test adds an address, takes it from the form's result and edits it by id. The second
 * checks the name and phone rule and a save the server refuses. After each test, user 4's
 * addresses are removed so every test starts with none.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import unnamed.AddrInfo;
import unnamed.LoginManager;

/** An address is added and edited on the server; the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class AddAddrActivityTest {
    /**
     * Every test instance keeps the running backend's store, which the server changes and which
     * the test reads under its lock.
     */
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        // Starts the backend once before the tests in this class.
        TestBackend.start();
    }

    @After
    public void dropTheAddressesOfUser4() {
        synchronized (store) {
            // Removing the rows keeps one test's saved address from showing up in the next, where
            // the second test asserts that user 4 has none.
            store.addresses.removeIf(a -> a.user_id == 4);
        }
    }

    private static AddAddrActivity open(Intent intent) {
        LoginManager.getInstance().saveLogin("test-token-4", false);
        // The login is saved before the form is built, so the form sends its requests as user 4.
        return Robolectric.buildActivity(AddAddrActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Store.Address stored(int id) {
        synchronized (store) {
            // Matching the user as well as the id finds only rows that belong to user 4.
            return Store.find(store.addresses, a -> a.id == id && a.user_id == 4);
        }
    }

    @Test
    public void anAddressIsAddedHandedBackAndEdited() {
        AddAddrActivity add = open(new Intent());
        type(add, R.id.name, "大卫");
        type(add, R.id.phone, "13800000004");
        type(add, R.id.region, "上海 上海市 徐汇区");
        type(add, R.id.addr_detail, "武康路 1 号");
        add.findViewById(R.id.save_info).performClick();
        // The form closes itself once the server accepts it, so the test waits for it to finish.
        TestBackend.idleUntil(add::isFinishing, 5000);
        // The new address comes back inside a bundle in the result, and its id is the one the
        // server gave.
        AddrInfo saved = (AddrInfo) shadowOf(add).getResultIntent().getBundleExtra("extra_addr_info")
                .getSerializable("addr");
        assertEquals("武康路 1 号", stored(saved.id).detail);

        // Passing the address's id under "extra_addr_id" opens the form to edit that address.
        AddAddrActivity edit = open(new Intent().putExtra("extra_addr_id", saved.id));
        EditText detail = edit.findViewById(R.id.addr_detail);
        // The stored fields are loaded by a later answer, so the test waits until the detail field
        // shows them.
        TestBackend.idleUntil(() -> detail.getText().toString().equals("武康路 1 号"), 5000);
        detail.setText("武康路 2 号");
        edit.findViewById(R.id.save_info).performClick();
        TestBackend.idleUntil(edit::isFinishing, 5000);
        assertEquals("武康路 2 号", stored(saved.id).detail);
    }

    @Test
    public void theFormNeedsANameAndAPhoneAndKeepsItsInputWhenTheServerRefusesIt() {
        AddAddrActivity add = open(new Intent());
        type(add, R.id.phone, "13800000004");
        add.findViewById(R.id.save_info).performClick();
        // With no name, the save is stopped on the screen and the form shows a toast.
        assertEquals("请输入姓名和电话", ShadowToast.getTextOfLatestToast());

        type(add, R.id.name, "大卫");
        add.findViewById(R.id.save_info).performClick();
        // With a name and phone filled in, the save goes to the server, which refuses it.
        TestBackend.idleUntil(() -> "信息修改失败,请再试一次".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(add.isFinishing());
        // On a refusal the form stays open and keeps what was typed.
        assertEquals("大卫", ((EditText) add.findViewById(R.id.name)).getText().toString());
        synchronized (store) {
            assertFalse(store.addresses.stream().anyMatch(a -> a.user_id == 4));
        }
    }
}
