/*
 * Runs a one-tablet satisfaction survey. After Firebase email sign-in, it keeps a live copy of the
 * configuration from the Realtime Database (banners, face captions, timers, admin password,
 * follow-up questions), saves four face images from Firebase Storage to external storage and shows
 * them as answer buttons. Each answer is written under a push key in a global list and copied
 * under a year/month/day path; answers 3 and 4 open a follow-up list whose reasons arrive as local
 * broadcasts and are filed under the last answer's key. Handler-posted runnables move the screen
 * from answer to thank-you to reset. A background thread compares a server version file with a
 * fixed code and installs a newer APK only when its signatures match. Store and tablet identity
 * live in SharedPreferences and can only be changed through the password-protected store picker.
 */
package com.ht507.sertracenencuestas;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ht507.sertracenencuestas.adapters.QuestAdapter;
import com.ht507.sertracenencuestas.adapters.StoreAdapter;
import com.ht507.sertracenencuestas.classes.CommClass;
import com.ht507.sertracenencuestas.classes.DatosClass;
import com.ht507.sertracenencuestas.classes.QuestClass;
import com.ht507.sertracenencuestas.classes.ReasonClass;
import com.ht507.sertracenencuestas.classes.StoreClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Almost all state is held in fields shared by UI callbacks, database listeners and posted
 * runnables, all running on the main thread. The showProgressDialog and hideProgressDialog calls
 * made by signIn are inherited from BaseActivity.
 */
public class MainActivity extends BaseActivity {

    /**
     * All three permissions are requested together by verifyPermissions, although that method only
     * checks write-storage and camera before deciding to ask.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Request code passed with the permission request in verifyPermissions.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * strID, strNombre and strTablets hold the store most recently parsed by setUpdates. imgID is
     * the file name of the image being downloaded. sKey is the push key of the latest answer
     * written by saveData, and the reason receiver files reasons under it. sSubKey is the key of
     * the latest stored reason.
     */
    String strID, strNombre, strTablets, imgID, sKey, sSubKey;

    /**
     * facesDownloaded counts finished ImageDownloader tasks, and reaching 4 triggers asignarFotos.
     * answerDelay and thanksDelay are milliseconds: how long the thank-you text stays up, and how
     * long a dialog may sit idle before the thank-you screen.
     */
    Integer facesDownloaded, answerDelay, thanksDelay, idleDelay;

    TextView mTvCara1, mTvCara2, mTvCara3, mTvCara4, mTvBanner1, mTvBanner2, mTvThanks, mTvVer, mTvIDT, mTvWait;

    StorageReference storageRef;
    /**
     * Bitmaps decoded from the saved face files by asignarFotos and assigned to the four face
     * ImageViews.
     */
    Bitmap photoFace1, photoFace2, photoFace3, photoFace4, myImage;

    ImageView mIv01, mIv02, mIv03, mIv04;

    Button mBtConfig, mBtConfig1;

    /**
     * countdown starts at 6 and is decremented once per second by either timer runnable until it
     * reaches 0. It is never set back to 6, so the CONFIG buttons can only be offered during the
     * first countdown after launch. initialCount becomes 1 once initialQuest has started that
     * countdown.
     */
    Integer countdown, initialCount;

    /**
     * Four dialogs are reused by swapping layouts with setContentView. dialogMain holds the login
     * form, the initial question and the follow-up answers. dialogStore holds the store list and
     * the product comment form. dialogSave confirms the tablet ID, and dialogPass asks for the
     * admin password.
     */
    Dialog dialogMain, dialogStore, dialogSave, dialogPass;
    ProgressDialog pDiag;

    StoreAdapter storeAdapter;
    /**
     * Each listener is kept in a field so it can be removed before a new one is attached. Without
     * that, every reload would add another listener and repeat the callbacks.
     */
    ChildEventListener storesListener, questsListener;
    ValueEventListener configListener;
    QuestAdapter questAdapter;

    ListView mLvStores, mLvQuest;

    /**
     * aStores feeds the store picker and is kept in sync by setUpdates. aQuests feeds the
     * follow-up answer list and is refilled by findQuests.
     */
    ArrayList<StoreClass> aStores;
    ArrayList<QuestClass> aQuests;

    EditText mEtEmail, mEtPass;

    /**
     * sAct0 is the "true"/other switch for the initial question, sBan0..sBan3 are the four banner
     * texts and sConPass is the admin password, all loaded by buscarBanners. sbt1..sbt6 are
     * scratch slots for the answer options of one question while findQuests builds it.
     */
    String sId, sEmail, sPass, sStoreID, sStore, sCara1, sCara2, sCara3, sCara4,
            sbt1, sbt2, sbt3, sbt4, sbt5, sbt6, sAct0,
            sBan0, sBan1, sBan2, sBan3, sThanks, sConPass;

    FirebaseAuth mAuth;
    FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Created in onCreate on the main thread, so every runnable posted to them runs on the UI
     * thread and can touch views directly.
     */
    Handler hdlTimer, hdlFaces, handlerAnsw, handlerThanks, hdlConfig;

    SharedPreferences sharedPreferences;

    Runnable runnTimer, runnTimerMain, runnFaces, runnableAnsw, runnableThanks;

    /**
     * Both handles come from FirebaseDatabase.getInstance(). QuestRef is used only for the
     * one-shot reads of each question's answer options.
     */
    FirebaseDatabase dbRef, QuestRef;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below depend on their order: the preferences must exist before the update
        // thread starts, because checkNewVer reads the update URL from them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keep the Activity on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Verifica el permiso para escribir y leer de almacenamiento interno
        verifyPermissions(this);

        //Preferencias
        sharedPreferences = this.getSharedPreferences("com.ht507.rodelagencuesta", Context.MODE_PRIVATE);

        //Buscar actualizaciones de la app, fuera del hilo de la pantalla
        new Thread(new Runnable() {
            @Override
            public void run() {
                // checkNewVer blocks while it waits for the version download, so it runs on this
                // worker thread and does not hold up the UI thread.
                checkNewVer();
            }
        }).start();

        //Inicializar Firebase
        mAuth = FirebaseAuth.getInstance();

        mIv01 = findViewById(R.id.iv01);
        mIv02 = findViewById(R.id.iv02);
        mIv03 = findViewById(R.id.iv03);
        mIv04 = findViewById(R.id.iv04);

        mTvBanner1 = findViewById(R.id.tvBanner1);
        mTvBanner2 = findViewById(R.id.tvBanner2);

        mTvThanks = findViewById(R.id.tvThanks);
        mTvVer = findViewById(R.id.tvVer);
        mTvIDT = findViewById(R.id.tvIDT);
        mTvWait = findViewById(R.id.tvWait);

