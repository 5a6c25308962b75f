/*
 * Robolectric tests that drive MainActivity through its four dialogs (dialogMain, dialogStore,
 * dialogSave, dialogPass) and check both the screen and what ends up in the Realtime Database.
 * Each test begins with start(), or with kiosk(), which first saves tablet settings and signs in
 * so the activity skips registration. The app works through posted messages and database
 * callbacks, so nearly every action is followed by idle() to drain the main looper before
 * asserting. idle(millis) advances the looper clock so the app's delayed timers fire. Saved data
 * is read back with read(), and only() requires exactly one child.
 */
package com.ht507.sertracenencuestas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

/** The app's jobs, run from MainActivity on the Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The controller is kept so a test can pause, stop and destroy the activity and then start a
     * fresh one in the same run.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Test
    public void startKeepsScreenOnAsksPermissionsAndHidesFacesUntilConfigIsRead() {
        start();
        // The window must carry FLAG_KEEP_SCREEN_ON. The bitwise test passes no matter which other
        // flags are set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // On the first start, with no permissions granted, both storage and camera are requested.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        assertEquals("v1.0.9", text(activity, R.id.tvVer));
        // With no saved settings and no sign-in, the faces stay hidden and the main dialog shows
        // the sign-in fields.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv01).getVisibility());
        assertNotNull(activity.dialogMain.findViewById(R.id.etUser));

        controller.pause().stop().destroy();
        // After camera is granted, a new start must still ask for storage. The check only confirms
        // storage is requested, not that camera is left out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        start();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void signInChecksItsFieldsAndSavesUserAndPass() {
        start();
        // Empty fields get the Obligatorio error on both inputs.
        signIn("", "");
        assertEquals("Obligatorio", ((EditText) activity.dialogMain.findViewById(R.id.etUser)).getError().toString());
        assertEquals("Obligatorio", ((EditText) activity.dialogMain.findViewById(R.id.etPass)).getError().toString());

        // A three-character password fails sign-in, which needs six or more characters, so a toast
        // appears and the sign-in dialog stays open.
        signIn("admin@tienda.com", "123");
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.dialogMain.isShowing());

        // A valid pair is saved under the user and pass preference keys, and the store list opens
        // next.
        signIn("admin@tienda.com", "secreto1");
        assertEquals("Ingreso Exitoso", ShadowToast.getTextOfLatestToast());
        assertEquals("admin@tienda.com", preferences().getString("user", ""));
        assertEquals("secreto1", preferences().getString("pass", ""));
        assertTrue(activity.dialogStore.isShowing());
    }

    @Test
    public void registeringATabletSavesItAndLaterAnswersCarryIt() {
        start();
        signIn("admin@tienda.com", "secreto1");
        // Picking the first store fills the save dialog with that store's id and name and proposes
        // 3 as the tablet id.
        clickStore(0);
        assertEquals("1", text(activity.dialogSave, R.id.tvStoreID));
        assertEquals("Tienda Centro", text(activity.dialogSave, R.id.tvStoreName));
        assertEquals("3", text(activity.dialogSave, R.id.etTabletID));
        click(activity.dialogSave, R.id.btConfirm);

        // Confirming writes the tablet id back as the store's tablets value, saves it under the id
        // preference key and shows it as ID:3.
        assertEquals("3", read("encuesta/config/tiendas/1/tablets").getValue());
        assertEquals("3", preferences().getString("id", ""));
        assertEquals("ID:3", text(activity, R.id.tvIDT));
        // A face answer given afterwards must carry the store and tablet just registered.
        activity.findViewById(R.id.iv02).performClick();
        idle();
        DataSnapshot answer = only(read("encuesta/datos/segunda/global"));
        assertEquals("1", answer.child("storeId").getValue());
        assertEquals("Tienda Centro", answer.child("storeName").getValue());
        assertEquals("3", answer.child("tabletId").getValue());
    }

    @Test
    public void storeListListsEachStoreOnceAndFollowsTheDatabase() {
        start();
        signIn("admin@tienda.com", "secreto1");
        // A second opening of the store list goes through the config password dialog.
        openConfigPass();
        ((EditText) activity.dialogPass.findViewById(R.id.etPass)).setText("1234");
        click(activity.dialogPass, R.id.btOk);
        // The list was opened twice after sign-in but still has two rows, so the second opening
        // must not append duplicates.
        assertEquals(2, ((ListView) activity.dialogStore.findViewById(R.id.lvStores)).getAdapter().getCount());

        // Confirming with an emptied tablet id is refused with Obligatorio, and store 2's tablets
        // value stays 0.
        clickStore(1);
        ((EditText) activity.dialogSave.findViewById(R.id.etTabletID)).setText("");
        click(activity.dialogSave, R.id.btConfirm);
        assertEquals("Obligatorio", ((EditText) activity.dialogSave.findViewById(R.id.etTabletID)).getError().toString());
        assertEquals("0", read("encuesta/config/tiendas/2/tablets").getValue());
        // Return closes the save dialog without writing anything.
        click(activity.dialogSave, R.id.btReturn);
        assertFalse(activity.dialogSave.isShowing());

        // Deleting both stores reaches the open list through its database listener, which then
        // shows the No hay datos toast.
        FirebaseDatabase.getInstance().getReference().child("encuesta/config/tiendas/1").setValue(null);
        FirebaseDatabase.getInstance().getReference().child("encuesta/config/tiendas/2").setValue(null);
        idle();
        assertEquals("No hay datos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configFromTheDatabaseOpensTheOpeningQuestion() {
        // kiosk() loads the configuration from the database. With the opening question enabled,
        // the main dialog shows it and the screen texts come from the config.
        kiosk();
        assertTrue(activity.dialogMain.isShowing());
        assertEquals("¿Encontró lo que buscaba?", text(activity.dialogMain, R.id.tvQInicial));
        assertEquals("¿Cómo fue su visita hoy?", text(activity, R.id.tvBanner1));
        assertEquals("Mala", text(activity, R.id.tvCara4));
        assertEquals("¡Gracias por su opinión!", text(activity, R.id.tvThanks));
        // After one second, the countdown on the config button reads CONFIG 5.
        idle(1000);
        assertEquals("CONFIG 5", text(activity.dialogMain, R.id.btConfig));
    }

    @Test
    public void configWithoutOpeningQuestionShowsFacesAndACountdown() {
        // Setting activity/0 to the string false turns off the opening question, so the faces are
        // shown directly.
        FirebaseDatabase.getInstance().getReference().child("encuesta/config/activity/0").setValue("false");
        kiosk();
        assertFalse(activity.dialogMain.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv01).getVisibility());
        idle(1000);
        assertEquals("CONFIG 5", text(activity, R.id.btConfig1));
        // After 1000 + 6000 = 7000 ms in total, the config button is hidden.
        idle(6000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btConfig1).getVisibility());
    }

    @Test
    public void faceImagesAreDownloadedSavedAndShown() {
        kiosk();
        // Face images download on a background thread, so the test polls instead of idling once.
        awaitFaces();
        // Each downloaded image is also written to rodelag/encuesta under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "rodelag/encuesta/image04.png").isFile());
        BitmapDrawable face = (BitmapDrawable) ((android.widget.ImageView) activity.findViewById(R.id.iv04)).getDrawable();
        // Compares the top-left pixel of the shown bitmap with a fixed ARGB value, to confirm the
        // downloaded image is on screen.
        assertEquals(0xFFC62828, face.getBitmap().getPixel(0, 0));
    }

    @Test
    public void openingQuestionSavesSiThenThanksAndNoThenTheCommentBox() {
        kiosk();
        // Yes writes one record under primera/global with answer Si, the question text and the
        // store id.
        click(activity.dialogMain, R.id.btYes);
        DataSnapshot answer = only(read("encuesta/datos/primera/global"));
        assertEquals("Si", answer.child("answer").getValue());
        assertEquals("¿Encontró lo que buscaba?", answer.child("quest").getValue());
        assertEquals("1", answer.child("storeId").getValue());
        // The same record is also written under porfecha/<today>/<same key>, so both trees share
        // one push key.
        assertEquals("Si", read("encuesta/datos/primera/porfecha/" + today() + "/" + answer.getKey() + "/answer").getValue());
        // After 15 seconds the thanks text is visible.
        idle(15000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvThanks).getVisibility());

        // After three more seconds the opening question is back. No then saves a second record,
        // giving two children, and opens the product comment box.
        idle(3000);
        click(activity.dialogMain, R.id.btNo);
        assertEquals(2, read("encuesta/datos/primera/global").getChildrenCount());
        assertTrue(activity.dialogStore.isShowing());
        assertEquals("¿Qué producto no encontró?", text(activity.dialogStore, R.id.tvTitle));
    }

    @Test
    public void commentIsSavedAndAnEmptyOneJustCloses() {
        kiosk();
        click(activity.dialogMain, R.id.btNo);
        // The send button reads Finalizar while the box is empty and changes to Enviar once text
        // is typed.
        assertEquals("Finalizar", text(activity.dialogStore, R.id.btSend));
        ((EditText) activity.dialogStore.findViewById(R.id.editComment)).setText("Arroz integral");
        assertEquals("Enviar", text(activity.dialogStore, R.id.btSend));
        // Sending saves the comment with its store data under productos/global and
        // porfecha/<today> with one shared key, then closes the box.
        click(activity.dialogStore, R.id.btSend);
        DataSnapshot comment = only(read("encuesta/datos/productos/global"));
        assertEquals("Arroz integral", comment.child("comment").getValue());
        assertEquals("Tienda Centro", comment.child("storeName").getValue());
        assertEquals("Arroz integral", read("encuesta/datos/productos/porfecha/" + today() + "/" + comment.getKey() + "/comment").getValue());
        assertFalse(activity.dialogStore.isShowing());

        // After 18 seconds No is pressed again. An empty send only closes the box, so
        // productos/global still has one record.
        idle(18000);
        click(activity.dialogMain, R.id.btNo);
        click(activity.dialogStore, R.id.btSend);
        assertFalse(activity.dialogStore.isShowing());
        assertEquals(1, read("encuesta/datos/productos/global").getChildrenCount());
    }

    @Test
    public void faceAnswerIsSavedAndLowFacesOpenTheFollowUpQuestions() {
        kiosk();
        // Face 2 saves answer 2 under segunda with the config question and shows thanks, with no
        // follow-up questions.
        activity.findViewById(R.id.iv02).performClick();
        idle();
        DataSnapshot answer = only(read("encuesta/datos/segunda/global"));
        assertEquals("2", answer.child("answer").getValue());
        assertEquals("¿Cómo fue su visita hoy?", answer.child("quest").getValue());
        assertEquals("2", read("encuesta/datos/segunda/porfecha/" + today() + "/" + answer.getKey() + "/answer").getValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvThanks).getVisibility());

        // Face 3 opens the follow-up list: the title comes from the config and there are two
        // questions.
        activity.findViewById(R.id.iv03).performClick();
        idle();
        assertEquals("Cuéntenos qué pasó", text(activity.dialogMain, R.id.tvBanner2));
        assertEquals(2, ((ListView) activity.dialogMain.findViewById(R.id.lvQuest)).getAdapter().getCount());
    }

    @Test
    public void followUpAnswerIsSavedUnderTheFaceAnswer() {
        kiosk();
        activity.findViewById(R.id.iv04).performClick();
        idle();
        ListView questions = (ListView) activity.dialogMain.findViewById(R.id.lvQuest);
        // Asks the adapter for row 0 with no view to recycle, so its button can be clicked without
        // any layout pass.
        View row = questions.getAdapter().getView(0, null, questions);
        Button answerButton = row.findViewById(R.id.bt2);
        assertEquals("Atención", answerButton.getText().toString());
        answerButton.performClick();
        idle();
        // The picked answer button is disabled.
        assertFalse(answerButton.isEnabled());
        // Reusing the same row view for row 1 must re-enable its button, so the disabled state of
        // one question never carries over to another.
        Button recycled = (Button) questions.getAdapter().getView(1, row, questions).findViewById(R.id.bt2);
        assertTrue(recycled.isEnabled());

        // The reason is stored under razones/global/<face answer key>, which ties it to the face
        // that opened the list. The record holds the question, its id and the reason, and is
        // copied under porfecha.
        String faceKey = only(read("encuesta/datos/segunda/global")).getKey();
        DataSnapshot reason = only(read("encuesta/datos/razones/global/" + faceKey));
        assertEquals("Atención", reason.child("reason").getValue());
        assertEquals("¿Qué no le gustó?", reason.child("quest").getValue());
        assertEquals("1", reason.child("questId").getValue());
        assertEquals("Atención", read("encuesta/datos/razones/porfecha/" + today() + "/" + reason.getKey() + "/reason").getValue());

        // Fin closes the follow-up list and shows thanks.
        click(activity.dialogMain, R.id.btFin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvThanks).getVisibility());

        // A reason picked before the database confirms its face answer still goes under that answer.
        activity.findViewById(R.id.iv03).performClick();
        // The local custom-message broadcast, with questid, quest and reason extras, is delivered
        // synchronously before idle() lets the face write finish.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("custom-message")
                .putExtra("questid", "1").putExtra("quest", "¿Qué no le gustó?").putExtra("reason", "Precio"));
        idle();
        DataSnapshot faces = read("encuesta/datos/segunda/global");
        String secondFaceKey = null;
        // The loop keeps the key of the last child it visits, which the test takes as the second
        // face answer.
        for (DataSnapshot answer : faces.getChildren()) {
            secondFaceKey = answer.getKey();
        }
        assertEquals("Precio", only(read("encuesta/datos/razones/global/" + secondFaceKey)).child("reason").getValue());
    }

    @Test
    public void thanksReturnsToTheOpeningQuestionWithTheQuestionsReadAgain() {
        kiosk();
        // Face 1 shows thanks, and three seconds later the opening question is back.
        activity.findViewById(R.id.iv01).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvThanks).getVisibility());
        idle(3000);
        assertTrue(activity.dialogMain.isShowing());
        assertNotNull(activity.dialogMain.findViewById(R.id.tvQInicial));
        // The follow-up list still has two questions after the return, so the questions were read
        // again.
        activity.findViewById(R.id.iv03).performClick();
        idle();
        assertEquals(2, ((ListView) activity.dialogMain.findViewById(R.id.lvQuest)).getAdapter().getCount());
    }

    @Test
    public void configPasswordIsCheckedBeforeTheStoreList() {
        kiosk();
        openConfigPass();
        // An empty password gets Obligatorio and a wrong one gets a toast. Cancel then closes the
        // dialog without opening the store list.
        click(activity.dialogPass, R.id.btOk);
        assertEquals("Obligatorio", ((EditText) activity.dialogPass.findViewById(R.id.etPass)).getError().toString());
        ((EditText) activity.dialogPass.findViewById(R.id.etPass)).setText("0000");
        click(activity.dialogPass, R.id.btOk);
        assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
        click(activity.dialogPass, R.id.btCancel);
        assertFalse(activity.dialogPass.isShowing());
        assertFalse(activity.dialogStore.isShowing());

        // The right password closes the password dialog and opens the store list.
        openConfigPass();
        ((EditText) activity.dialogPass.findViewById(R.id.etPass)).setText("1234");
        click(activity.dialogPass, R.id.btOk);
        assertFalse(activity.dialogPass.isShowing());
        assertTrue(activity.dialogStore.isShowing());
    }

    @Test
    public void pressingAFaceDarkensItUntilReleaseOrCancel() {
        kiosk();
        View face = activity.findViewById(R.id.iv01);
        // Pressing sets a colour filter on the face's drawable. Releasing or cancelling the touch
        // clears it back to null.
        touch(face, MotionEvent.ACTION_DOWN);
        assertNotNull(((android.widget.ImageView) face).getDrawable().getColorFilter());
        touch(face, MotionEvent.ACTION_UP);
        assertNull(((android.widget.ImageView) face).getDrawable().getColorFilter());
        touch(face, MotionEvent.ACTION_DOWN);
        touch(face, MotionEvent.ACTION_CANCEL);
        assertNull(((android.widget.ImageView) face).getDrawable().getColorFilter());
    }

    @Test
    public void restartWithSavedSettingsAsksNothingAndLoadsEverything() {
        start();
        signIn("admin@tienda.com", "secreto1");
        clickStore(0);
        // Registration and sign-in are saved, then the activity is destroyed so that a fresh one
        // starts from the saved settings.
        click(activity.dialogSave, R.id.btConfirm);
        controller.pause().stop().destroy();

        start();
        // No sign-in fields appear this time: the saved user is used and the opening question
        // shows straight away.
        assertNull(activity.dialogMain.findViewById(R.id.etUser));
        assertEquals("¿Encontró lo que buscaba?", text(activity.dialogMain, R.id.tvQInicial));
        assertEquals("ID:3", text(activity, R.id.tvIDT));
        awaitFaces();
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.iv01)).getDrawable() instanceof BitmapDrawable);

        // After the same activity is stopped and started again, face 4 must still open the two
        // follow-up questions.
        controller.pause().stop().start().resume();
        idle();
        activity.findViewById(R.id.iv04).performClick();
        idle();
        assertEquals(2, ((ListView) activity.dialogMain.findViewById(R.id.lvQuest)).getAdapter().getCount());
    }

    /** A tablet already registered on store 1 as tablet 3, with its user signed in. */
    private void kiosk() {
        // These keys match what registration writes. commit() writes synchronously, so the
        // activity sees them in onCreate. Signing in first means a current user already exists at
        // start.
        preferences().edit().putString("id", "3").putString("user", "admin@tienda.com").putString("pass", "secreto1")
                .putString("store", "Tienda Centro").putString("storeid", "1").commit();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("admin@tienda.com", "secreto1");
        start();
    }

    private void start() {
        // setup() runs create, start, resume and visible. idle() then drains whatever the activity
        // posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Waits for the face images, which download in the background. */
    private void awaitFaces() {
        // Polls for at most 10 seconds, pausing 10 ms between looper drains so background
        // downloads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!(((android.widget.ImageView) activity.findViewById(R.id.iv04)).getDrawable() instanceof BitmapDrawable)
                && System.currentTimeMillis() < end) {
            LockSupport.parkNanos(10000000);
            idle();
        }
    }

    private void signIn(String user, String pass) {
        ((EditText) activity.dialogMain.findViewById(R.id.etUser)).setText(user);
        ((EditText) activity.dialogMain.findViewById(R.id.etPass)).setText(pass);
        click(activity.dialogMain, R.id.btInit);
    }

    private void clickStore(int position) {
        ListView stores = (ListView) activity.dialogStore.findViewById(R.id.lvStores);
        // performItemClick needs a row view, so the adapter builds one for that position. The
        // position is also passed as the id.
        stores.performItemClick(stores.getAdapter().getView(position, null, stores), position, position);
        idle();
    }

    private void openConfigPass() {
        click(activity.dialogMain, R.id.btConfig);
        assertTrue(activity.dialogPass.isShowing());
    }

    static SharedPreferences preferences() {
        // This must be the same preferences file the app uses. UpdateCheckTest also writes through
        // this helper.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.ht507.rodelagencuesta", Context.MODE_PRIVATE);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void touch(View view, int action) {
        // Sends a one-pointer event at (1,1) with no meta state; its down time and event time are
        // both now.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs every task already due on the main looper without moving its clock, so delayed
        // timers stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        // Advances the looper clock by millis and runs each delayed task that falls due, such as
        // countdowns and return timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String today() {
        // The slashes in yyyy/MM/dd make year, month and day separate nested nodes under porfecha.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
    }

    /** The data at a path of the stand-in database, read as the app reads it. */
    private static DataSnapshot read(String path) {
        // A one-slot array lets the anonymous listener hand its snapshot back to this method.
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Draining the looper lets the callback run. The result stays null if it never fires or if
        // the read is cancelled.
        idle();
        return result[0];
    }

    private static DataSnapshot only(DataSnapshot parent) {
        // Fails unless there is exactly one child, then returns that child.
        assertEquals(1, parent.getChildrenCount());
        return parent.getChildren().iterator().next();
    }
}
