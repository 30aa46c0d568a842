/*
 * Tests three small screens. UpdateActivity is built with forced and optional updates seeded
 * through Splashscreen statics. Setting's topic checkboxes are checked against their
 * SharedPreferences store. Contact's send button is checked against the posts recorded by
 * ContentServer. Each helper seeds state before building the activity, because the screens read it
 * during setup.
 */
package com.fenritia.mobikimtv.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.TestSupport;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.ContentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Sets the statics before building, then checks that the message is shown and that Cancel is
     * hidden only when the update is forced.
     */
    private static UpdateActivity update(boolean forced) {
        Splashscreen.forceUpdate = forced;
        Splashscreen.updateUrl = "http://content.example/update";
        Splashscreen.updateMessage = "New version";
        UpdateActivity dialog = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertTrue(TestSupport.texts(dialog.findViewById(R.id.tvUpdate)).contains("New version"));
        assertEquals(forced ? View.GONE : View.VISIBLE, dialog.findViewById(R.id.bCancel).getVisibility());
        return dialog;
    }

    /**
     * The update button must start ACTION_VIEW on Splashscreen.updateUrl.
     */
    private static void assertOpensUpdate(Activity dialog) {
        dialog.findViewById(R.id.bUpdate).performClick();
        Intent view = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://content.example/update", view.getDataString());
    }

    @Test
    public void forcedUpdateCannotBeLeft() {
        UpdateActivity dialog = update(true);
        // A forced update ignores back, and following the link does not finish it either.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        assertOpensUpdate(dialog);
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void optionalUpdateCanBeCancelledOrFollowed() {
        UpdateActivity dialog = update(false);
        assertOpensUpdate(dialog);
        // An optional update closes once the link is followed; the test rebuilds it to try Cancel.
        assertTrue(dialog.isFinishing());
        dialog = update(false);
        dialog.findViewById(R.id.bCancel).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void topicsHaveDefaultsAndTogglesAreSaved() {
        // ids and keys pair up by index. The first two topics (matchs, sport) start checked and
        // the other four start unchecked.
        int[] ids = {R.id.cbMatchs, R.id.cbSport, R.id.cbOtherTV, R.id.cbFilms, R.id.cbAnime, R.id.cbSeries};
        String[] keys = {"matchs", "sport", "othertv", "film", "anime", "series"};
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        SharedPreferences prefs = setting.getSharedPreferences("notif_topic", Activity.MODE_PRIVATE);
        for (int i = 0; i < ids.length; i++) {
            CheckBox box = setting.findViewById(ids[i]);
            // The key is the failure message, so a failing assertion names the topic.
            assertEquals(keys[i], i < 2, box.isChecked());
            box.performClick();
            // Each click flips the box and stores the new state. The default passed to getBoolean
            // is the old state, so a key that was never written fails the check.
            assertEquals(keys[i], i >= 2, prefs.getBoolean(keys[i], i < 2));
        }
        // A fresh screen reads the saved values: the first two now unchecked, the rest checked.
        setting = Robolectric.buildActivity(Setting.class).setup().get();
        for (int i = 0; i < ids.length; i++)
            assertEquals(keys[i], i >= 2, ((CheckBox) setting.findViewById(ids[i])).isChecked());
    }

    @Test
    public void contactSendsTypedMessage() throws Exception {
        TestSupport.startServer();
        Contact contact = Robolectric.buildActivity(Contact.class).setup().get();
        EditText input = contact.findViewById(R.id.etMessage);
        // A message of only spaces counts as empty: it raises a toast and nothing is sent.
        input.setText("  ");
        contact.findViewById(R.id.bSend).performClick();
        assertEquals("اكتب رسالتك أولا", ShadowToast.getTextOfLatestToast());
        // Mixes a comma, an accented letter and "&", which must survive form encoding. The
        // surrounding spaces are trimmed before sending, as the check on post.form shows.
        input.setText(" مرحبا, café & more ");
        contact.findViewById(R.id.bSend).performClick();
        // Sending is asynchronous, so the test waits for the success toast; after that the input
        // is cleared.
        assertTrue(TestSupport.waitFor(() -> "تم إرسال الرسالة".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", input.getText().toString());
        // The newest recorded post is the one this click made.
        ContentServer.Post post = ContentServer.posts.get(ContentServer.posts.size() - 1);
        assertEquals("content.example/contact", post.host + post.path);
        assertEquals(Map.of("message", "مرحبا, café & more"), post.form);
    }
}