        mTvCara1 = findViewById(R.id.tvCara1);
        mTvCara2 = findViewById(R.id.tvCara2);
        mTvCara3 = findViewById(R.id.tvCara3);
        mTvCara4 = findViewById(R.id.tvCara4);

        // Built once here and reused. Every later screen only changes their content view.
        dialogMain = new Dialog(this, R.style.DialogTheme);
        dialogStore = new Dialog(this, R.style.DialogTheme);
        dialogSave = new Dialog(this, R.style.DialogTheme);
        dialogPass = new Dialog(this, R.style.DialogTheme);

        // The progress dialog is created here, but signIn shows and hides its progress through the
        // inherited helpers.
        pDiag = new ProgressDialog(this);

        aStores = new ArrayList<>();
        aQuests = new ArrayList<>();

        mBtConfig = findViewById(R.id.btConfig);
        mBtConfig1 = findViewById(R.id.btConfig1);

        // handlerAnsw drives the reset after the thank-you text, and handlerThanks drives the idle
        // timeout that leads to the thank-you text.
        handlerAnsw = new Handler();
        handlerThanks = new Handler();

        hdlConfig = new Handler();
        hdlTimer = new Handler();
        hdlFaces = new Handler();

        // Default delays in milliseconds, used until buscarBanners replaces them with timers t1
        // and t3 from the config. With these defaults, an idle dialog turns into the thank-you
        // text after 15 s, and that text stays up for 3 s.
        answerDelay = 3000;
        idleDelay = 10000;
        thanksDelay = 15000;

        // The faces and captions stay hidden until the config listener first fires and makes them
        // visible.
        mIv01.setVisibility(View.INVISIBLE);
        mIv02.setVisibility(View.INVISIBLE);
        mIv03.setVisibility(View.INVISIBLE);
        mIv04.setVisibility(View.INVISIBLE);

        mTvBanner1.setVisibility(View.INVISIBLE);
        mTvCara1.setVisibility(View.INVISIBLE);
        mTvCara2.setVisibility(View.INVISIBLE);
        mTvCara3.setVisibility(View.INVISIBLE);
        mTvCara4.setVisibility(View.INVISIBLE);

        mBtConfig1.setVisibility(View.INVISIBLE);

        // Ends the thank-you text and starts the next respondent. It closes any dialog, then shows
        // the initial question if sAct0 is "true" or the bare faces otherwise. It assumes the
        // config listener has already set sAct0.
        runnableAnsw = new Runnable() {
            @Override
            public void run() {
                if (dialogMain.isShowing()) {
                    dialogMain.dismiss();
                }

                if (sAct0.equals("true")){
                    initialQuest(sBan0);
                } else {
                    viewFaces();
                }

                // Reloads the follow-up questions so the next respondent sees the current config.
                // findQuests also clears the list and swaps its child listener itself.
                aQuests.clear();
                findQuests();
                facesDownloaded = 0;

            }
        };

        // The timeout and finish step: it closes both dialogs, hides the faces and captions, shows
        // the thank-you text, and then hands over to runnableAnsw after answerDelay.
        runnableThanks = new Runnable() {
            @Override
            public void run() {
                if (dialogMain.isShowing()) {
                    dialogMain.dismiss();
                }
                if (dialogStore.isShowing()) {
                    dialogStore.dismiss();
                }
                mIv01.setVisibility(View.INVISIBLE);
                mIv02.setVisibility(View.INVISIBLE);
                mIv03.setVisibility(View.INVISIBLE);
                mIv04.setVisibility(View.INVISIBLE);

                mTvBanner1.setVisibility(View.INVISIBLE);
                mTvCara1.setVisibility(View.INVISIBLE);
                mTvCara2.setVisibility(View.INVISIBLE);
                mTvCara3.setVisibility(View.INVISIBLE);
                mTvCara4.setVisibility(View.INVISIBLE);

                mTvThanks.setVisibility(View.VISIBLE);

                // Removing before posting leaves at most one pending reset, however many times
                // this runnable is triggered.
                handlerAnsw.removeCallbacks(runnableAnsw);
                handlerAnsw.postDelayed(runnableAnsw, answerDelay);
            }
        };

        // Worked run of the shared counter: the first tick after 1 s shows "CONFIG 5", and the
        // sixth tick reaches 0 and hides the button. Both timer runnables decrement the same
        // counter.
        countdown = 6;
        initialCount = 0;

        // Counts down on the CONFIG button inside the initial-question dialog. It reposts itself
        // each second while the counter is above 0.
        runnTimer = new Runnable() {
            @Override
            public void run() {
                countdown--;
                mBtConfig.setText("CONFIG " + countdown);
                if (countdown > 0) {
                    hdlTimer.postDelayed(runnTimer, 1000);
                } else if (countdown == 0) {
                    mBtConfig.setVisibility(View.INVISIBLE);
                }
            }
        };

        // The same countdown for the main-screen CONFIG button, used when the initial question is
        // turned off.
        runnTimerMain = new Runnable() {
            @Override
            public void run() {
                countdown--;
                mBtConfig1.setText("CONFIG " + countdown);
                if (countdown > 0) {
                    hdlTimer.postDelayed(runnTimerMain, 1000);
                } else if (countdown == 0) {
                    mBtConfig1.setVisibility(View.INVISIBLE);
                }
            }
        };

        // Posted 300 ms after the initial-question dialog opens, so the faces are already visible
        // behind it.
        runnFaces = new Runnable() {
            @Override
            public void run() {
                viewFaces();
            }
        };

        try {
            // The version label is a fixed string. checkNewVer uses its own hard-coded code, not
            // this text.
            mTvVer.setText("v1.0.9");
        } catch (Exception e) {
        }

        mTvThanks.setVisibility(View.INVISIBLE);

        // Runs on every auth-state callback, including the one Firebase delivers when onStart
        // registers the listener. So with a signed-in user, config, questions and faces are
        // reloaded each time the activity starts.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {

                    Toast.makeText(MainActivity.this, "Ingreso Exitoso",
                            Toast.LENGTH_LONG).show();

                    // Stores the credentials last entered in mostrarConfig, so validarConfig finds
                    // them on later resumes and does not show the login form again.
                    sharedPreferences.edit().putString("user", sEmail).apply();
                    sharedPreferences.edit().putString("pass", sPass).apply();

                    try {
                        sId = sharedPreferences.getString("id","");
                        sEmail = sharedPreferences.getString("user", "");
                        sPass = sharedPreferences.getString("pass", "");
                        // A missing tablet ID means no store has been chosen yet. The store picker
                        // opens straight away and the login dialog is closed.
                        if (TextUtils.isEmpty(sId) || TextUtils.isEmpty(sEmail) || TextUtils.isEmpty(sPass)) {
                            selectStore();
                            if (dialogMain.isShowing()) {
                                dialogMain.dismiss();
                            }
                        }
                        if (!TextUtils.isEmpty(sId)) {
                            mTvIDT.setText("ID:" + sId);
                        }

                        // Attaches the config listener, which also loads the follow-up questions.
                        // Must run after sign-in because it reads the database.
                        buscarBanners();

                        //Crear ruta de carpeta si no existe
                        File f = new File(Environment.getExternalStorageDirectory(), "rodelag/encuesta/");

                        // Both branches download the faces. mkdirs only makes sure ImageDownloader
                        // has a folder to write the PNG files into.
                        if (!f.exists()) {
                            f.mkdirs();
                            bajarCaras();
                        } else {
                            bajarCaras();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        // OnTockListener para la imagen de la cara 1
        mIv01.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Darkens the face while the finger is down and clears the tint on release or
                // cancel.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        //overlay is black with transparency of 0x77 (119)
                        view.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ImageView view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // and calls selection.
                return false;
            }


        });
        // OnTouchListener para la imagen 2
        mIv02.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press tint as the first face.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        //overlay is black with transparency of 0x77 (119)
                        view.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ImageView view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
        // OnTouchListener para la imagen de la cara 3
        mIv03.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press tint as the first face.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        //overlay is black with transparency of 0x77 (119)
                        view.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ImageView view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
        // OnTouchListener para la imagen de la cara 4
        mIv04.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press tint as the first face.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        //overlay is black with transparency of 0x77 (119)
                        view.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ImageView view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        // ClickListener para el boton 1
        mIv01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Answer codes are the strings "1" to "4". selection saves the code and ends at
                // once for 1 and 2, or opens the follow-up list for 3 and 4.
                selection("1");
            }
        });

        // ClickListener para el boton 2
        mIv02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection("2");
            }
        });

        // ClickListener para el boton 3
        mIv03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection("3");
            }
        });

        // ClickListener para el boton 4
        mIv04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection("4");
            }
        });

        // The main-screen CONFIG button opens the password prompt before the store picker can be
        // reached.
        mBtConfig1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configPass();
            }
        });

        // Listens for local "custom-message" broadcasts carrying a selected reason. The receiver
        // is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));

    }

    //Esta funcion muestra las caras de inicio
    private void viewFaces() {
        // Shows the four faces, their captions and the question banner, and hides the thank-you
        // text. Dialogs are left as they are.
        mIv01.setVisibility(View.VISIBLE);
        mIv02.setVisibility(View.VISIBLE);
        mIv03.setVisibility(View.VISIBLE);
        mIv04.setVisibility(View.VISIBLE);

        mTvBanner1.setVisibility(View.VISIBLE);
        mTvCara1.setVisibility(View.VISIBLE);
        mTvCara2.setVisibility(View.VISIBLE);
        mTvCara3.setVisibility(View.VISIBLE);
        mTvCara4.setVisibility(View.VISIBLE);

        mTvThanks.setVisibility(View.INVISIBLE);

    }

    /**
     * Shows the yes/no question that comes before the faces, with Qinit as its text. "No" leads to
     * the product comment form, and "Si" leads to the thank-you timeout.
     */
    private void initialQuest(String Qinit) {
        dialogMain.setContentView(R.layout.pregunta_inicial);

        Button mBtNo, mBtYes;
        TextView mTvQInicial;

        mBtNo = dialogMain.findViewById(R.id.btNo);
        mBtYes = dialogMain.findViewById(R.id.btYes);
        // mBtConfig is rebound to the button in this dialog's layout, so runnTimer updates and
        // hides this copy.
        mBtConfig = dialogMain.findViewById(R.id.btConfig);
        mTvQInicial = dialogMain.findViewById(R.id.tvQInicial);

        // With empty text, the question text from the layout stays in place.
        if (!TextUtils.isEmpty(Qinit)) {
            mTvQInicial.setText(Qinit);
        }

        // The CONFIG button appears only before the countdown has ever started, that is, on the
        // first initial question after launch.
        if (initialCount.equals(0) && countdown.equals(6)) {
            mBtConfig.setVisibility(View.VISIBLE);
        } else {
            mBtConfig.setVisibility(View.INVISIBLE);
        }

        mBtConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configPass();
            }
        });

        mBtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A "No" is logged in the primera list with the initial banner as its question,
                // then the product comment form opens with banner 3 as its title.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String sDate = sdf.format(new Date());
                saveInit(sStoreID, sStore, sId, sBan0, "No",sDate);
                productNotFound(sBan3);
            }
        });

        mBtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String sDate = sdf.format(new Date());
                // A "Si" is logged the same way, and the thank-you text follows after thanksDelay.
                // The faces posted below stay visible meanwhile.
                saveInit(sStoreID, sStore, sId, sBan0, "Si", sDate);
                handlerThanks.removeCallbacks(runnableThanks);
                handlerThanks.postDelayed(runnableThanks, thanksDelay);
                dialogMain.dismiss();
            }
        });

        dialogMain.show();

        // Starts the countdown only once. Setting initialCount to 1 keeps a second timer chain
        // from running on the same counter.
        if (initialCount.equals(0) && countdown.equals(6)) {
            hdlTimer.postDelayed(runnTimer, 1000);
            initialCount = 1;
        }

        // The faces are shown 300 ms later, behind the dialog.
        hdlFaces.postDelayed(runnFaces, 300);

    }

    /**
     * Admin gate for the store picker: the entry must equal sConPass from the config. Until the
     * config has loaded, sConPass is null and every entry is rejected.
     */
    private void configPass(){
        dialogPass.setContentView(R.layout.config_pass);
        // Not cancelable, so the back key cannot close it. Only Cancel or a correct password does.
        dialogPass.setCancelable(false);

        EditText mEtPass;
        Button mBtOk, mBtCancel;

        mEtPass = dialogPass.findViewById(R.id.etPass);
        mBtOk = dialogPass.findViewById(R.id.btOk);
        mBtCancel = dialogPass.findViewById(R.id.btCancel);

        mBtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sEtPass = mEtPass.getText().toString();
                if (TextUtils.isEmpty(sEtPass)) {
                    mEtPass.setError("Obligatorio");
                } else {
                    if (!sEtPass.equals(sConPass)) {
                        Toast.makeText(MainActivity.this, "Contraseña incorrecta", Toast.LENGTH_SHORT).show();
                        mEtPass.selectAll();
                        mEtPass.requestFocus();
                    } else {
                        // The survey dialog is closed first so the store picker is not stacked on
                        // top of it.
                        if (dialogMain.isShowing()) {
                            dialogMain.dismiss();
                        }
                        selectStore();
                        dialogPass.dismiss();
                    }
                }
            }
        });

        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPass.dismiss();
            }
        });

        dialogPass.show();
    }

    /**
     * Resets the counter, then starts the four downloads. Each ImageDownloader ends in
     * onPostExecute even after a caught I/O error, so the counter still reaches 4 and asignarFotos
     * runs with whatever files exist.
     */
    private void bajarCaras() {
        facesDownloaded = 0;
        infoFoto("image01");
        infoFoto("image02");
        infoFoto("image03");
        infoFoto("image04");
    }

    /**
     * Hides the faces, saves the tapped code with banner 1 as its question, then branches on the
     * code.
     */
    private void selection(String s) {
        mIv01.setVisibility(View.INVISIBLE);
        mIv02.setVisibility(View.INVISIBLE);
        mIv03.setVisibility(View.INVISIBLE);
        mIv04.setVisibility(View.INVISIBLE);

        mTvCara1.setVisibility(View.INVISIBLE);
        mTvCara2.setVisibility(View.INVISIBLE);
        mTvCara3.setVisibility(View.INVISIBLE);
        mTvCara4.setVisibility(View.INVISIBLE);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String sDate = sdf.format(new Date());
        // saveData sets sKey before it returns, so any reason chosen in the follow-up list is
        // filed under this answer.
        saveData(sStoreID, sStore, sId, sBan1, s, sDate);

        // Codes 1 and 2 need no follow-up. Any pending timeout is cancelled and the reset is
        // scheduled after answerDelay.
        if (s.equals("1") || s.equals("2")) {
            mTvBanner1.setVisibility(View.INVISIBLE);
            mTvThanks.setVisibility(View.VISIBLE);
            handlerThanks.removeCallbacks(runnableThanks);
            handlerAnsw.removeCallbacks(runnableAnsw);
            handlerAnsw.postDelayed(runnableAnsw, answerDelay);
        } else {
            // Codes 3 and 4 open the follow-up list. The dialog is not cancelable, so it ends
            // through Fin or the idle timeout.
            dialogMain.setContentView(R.layout.respuestas);
            dialogMain.setCancelable(false);

            Button mBtFin;

            mLvQuest = dialogMain.findViewById(R.id.lvQuest);
            mTvBanner2 = dialogMain.findViewById(R.id.tvBanner2);
            mBtFin = dialogMain.findViewById(R.id.btFin);

            mTvBanner2.setText(sBan2);

            // If the questions have not arrived yet, the list is left without an adapter and shows
            // nothing.
            if (aQuests.size() > 0) {
                questAdapter = new QuestAdapter(MainActivity.this, R.layout.questions, aQuests);
                mLvQuest.setAdapter(questAdapter);
            }

            mBtFin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handlerThanks.removeCallbacks(runnableThanks);
                    // Fin brings up the thank-you text at once, without waiting for the idle
                    // timeout.
                    handlerThanks.postDelayed(runnableThanks, 0);
                }
            });

            // The idle timeout starts here, and each reason received through the broadcast
            // restarts it.
            handlerThanks.removeCallbacks(runnableThanks);
            handlerThanks.postDelayed(runnableThanks, thanksDelay);

            dialogMain.show();

        }

    }

    /**
     * Stores one chosen reason under razones/global/<sKey>/<new push key>. Once the write
     * completes, it copies the reason under a date path with the same push key. Reasons are
     * therefore grouped by the answer saved last by saveData.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String questId = intent.getStringExtra("questid");
            String quest = intent.getStringExtra("quest");
            String reason = intent.getStringExtra("reason");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String sDate = sdf.format(new Date());

            try {
                if (dbRef == null) {
                    dbRef = FirebaseDatabase.getInstance();
                }

                // questId, quest and reason come from the broadcast extras and are written exactly
                // as received.
                ReasonClass data = new ReasonClass(sStoreID, sStore, sId, questId, quest, sKey, reason, sDate);
                dbRef.getReference()
                        .child("encuesta/datos/razones/global")
                        .child(sKey)
                        .push()
                        .setValue(data, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                // The completion callback returns the reference that was written.
                                // Its key becomes the child key of the date copy.
                                sSubKey = databaseReference.getKey();
                                // Each reason cancels any pending reset and restarts the idle
                                // timeout, giving the respondent time to pick more reasons.
                                handlerAnsw.removeCallbacks(runnableAnsw);
                                handlerThanks.removeCallbacks(runnableThanks);
                                handlerThanks.postDelayed(runnableThanks, thanksDelay);

                                final ReasonClass data = new ReasonClass(sStoreID, sStore, sId, questId, quest, sKey, reason, sDate);

                                final String sA, sM, sD;

                                // The year/month/day segments come from the clock when the write
                                // completes, not from sDate. The zero-padded patterns give paths
                                // such as porfecha/<yyyy>/<MM>/<dd>/<key>.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
                                sA = sdf.format(new Date());

                                SimpleDateFormat sdf1 = new SimpleDateFormat("MM", Locale.getDefault());
                                sM = sdf1.format(new Date());

                                SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.getDefault());
                                sD = sdf2.format(new Date());

                                dbRef.getReference()
                                        .child("encuesta/datos/razones/porfecha/" + sA + "/" + sM + "/" + sD + "/")
                                        .child(sSubKey)
                                        .setValue(data);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Replaces any previous config listener and attaches a new one. Its callback runs once with
     * the current config and again on every config change, each time resetting the screen.
     */
    private void buscarBanners() {
        if (dbRef == null) {
            dbRef = FirebaseDatabase.getInstance();
        }
        if (configListener != null) dbRef.getReference().child("encuesta/config/").removeEventListener(configListener);
        dbRef.getReference()
                .child("encuesta/config/")
                .addValueEventListener(configListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        try {
                            // The mode switch is read first. A missing child makes getValue()
                            // return null and toString() throw, the catch below swallows it, and
                            // every field after the failing line keeps its previous value.
                            sAct0 = dataSnapshot.child("activity").child("0").getValue().toString();
                            if (sAct0.equals("true")) {
                                sBan0 = dataSnapshot.child("banners").child("0").getValue().toString();
                                if (mTvWait.getVisibility() == View.VISIBLE) {
                                    mTvWait.setVisibility(View.INVISIBLE);
                                }

                                // With the initial question on, each config change shows it again
                                // and brings up the faces behind it.
                                initialQuest(sBan0);

                                mTvWait.setVisibility(View.INVISIBLE);

                                mIv01.setVisibility(View.VISIBLE);
                                mIv02.setVisibility(View.VISIBLE);
                                mIv03.setVisibility(View.VISIBLE);
                                mIv04.setVisibility(View.VISIBLE);

                                mTvBanner1.setVisibility(View.VISIBLE);
                                mTvCara1.setVisibility(View.VISIBLE);
                                mTvCara2.setVisibility(View.VISIBLE);
                                mTvCara3.setVisibility(View.VISIBLE);
                                mTvCara4.setVisibility(View.VISIBLE);

                                mBtConfig1.setVisibility(View.INVISIBLE);
                            } else {
                                // With the initial question off, any open survey dialog is closed
                                // and the faces are shown directly.
                                if (dialogMain.isShowing()) {
                                    dialogMain.dismiss();
                                }
                                mTvWait.setVisibility(View.INVISIBLE);

                                mIv01.setVisibility(View.VISIBLE);
                                mIv02.setVisibility(View.VISIBLE);
                                mIv03.setVisibility(View.VISIBLE);
                                mIv04.setVisibility(View.VISIBLE);

                                mTvBanner1.setVisibility(View.VISIBLE);
                                mTvCara1.setVisibility(View.VISIBLE);
                                mTvCara2.setVisibility(View.VISIBLE);
                                mTvCara3.setVisibility(View.VISIBLE);
                                mTvCara4.setVisibility(View.VISIBLE);

                                mBtConfig1.setVisibility(View.INVISIBLE);

                                // The main-screen CONFIG button is offered only while the shared
                                // countdown has not started. Later config changes leave it hidden.
                                if (countdown.equals(6)) {
                                    mBtConfig1.setVisibility(View.VISIBLE);
                                    hdlTimer.postDelayed(runnTimerMain, 1000);
                                } else {
                                    mBtConfig1.setVisibility(View.INVISIBLE);
                                }

                            }
                            sBan1 = dataSnapshot.child("banners").child("1").getValue().toString();
                            sBan2 = dataSnapshot.child("banners").child("2").getValue().toString();
                            sBan3 = dataSnapshot.child("banners").child("3").getValue().toString();

                            mTvBanner1.setText(sBan1);

                            sCara1 = dataSnapshot.child("caras").child("1").getValue().toString();
                            sCara2 = dataSnapshot.child("caras").child("2").getValue().toString();
                            sCara3 = dataSnapshot.child("caras").child("3").getValue().toString();
                            sCara4 = dataSnapshot.child("caras").child("4").getValue().toString();

                            mTvCara1.setText(sCara1);
                            mTvCara2.setText(sCara2);
                            mTvCara3.setText(sCara3);
                            mTvCara4.setText(sCara4);

                            sThanks = dataSnapshot.child("gracias").child("1").getValue().toString();
                            mTvThanks.setText(sThanks);

                            // Timers are read as Integer milliseconds. A non-numeric value throws
                            // inside the try, so sConPass below is not updated either.
                            answerDelay = dataSnapshot.child("timers").child("t1").getValue(Integer.class);
                            idleDelay = dataSnapshot.child("timers").child("t2").getValue(Integer.class);
                            thanksDelay = dataSnapshot.child("timers").child("t3").getValue(Integer.class);

                            // The admin password is read last and checked by configPass.
                            sConPass = dataSnapshot.child("pass").child("1").getValue().toString();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
        // Questions are reloaded each time the listener is attached, independent of config
        // changes.
        findQuests();
    }

    /**
     * Login form prefilled with any stored credentials. On success, the auth-state listener
     * carries on, so this method does not close the dialog itself.
     */
    private void mostrarConfig() {
        dialogMain.setContentView(R.layout.config);
        dialogMain.setCancelable(false);

        mEtEmail = dialogMain.findViewById(R.id.etUser);
        mEtPass = dialogMain.findViewById(R.id.etPass);

        Button mBtInit = dialogMain.findViewById(R.id.btInit);

        // Empty stored values become empty fields, which validateForm then rejects.
        if (TextUtils.isEmpty(sEmail)) {
            mEtEmail.setText("");
        } else {
            mEtEmail.setText(sEmail);
        }

        if (TextUtils.isEmpty(sPass)) {
            mEtPass.setText("");
        } else {
            mEtPass.setText(sPass);
        }

        mBtInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed values go into the fields first, because the auth listener later saves
                // sEmail and sPass to preferences.
                sEmail = mEtEmail.getText().toString();
                sPass = mEtPass.getText().toString();
                if (!validateForm()) {
                    return;
                }
                signIn(sEmail, sPass);
            }
        });

        dialogMain.show();

    }

    /**
     * Reloads the tablet and store identity from preferences on every resume. A missing ID, user
     * or password opens the login form. Store name and store ID are read but not checked.
     */
    private void validarConfig() {
        try {
            sId = sharedPreferences.getString("id","");
            sEmail = sharedPreferences.getString("user", "");
            sPass = sharedPreferences.getString("pass", "");
            sStore = sharedPreferences.getString("store","");
            sStoreID = sharedPreferences.getString("storeid","");
            if (TextUtils.isEmpty(sId) || TextUtils.isEmpty(sEmail) || TextUtils.isEmpty(sPass)) {
                mostrarConfig();
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        validarConfig();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so auth callbacks arrive only while the
        // activity is visible.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Success is handled by the auth-state listener, not here. This callback only reports a
     * failure and hides the progress dialog.
     */
    private void signIn(String email, String password) {
        showProgressDialog();
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(MainActivity.this, "Authentication failed.",
                                    Toast.LENGTH_LONG).show();
                        }
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Both fields are checked before returning, so the user sees the error on every empty field at
     * once.
     */
    private boolean validateForm() {
        boolean valid = true;

        String email = mEtEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            mEtEmail.setError("Obligatorio");
            valid = false;
        } else {
            mEtEmail.setError(null);
        }

        String password = mEtPass.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mEtPass.setError("Obligatorio");
            valid = false;
        } else {
            mEtPass.setError(null);
        }

        return valid;
    }

    /**
     * Clears the list and reattaches the store listener. onChildAdded then fires once for every
     * existing store, rebuilding aStores, and again for each store added later.
     */
    private void findStores(){
        dbRef = FirebaseDatabase.getInstance();
        if (storesListener != null) dbRef.getReference().child("encuesta/config/tiendas").removeEventListener(storesListener);
        aStores.clear();
        dbRef.getReference().child("encuesta/config/tiendas")
                .addChildEventListener(storesListener = new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        setUpdates(dataSnapshot, "A");
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        setUpdates(dataSnapshot, "S");
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        setUpdates(dataSnapshot, "R");
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Applies one child event to aStores: "A" appends, "S" replaces the entry with the same id,
     * "R" removes every entry with that id. id, nombre and tablets are read from the store node,
     * and a missing one throws.
     */
    private void setUpdates(DataSnapshot ds, String sTyp) {
        for (DataSnapshot snapshot : ds.getChildren()) {
            strID = ds.child("id").getValue().toString();
            strNombre = ds.child("nombre").getValue().toString();
            strTablets = ds.child("tablets").getValue().toString();

        }

        if (!(sTyp.equals("S"))) {
            if (sTyp.equals("A")) {
                aStores.add(new StoreClass(strID, strNombre, strTablets));
            } else if (sTyp.equals("R")) {
                // Iterates backwards so removing an element does not shift the entries still to be
                // checked.
                for (int i = aStores.size() - 1; i >= 0; i--) if (aStores.get(i).getId().equals(strID)) aStores.remove(i);
            }
        } else {
            for (int i = 0; i < aStores.size(); i++) if (aStores.get(i).getId().equals(strID)) aStores.set(i, new StoreClass(strID, strNombre, strTablets));
        }
        //Populate the ListView
        if (aStores.size() > 0) {
            storeAdapter = new StoreAdapter(this, R.layout.stores, aStores);
            mLvStores.setAdapter(storeAdapter);
        } else {
            // Shown, for example, after the last store is removed.
            Toast.makeText(this, "No hay datos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the store list. findStores fills it asynchronously, so rows can appear after the
     * dialog is already visible.
     */
    private void selectStore(){
        dialogStore.setContentView(R.layout.select_store);
        dialogStore.setCancelable(false);

        mLvStores = dialogStore.findViewById(R.id.lvStores);

        findStores();

        mLvStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView mTvId, mTvNombre, mTvTablets;
                // Values are taken from the text shown in the tapped row, not from aStores.
                mTvId = view.findViewById(R.id.tvId);
                mTvNombre = view.findViewById(R.id.tvNombre);
                mTvTablets = view.findViewById(R.id.tvTablets);
                String ssID = mTvId.getText().toString();
                String ssName = mTvNombre.getText().toString();
                String ssTabs = mTvTablets.getText().toString();

                guardarDatos(ssID, ssName, ssTabs);
                if (dialogStore.isShowing()) {
                    dialogStore.dismiss();
                }
            }
        });
        dialogStore.show();
    }

    /**
     * Confirms the store and proposes the next tablet number: a store with tablets "3" suggests ID
     * "4". A non-numeric tablets value makes Integer.valueOf throw here.
     */
    private void guardarDatos(String id, String nombre, String tablets) {
        dialogSave.setContentView(R.layout.config_save);
        dialogSave.setCancelable(false);

        TextView mTvStoreID, mTvStoreName;
        EditText mEtTabletID;
        Button mBtConfirm, mBtReturn;

        mTvStoreID = dialogSave.findViewById(R.id.tvStoreID);
        mTvStoreName = dialogSave.findViewById(R.id.tvStoreName);
        mEtTabletID = dialogSave.findViewById(R.id.etTabletID);
        mBtConfirm = dialogSave.findViewById(R.id.btConfirm);
        mBtReturn = dialogSave.findViewById(R.id.btReturn);

        mTvStoreID.setText(id);
        mTvStoreName.setText(nombre);
        Integer tId = Integer.valueOf(tablets) + 1;
        String sIID = String.valueOf(tId);
        mEtTabletID.setText(sIID);

        mBtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String newID = mEtTabletID.getText().toString();
                // An empty ID is refused with an error on the field. Any other text, numeric or
                // not, is accepted.
                if (!TextUtils.isEmpty(newID)) {
                    writeChanges(id, nombre, newID);
                } else {
                    mEtTabletID.setError("Obligatorio");
                }
            }
        });

        mBtReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSave.dismiss();
            }
        });

        dialogSave.show();
    }

    /**
     * Overwrites the store node so its tablets value becomes this tablet's ID, which makes the
     * next tablet's suggestion one higher. The same identity is saved to preferences and to the
     * fields used by every saved answer.
     */
    private void writeChanges(String id, String nombre, String tabletid) {
        try {
            StoreClass datos = new StoreClass(
                    id, nombre, tabletid
            );
            // The success toast follows the setValue call at once and does not wait for the server
            // to confirm.
            dbRef.getReference().child("encuesta/config/tiendas/").child(id).setValue(datos);
            Toast.makeText(this, "Se guardaron los datos correctamente", Toast.LENGTH_SHORT).show();

            sharedPreferences.edit().putString("id", tabletid).apply();
            sharedPreferences.edit().putString("store", nombre).apply();
            sharedPreferences.edit().putString("storeid", id).apply();
            sId = tabletid; sStore = nombre; sStoreID = id;

            mTvIDT.setText("ID:" + tabletid);

            if (dialogSave.isShowing()) {
                dialogSave.dismiss();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error al guardar el activo, Intentelo de nuevo", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Writes one face answer to segunda/global. push() creates the key on the device, so sKey is
     * available before the write completes. The completion copies the record under the date path
     * with the same key.
     */
    private void saveData(final String storeId, final String storeName, final String tabletId, final String quest, final String answer, final String date) {
        try {
            if (dbRef == null) {
                dbRef = FirebaseDatabase.getInstance();
            }

            DatosClass data = new DatosClass(storeId, storeName, tabletId, quest, answer, date);
            DatabaseReference answerRef = dbRef.getReference()
                    .child("encuesta/datos/segunda/global/")
                    .push();
            sKey = answerRef.getKey();
            answerRef
                    .setValue(data, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            // This local sKey hides the field. It holds the same key that was
                            // assigned to the field above.
                            String sKey = databaseReference.getKey();

                            final DatosClass data = new DatosClass(storeId, storeName, tabletId, quest, answer, date);

                            final String sA, sM, sD;

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
                            sA = sdf.format(new Date());

                            SimpleDateFormat sdf1 = new SimpleDateFormat("MM", Locale.getDefault());
                            sM = sdf1.format(new Date());

                            SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.getDefault());
                            sD = sdf2.format(new Date());

                            dbRef.getReference()
                                    .child("encuesta/datos/segunda/porfecha/" + sA + "/" + sM + "/" + sD + "/")
                                    .child(sKey)
                                    .setValue(data);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds aQuests. For each question node, it reads the option count and text, then does a
     * one-shot read of the options under respuestas/<same key>. Questions are appended in the
     * order those reads complete, which need not match their order in the database.
     */
    private void findQuests() {
        if (dbRef == null) {
            dbRef = FirebaseDatabase.getInstance();
        }
        if (QuestRef == null) {
            QuestRef = FirebaseDatabase.getInstance();
        }
        if (questsListener != null) dbRef.getReference().child("encuesta/config/preguntas").removeEventListener(questsListener);
        aQuests.clear();
        dbRef.getReference()
                .child("encuesta/config/preguntas")
                .addChildEventListener(questsListener = new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        String sKey = dataSnapshot.getKey();
                        // respuestas holds the number of options as text and must parse as an
                        // integer for the loop below.
                        final String sButs = dataSnapshot.child("respuestas").getValue().toString();
                        final String sQues = dataSnapshot.child("pregunta").getValue().toString();

                        QuestRef.getReference()
                                .child("encuesta/config/respuestas")
                                .child(sKey)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot data) {
                                        // With respuestas "3", the loop fills sbt1 to sbt3. Only
                                        // slots 1 to 6 exist, so a count above 6 ignores the extra
                                        // options. A missing option is caught inside the loop.
                                        for (int i = 1; i <= Integer.valueOf(sButs); i++) {
                                            try {
                                                //Agregar a un ListA
                                                if (i == 1) {
                                                    sbt1 = data.child(String.valueOf(i)).child("respuesta").getValue().toString();
                                                } else if (i == 2) {
                                                    sbt2 = data.child(String.valueOf(i)).child("respuesta").getValue().toString();
                                                } else if (i == 3) {
                                                    sbt3 = data.child(String.valueOf(i)).child("respuesta").getValue().toString();
                                                } else if (i == 4) {
                                                    sbt4 = data.child(String.valueOf(i)).child("respuesta").getValue().toString();
                                                } else if (i == 5) {
                                                    sbt5 = data.child(String.valueOf(i)).child("respuesta").getValue().toString();
                                                } else if (i == 6) {
                                                    sbt6 = data.child(String.valueOf(i)).child("respuesta").getValue().toString();
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        //Agregar
                                        aQuests.add(new QuestClass(sKey, sQues, sButs, sbt1, sbt2, sbt3, sbt4, sbt5, sbt6));
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Fetches a URL and returns the whole body as a String, built one char at a time. It returns
     * "Failed" on any exception.
     */
    public class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            try {

                String result = "";

                URL url = new URL(urls[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                InputStream in = urlConnection.getInputStream();

                InputStreamReader reader = new InputStreamReader(in);

                int data = reader.read();

                while (data != -1) {

                    char current = (char) data;

                    result += current;

                    data = reader.read();

                }

                reader.close();
                urlConnection.disconnect();

                return result;

            } catch (Exception e) {

                e.printStackTrace();

            }

            return "Failed";

        }
    }

    private void checkNewVer() {

        int currentCode;

        DownloadTask task = new DownloadTask();

        String result = null;

        try {
            // get() blocks this worker thread until DownloadTask finishes. The base URL comes from
            // the "updateurl" preference, with a built-in default.
            result = task.execute(sharedPreferences.getString("updateurl", "https://updates.example/survey/") + "version.txt").get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        try {
            currentCode = 9;
            Log.e("BuildConfig", String.valueOf(currentCode));
            Log.e("Contents Of URL", result);
            String[] datos = result.split(" ");
            Integer updateCode = Integer.valueOf(datos[0]);
            String updateName = datos[1];
            if (currentCode < updateCode) {
                updateApp(updateName);
                Log.e("Update", "Ejecutandose");
            }
            Log.e("CodeVer", datos[0]);
            Log.e("AppName", datos[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the named APK to Downloads/EjemploEncuesta.apk through DownloadManager. When that
     * download finishes, the installer is opened only if hasSameSignature accepts the file, and
     * the activity then finishes.
     */
    private void updateApp(String appName){
        //get destination to update file and set Uri
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String fileName = "EjemploEncuesta.apk";
        destination += fileName;
        final Uri uri = Uri.parse("file://" + destination);

        //Delete update file if exists
        File file = new File(destination);
        // An old file at the destination is deleted first, so the completion check reads the new
        // download and not a leftover.
        if (file.exists())
            file.delete();

        //get url of app on server
        String url = sharedPreferences.getString("updateurl", "https://updates.example/survey/") + appName;

        //set downloadmanager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Descargando Ejemplo Encuesta...");
        request.setTitle(getString(R.string.app_name));

        //set destination
        request.setDestinationUri(uri);

        // get download service and enqueue file
        final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = manager.enqueue(request);

        //set BroadcastReceiver to install app when .apk is downloaded
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // The completion broadcast goes out for every download, so events for other
                // download IDs are ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }

                //Only install the .apk if it is signed with the same certificate as this app
                if (!hasSameSignature(file.getAbsolutePath())) {
                    Log.e("Update", "Firma del paquete no coincide");
                    if (file.exists())
                        file.delete();
                    unregisterReceiver(this);
                    return;
                }

                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                install.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(downloadId));
                startActivity(install);

                unregisterReceiver(this);
                finish();
            }
        };
        //register receiver for when .apk download is compete
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns true only when the archive's package name equals this app's, and both sets of
     * signing certificates are present and equal. Any missing info, or any exception, gives false.
     */
    private boolean hasSameSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks for all three permissions if either write-storage or camera is missing. It returns
     * without waiting for the user's answer.
     */
    public static void verifyPermissions(Activity activity) {
        // Check if we have write and camera permission
        int permissionStorage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCamera = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permissionStorage != PackageManager.PERMISSION_GRANTED || permissionCamera != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS,
                    REQUEST_PERMISSIONS
            );
        }
    }


    /**
     * Downloads one image, decodes it and writes it again as a PNG to encuesta/<name> on external
     * storage. It always returns null; its job is the side effect and the count in onPostExecute.
     */
    private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {

            try {
                URL url = new URL(urls[0]);

                // The second argument is the file name, such as image01.png. It is kept in the
                // shared imgID field.
                imgID = urls[1];

                File f = new File(Environment.getExternalStorageDirectory(), "rodelag/encuesta/" + imgID);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.connect();

                InputStream inputStream =  connection.getInputStream();

                Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);

                inputStream.close();
                connection.disconnect();

                //Contenido que no es una imagen: se deja el archivo anterior
                if (myBitmap == null) {
                    return null;
                }

                // The file is written only after the content decoded as an image.
                f.createNewFile();

                FileOutputStream out = new FileOutputStream(f);

                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.flush();

                out.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // onPostExecute runs on the UI thread, so this increment never overlaps another one.
            // When the fourth task finishes, the faces are loaded.
            facesDownloaded++;
            if (facesDownloaded.equals(4)) {
                asignarFotos();
            }

        }
    }

    /**
     * Resolves the face's download URL in Storage under encuesta/caras. If that fails, it
     * downloads from a fixed fallback URL instead, so every face still counts toward the four.
     */
    private void infoFoto(String imageName) {

        storageRef = FirebaseStorage.getInstance().getReference().child("encuesta/caras/" + imageName + ".png");

        storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String sImag = uri.toString();
                String sImagID = imageName + ".png";
                downloadImage(sImag, sImagID);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                String sImag = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/extra%2Flogo1.png?alt=media&token=YOUR_TOKEN";
                String sImagID = imageName + ".png";
                downloadImage(sImag, sImagID);
            }
        });
    }

    private void downloadImage(String sImg, String sImgID) {
        ImageDownloader task = new ImageDownloader();
        task.execute(sImg, sImgID);
    }

    /**
     * Loads the four saved PNG files into the face views. BitmapFactory.decodeFile returns null
     * for a missing or unreadable file, which leaves that view without an image.
     */
    private void asignarFotos() {
        String photoPath1 = Environment.getExternalStorageDirectory() + "/rodelag/encuesta/image01.png";
        photoFace1 = BitmapFactory.decodeFile(photoPath1);
        mIv01.setImageBitmap(photoFace1);

        String photoPath2 = Environment.getExternalStorageDirectory() + "/rodelag/encuesta/image02.png";
        photoFace2 = BitmapFactory.decodeFile(photoPath2);
        mIv02.setImageBitmap(photoFace2);

        String photoPath3 = Environment.getExternalStorageDirectory() + "/rodelag/encuesta/image03.png";
        photoFace3 = BitmapFactory.decodeFile(photoPath3);
        mIv03.setImageBitmap(photoFace3);

        String photoPath4 = Environment.getExternalStorageDirectory() + "/rodelag/encuesta/image04.png";
        photoFace4 = BitmapFactory.decodeFile(photoPath4);
        mIv04.setImageBitmap(photoFace4);

    }

    /**
     * Writes the yes/no answer to the initial question under primera/global with a new push key,
     * then copies it under primera's date path. Unlike saveData, it does not change sKey.
     */
    private void saveInit(final String storeId, final String storeName, final String tabletId, final String quest, final String answer, final String date) {
        try {
            if (dbRef == null) {
                dbRef = FirebaseDatabase.getInstance();
            }

            DatosClass data = new DatosClass(storeId, storeName, tabletId, quest, answer, date);
            dbRef.getReference()
                    .child("encuesta/datos/primera/global/")
                    .push()
                    .setValue(data, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            String sKey = databaseReference.getKey();

                            final DatosClass data = new DatosClass(storeId, storeName, tabletId, quest, answer, date);

                            final String sA, sM, sD;

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
                            sA = sdf.format(new Date());

                            SimpleDateFormat sdf1 = new SimpleDateFormat("MM", Locale.getDefault());
                            sM = sdf1.format(new Date());

                            SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.getDefault());
                            sD = sdf2.format(new Date());

                            dbRef.getReference()
                                    .child("encuesta/datos/primera/porfecha/" + sA + "/" + sM + "/" + sD + "/")
                                    .child(sKey)
                                    .setValue(data);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the product comment form in dialogStore with titulo as the heading, closing the survey
     * dialog first. An empty title keeps the layout's heading.
     */
    private void productNotFound(String titulo) {
        dialogStore.setContentView(R.layout.product_notfoung);
        dialogStore.setCancelable(false);

        TextView mTvTitle;
        final EditText mEtComment;
        Button mBtSend;

        mTvTitle = dialogStore.findViewById(R.id.tvTitle);
        mEtComment = dialogStore.findViewById(R.id.editComment);
        mBtSend = dialogStore.findViewById(R.id.btSend);

        // The dialog is reused, so the comment from the previous respondent is cleared.
        mEtComment.setText("");

        if (!TextUtils.isEmpty(titulo)) {
            mTvTitle.setText(titulo);
        }

        if (dialogMain.isShowing()) {
            dialogMain.dismiss();
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label turns to "Finalizar" when an edit inserts nothing at position 0, as
                // when the last remaining character is deleted. Any other edit shows "Enviar".
                // Every keystroke also restarts the idle timeout.
                if (count == 0 && start == 0) {
                    mBtSend.setText("Finalizar");
                } else {
                    mBtSend.setText("Enviar");
                }

                handlerThanks.removeCallbacks(runnableThanks);
                handlerThanks.postDelayed(runnableThanks, thanksDelay);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        mEtComment.addTextChangedListener(textWatcher);

        mBtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String comment = mEtComment.getText().toString();
                // An empty comment just closes the form. The timeout scheduled at the end of this
                // method still leads to the thank-you text.
                if (TextUtils.isEmpty(comment)) {
                    dialogStore.dismiss();
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String sDate = sdf.format(new Date());

                    guardarComentarios(comment, sStore, sStoreID, sId, sDate);

                    dialogStore.dismiss();
                }
            }
        });

        dialogStore.show();

        // Starts the idle timeout as soon as the form opens, so an untouched form also ends on the
        // thank-you text.
        handlerThanks.removeCallbacks(runnableThanks);
        handlerThanks.postDelayed(runnableThanks, thanksDelay);
    }

    /**
     * Writes the comment under productos/global with a new push key, then copies it under
     * productos' date path with the same key. Identity fields come from the caller, not from the
     * shared fields.
     */
    private void guardarComentarios(final String comment, final String storeName, final String storeId, final String tabletId, final String date) {
        try {
            if (dbRef == null) {
                dbRef = FirebaseDatabase.getInstance();
            }

            CommClass data = new CommClass(date, comment, storeName, storeId, tabletId);
            dbRef.getReference()
                    .child("encuesta/datos/productos/global/")
                    .push()
                    .setValue(data, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            String sKey = databaseReference.getKey();

                            final CommClass data = new CommClass(date, comment, storeName, storeId, tabletId);

                            final String sA, sM, sD;

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
                            sA = sdf.format(new Date());

                            SimpleDateFormat sdf1 = new SimpleDateFormat("MM", Locale.getDefault());
                            sM = sdf1.format(new Date());

                            SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.getDefault());
                            sD = sdf2.format(new Date());

                            dbRef.getReference()
                                    .child("encuesta/datos/productos/porfecha/" + sA + "/" + sM + "/" + sD + "/")
                                    .child(sKey)
                                    .setValue(data);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
