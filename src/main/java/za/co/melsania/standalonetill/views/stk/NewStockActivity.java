/*
 * Captures a new stock item for enquiry. The user types barcode, description, units, price and
 * cost through on-screen keyboards, picks a tax code, attaches one or more photos and submits it
 * all as one history record. onCreate binds views and calls DB_INI, then loadMain_Controls; its
 * final SetupPage clears the local image store and loads photo settings on a background thread,
 * after which RefreshMethod fills the tax spinner and the image grid. Photos come back through
 * launchActivity, are decoded and optionally resized, then previewed in ManipulateImage for
 * rotation and a caption before being written to localIMGDB. SaveRecord sends the images and
 * fields off-thread and, on success, clears the images and closes the screen.
 */
package za.co.melsania.standalonetill.views.stk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.BitmapDesc;
import za.co.melsania.genesissystems.model.STKEnquiryHistory;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.GridImageAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spVATadapter;
import za.co.melsania.genesissystems.widgets.camera.Camera2Activity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.LocalIMGDB;
import za.co.melsania.standalonetill.control.UserMessage;

public class NewStockActivity extends MyAppActivity {
    
    /**
     * Set to this in onCreate; the anonymous callbacks and dialogs use it as their context and to
     * finish the screen.
     */
    private MyAppActivity curActivity = null;
    /**
     * Holds both background subscriptions, from SetupPage and SaveRecord, so onDestroy can dispose
     * them and late results do not reach a closed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Shared hub database, used here for the tax list and for generating document numbers.
     */
    hubDB myDB;
    /**
     * Stock database, used only to check whether a generated stock code is already taken.
     */
    stockDB STKDB;
    /**
     * Staging store for the photos taken on this screen: SetupPage empties it, ManipulateImage
     * adds to it, MainDisplay lists it and SaveRecord sends its contents.
     */
    LocalIMGDB localIMGDB;
    /**
     * Filled from the launching intent's BARCODE extra in DB_INI and copied into the barcode field
     * by RefreshMethod; it stays empty when no extra is given.
     */
    String DEF_BARCODE = "";
    /**
     * These defaults apply only until SetupPage replaces them from system settings slots 53, 54
     * and 55. Width and height are passed to every photo decode and resize.
     */
    int COMPRESS_QUALITY = 90;
    int PHOTO_WIDTH = 1920;
    int PHOTO_HEIGHT = 1080;
    /**
     * Set by SetupPage when settings slot 51 equals Y, ignoring case. When true, photos from a
     * file, a camera thumbnail or a content URI are resized and re-encoded before preview.
     */
    boolean COMPRESS_IMAGE;

    TextView txtHeader;
    private GridView listDoc;
    private TextView MessageEmpty;
    private View EmptyView;

    private TextInputEditText txtBarcode;
    private TextInputEditText txtDescription;
    private TextInputEditText txtUnits;
    private TextInputEditText txtPrice;
    private TextInputEditText txtCost;

    private Spinner spVAT;
    private LOCAL_SESSION session;

    /**
     * The header back button and the hardware back key both end here, so staged images stay in
     * localIMGDB until the next SetupPage clears them.
     */
    void Out(){
        curActivity.finish();
    }

    /**
     * Sets the bold header title and wires the back button to Out.
     */
    void loadHeader_Controls() {

        Button btnBack = findViewById(R.id.btnBack);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("<b>Stock Inquiry</b>"));
        btnBack.setOnClickListener(v -> Out());


    }

    /**
     * Reads the optional BARCODE extra and re-initialises the shared GENESIS state when it reports
     * that a restart is needed. It closes the screen when no profile is loaded, because SaveRecord
     * reads branch and company from that profile. It is also called again when a launched activity
     * returns status xx.
     */
    void DB_INI() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("BARCODE")) DEF_BARCODE = extras.getString("BARCODE");

        }

        // Re-initialising uses the session's app id and module, so the session must be created
        // before this runs, as onCreate does.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }

        if (GENESIS.CurrentProfile == null) {
            curActivity.finish();
        }

    }

    void loadEmpty_Controls() {

        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);

    }

    /**
     * Switches between the image grid and the empty-state panel, so that exactly one of the two is
     * visible after each call. MainDisplay passes true when localIMGDB holds at least one image.
     */
    private void ShowRecords(boolean Show) {

        MessageEmpty.setText(Utils.fromHtml("No Images Found!!"));

        if (Show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds the form fields and chains their keyboards. A successful description entry taps units,
     * a successful units entry taps price, and a successful price entry taps cost, so one tap
     * walks the user through the numeric fields; barcode and cost end a chain. Each keyboard
     * returns a SparseArray with the status in slot 0, a message in slot 1 and the text in slot 2.
     * Status 0 writes the text into the field; any other status shows the message. SetupPage runs
     * last so that the grid and spinner are bound before its RefreshMethod uses them.
     */
    void loadMain_Controls() {

        FloatingActionButton btnAdd = (FloatingActionButton) findViewById(R.id.btnAdd);
        txtBarcode = findViewById(R.id.txtBarcode);
        txtDescription = findViewById(R.id.txtDescription);
        txtUnits = findViewById(R.id.txtUnits);
        txtPrice = findViewById(R.id.txtPrice);
        txtCost = findViewById(R.id.txtCost);
        spVAT = (Spinner) findViewById(R.id.spVAT);
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnAdd.setOnClickListener(v -> TakePic());

        btnDone.setOnClickListener(v -> SaveRecord());

        listDoc = (GridView) findViewById(R.id.lstRecords);

        // Barcode entry does not move on to another field; exceptions thrown while opening the
        // keyboard are caught below and shown as a friendly error.
        txtBarcode.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtBarcode, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> Details) {
                        String Status = Utils.Number_Map_String(Details, 0);
                        String Message = Utils.Number_Map_String(Details, 1);
                        String textVal = Utils.Number_Map_String(Details, 2);
                        if (Status.equalsIgnoreCase("0")) {
                            txtBarcode.setText(textVal);


                        } else {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        txtDescription.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtDescription, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> Details) {
                        String Status = Utils.Number_Map_String(Details, 0);
                        String Message = Utils.Number_Map_String(Details, 1);
                        String textVal = Utils.Number_Map_String(Details, 2);
                        if (Status.equalsIgnoreCase("0")) {
                            txtDescription.setText(textVal);

                            txtUnits.performClick();
                        } else {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        txtPrice.setOnClickListener(v -> {
            try {
                // Passes the field's hint and its current text, parsed as a float, to the numeric
                // keyboard. If the hint is missing, requireNonNull throws and the catch below
                // shows it as an error dialog.
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtPrice.getHint()).toString(), true,
                        Utils.String2Float(Objects.requireNonNull(txtPrice.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> Details) {
                                String Status = Utils.Number_Map_String(Details, 0);
                                String Message = Utils.Number_Map_String(Details, 1);
                                String textVal = Utils.Number_Map_String(Details, 2);
                                if (Status.equalsIgnoreCase("0")) {
                                    txtPrice.setText(textVal);

                                    txtCost.performClick();
                                } else {
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        txtCost.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18,
                        Objects.requireNonNull(txtCost.getHint()).toString(), true,
                        Utils.String2Float(Objects.requireNonNull(txtCost.getText()).toString()),
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> Details) {
                                String Status = Utils.Number_Map_String(Details, 0);
                                String Message = Utils.Number_Map_String(Details, 1);
                                String textVal = Utils.Number_Map_String(Details, 2);
                                if (Status.equalsIgnoreCase("0")) {
                                    txtCost.setText(textVal);
                                } else {
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        txtUnits.setOnClickListener(v -> {
            try {
                // Units go through the same numeric keyboard as price and cost, but SaveRecord
                // parses them with String2Int, so the saved units are an int.
                Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtUnits.getHint()).toString(), true,
                        Utils.String2Float(Objects.requireNonNull(txtUnits.getText()).toString()),
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> Details) {
                                String Status = Utils.Number_Map_String(Details, 0);
                                String Message = Utils.Number_Map_String(Details, 1);
                                String textVal = Utils.Number_Map_String(Details, 2);
                                if (Status.equalsIgnoreCase("0")) {
                                    txtUnits.setText(textVal);

                                    txtPrice.performClick();
                                } else {
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        SetupPage();

    }

    /**
     * Offers two photo sources in a dialog. Capture goes through StartCamera, which checks
     * permissions first; select opens a content picker. Both results arrive in launchActivity.
     */
    private void TakePic() {

        GenesisDialog DF = new GenesisDialog(curActivity, Gravity.CENTER);
        DF.setContentView(R.layout.dialog_browser_options);
        ImageButton btnClose = DF.findViewById(R.id.btnClose);
        TextView txtTitle = DF.findViewById(R.id.title);
        Button btnSelect = DF.findViewById(R.id.btnSelect);
        Button btnCapture = DF.findViewById(R.id.btnCapture);

        txtTitle.setText("Take Photo");
        btnClose.setOnClickListener(v -> DF.dismiss());

        btnCapture.setOnClickListener(v -> {

            DF.dismiss();
            try {
                StartCamera();

            } catch (Exception e) {

                dlg.ErrorDialog(UserMessage.friendly(e));
                e.fillInStackTrace();
            }
        });

        btnSelect.setOnClickListener(v -> {
            DF.dismiss();
            try {
                // setAction replaces the capture action, so this launches a GET_CONTENT picker
                // limited to openable image types; its result comes back as a content URI on the
                // data intent.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                launchActivity.launch(intent);
            } catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));

            }
        });


        DF.show();
    }

    /**
     * Previews a photo with a caption field and lets the user rotate, retake or save it. Each
     * rotate button dismisses this dialog and reopens it with the rotated bitmap and the caption
     * typed so far, so rotations add up: pressing 90 twice shows the photo turned 180 from the
     * original. Nothing is stored until Save is pressed.
     */
    private void ManipulateImage(Bitmap mBitmap, String Desc) {

        GenesisDialog DF = new GenesisDialog(curActivity, Gravity.CENTER);
        DF.setContentView(R.layout.dialog_result_image);
        ImageButton btnClose = DF.findViewById(R.id.btnClose);
        TextView txtTitle = DF.findViewById(R.id.title);
        ImageView imgFile = DF.findViewById(R.id.imgFile);
        Button btnRecapture = DF.findViewById(R.id.btnRecapture);
        Button btnSave = (Button) DF.findViewById(R.id.btnSave);
        Button btnRotate90 = (Button) DF.findViewById(R.id.btn90);
        Button btnRotate180 = DF.findViewById(R.id.btn180);
        Button btnRotate270 = DF.findViewById(R.id.btn270);

        TextInputEditText edtDesc = DF.findViewById(R.id.edtDesc);
        txtTitle.setText(Utils.fromHtml("Product Photo"));
        imgFile.setImageBitmap(mBitmap);
        edtDesc.setText(Desc);
        btnClose.setOnClickListener(v -> DF.dismiss());

        btnRotate90.setOnClickListener(v -> {
            try {
                // The caption is read before dismissing so that the reopened dialog keeps it.
                String dsc = Objects.requireNonNull(edtDesc.getText()).toString();
                Bitmap bmp = Utils.RotateBitmap(mBitmap, 90);
                DF.dismiss();
                ManipulateImage(bmp, dsc);

            } catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));

            }
        });

        btnRotate180.setOnClickListener(v -> {
            try {
                String dsc = Objects.requireNonNull(edtDesc.getText()).toString();
                Bitmap bmp = Utils.RotateBitmap(mBitmap, 180);
                DF.dismiss();
                ManipulateImage(bmp, dsc);

            } catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));

            }
        });

        btnRotate270.setOnClickListener(v -> {
            try {
                String dsc = Objects.requireNonNull(edtDesc.getText()).toString();
                Bitmap bmp = Utils.RotateBitmap(mBitmap, 270);
                DF.dismiss();
                ManipulateImage(bmp, dsc);

            } catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));

            }
        });

        // Retake drops the current bitmap and restarts source selection; that bitmap is not
        // stored.
        btnRecapture.setOnClickListener(v -> {
            DF.dismiss();

            try {
                TakePic();
            } catch (Exception e) {
                Toast.makeText(curActivity, UserMessage.friendly(e, "close this screen"), Toast.LENGTH_LONG).show();

            }
        });

        // Stores the bitmap and its caption in localIMGDB, using unknown for an empty caption,
        // then rebuilds the grid before closing. If updateImage throws, the dialog stays open and
        // the error is shown.
        btnSave.setOnClickListener(v -> {
            try {
                String dsc = Objects.requireNonNull(edtDesc.getText()).toString();
                BitmapDesc imageDesc = new BitmapDesc();
                imageDesc.DATA = mBitmap;
                imageDesc.DESC = dsc;
                if (imageDesc.DESC.isEmpty()) imageDesc.DESC = "unknown";

                localIMGDB.updateImage(imageDesc);
                MainDisplay();
                DF.dismiss();
            } catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));

            }
        });


        // The caption uses the same full keyboard as the form fields; its text stays in this
        // dialog until Save or a rotate reads it.
        edtDesc.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtDesc, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> Details) {
                        String Status = Utils.Number_Map_String(Details, 0);
                        String Message = Utils.Number_Map_String(Details, 1);
                        String textVal = Utils.Number_Map_String(Details, 2);
                        if (Status.equalsIgnoreCase("0")) {
                            edtDesc.setText(textVal);

                        } else {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });


        DF.show();

    }

    /**
     * Launches a camera only when CAMERA is granted; otherwise it requests that permission with
     * code 1, which onRequestPermissionsResult handles. Settings slot 50 equal to INTERNAL,
     * ignoring case, selects the in-app Camera2Activity; any other value starts the system capture
     * intent. Both return through launchActivity.
     */
    void StartCamera() {
        // Check if User is already granted permission
        String[] requiredPermissions = new String[]{Manifest.permission.CAMERA};

        if (hasPermissions(this, requiredPermissions)) {
            String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (hasPermissions(this, requiredPermissions)) {
                // Start new intent with ACTION_CAPTURE, if it gets called with permission already granted
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 50).equalsIgnoreCase("INTERNAL")) {
                    Intent intent = new Intent(curActivity, Camera2Activity.class);
                    launchActivity.launch(intent);
                } else {

                    Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    launchActivity.launch(camera_intent);
                }

            } else {

                // Otherwise request permission from user if it is not granted already
                ActivityCompat.requestPermissions(this, storagePermissions, 100);
            }

        } else {

            // Otherwise request permission from user if it is not granted already
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        }


    }

    /**
     * Returns false as soon as one permission is not granted. With a null context, a null array or
     * an empty array no check runs and the result is true. For example, CAMERA granted and
     * WRITE_EXTERNAL_STORAGE denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Receives every launched activity's result: the in-app camera, the system camera and the
     * picker. Only RESULT_OK is processed. Sources are tried in a fixed order, and each returns
     * once handled: an IMAGE byte array extra, a FILE_IMAGE file extra, a Status extra, a data
     * bitmap extra, and finally a content URI. Exceptions not caught inside end in the outer catch
     * as an error dialog.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        public void onActivityResult(ActivityResult result) {
            try {
                // Rebuilt on each result; DB_INI, reached by status xx below, reads the app id and
                // module from it.
                session = new LOCAL_SESSION(curActivity);
                Intent data = result.getData();

                // Any other result code is ignored without a message.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Bundle extras;
                    if (data != null)
                        extras = data.getExtras();
                    else
                        extras = null;

                    String Status = "", Message = "";
                    byte[] photoByte = new byte[0];
                    File imageFile = null;
                    Bitmap imageBitmap;

                    if (extras != null) {

                        if (extras.containsKey("Status")) Status = extras.getString("Status");
                        if (extras.containsKey("Message")) Message = extras.getString("Message");
                        // MSG is checked after Message, so when both extras are present the MSG
                        // text is used.
                        if (extras.containsKey("MSG")) Message = extras.getString("MSG");
                        if (extras.containsKey("IMAGE")) photoByte = extras.getByteArray("IMAGE");
                        if (extras.containsKey("FILE_IMAGE"))
                            imageFile = (File) extras.get("FILE_IMAGE");
                    }

                    // Byte-array path: decodes with the photo width and height as target size.
                    // When slot 51 is Y it resizes and round-trips the bitmap through PNG bytes,
                    // so the preview shows the re-decoded, resized image. This reads slot 51
                    // directly, the same setting SetupPage copies into COMPRESS_IMAGE.
                    if (photoByte != null && photoByte.length > 0) {

                        imageBitmap = LocalIMGDB.decodeSampledBitmapFromByteArray(photoByte, PHOTO_WIDTH, PHOTO_HEIGHT);
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 51).equalsIgnoreCase("Y")) {
                            imageBitmap = Utils.resizeImage(imageBitmap, PHOTO_WIDTH, PHOTO_HEIGHT);
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            imageBitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, bytes);
                            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes.toByteArray());
                            imageBitmap = BitmapFactory.decodeStream(byteStream);
                        }

                        String Desc = "";
                        if (extras.containsKey("TITLE")) {
                            Desc = extras.getString("TITLE");
                        }

                        ManipulateImage(imageBitmap, Desc);
                        return;
                    }

                    // File path: the same treatment applied to the file's absolute path, with
                    // COMPRESS_IMAGE deciding whether to resize.
                    if (imageFile != null) {

                        imageBitmap = LocalIMGDB.decodeSampledBitmapFromFile(imageFile.getAbsolutePath(), PHOTO_WIDTH, PHOTO_HEIGHT);

                        if (COMPRESS_IMAGE) {
                            imageBitmap = Utils.resizeImage(imageBitmap, PHOTO_WIDTH, PHOTO_HEIGHT);

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            imageBitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, bytes);
                            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes.toByteArray());
                            imageBitmap = BitmapFactory.decodeStream(byteStream);
                        }

                        String Desc = "";
                        try {
                            if (extras.containsKey("TITLE")) {
                                Desc = extras.getString("TITLE");
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }

                        ManipulateImage(imageBitmap, Desc);
                        return;
                    }

                    // Reached only when neither image extra produced a preview. Status xx
                    // re-initialises through DB_INI, x closes the screen, 0 shows any success
                    // message and refreshes the grid, and 1 shows any error message. Any other
                    // value, including the empty default, falls through to the bitmap and URI
                    // paths. A null Status or Message makes requireNonNull throw into the outer
                    // catch.
                    switch (Objects.requireNonNull(Status).toLowerCase()) {
                        case "xx":
                            DB_INI();
                            return;
                        case "x":
                            curActivity.finish();
                            return;
                        case "0":
                            if (!Objects.requireNonNull(Message).isEmpty())
                                dlg.SuccessDialog(Message);
                            MainDisplay();
                            return;

                        case "1":
                            if (!Objects.requireNonNull(Message).isEmpty())
                                dlg.ErrorDialog(Message);

                            return;
                    }

                    // Exceptions in this block are caught by the inner handler, which shows an
                    // error dialog.
                    try {

                        // A data extra bitmap, which is how the system capture intent returns its
                        // photo, is previewed after the optional resize. When extras exist this
                        // branch always returns, even without a bitmap, so the URI path runs only
                        // for results that have no extras but do have a data URI.
                        if (data.getExtras() != null) {
                            imageBitmap = (Bitmap) data.getExtras().get("data");

                            if (imageBitmap != null) {
                                if (COMPRESS_IMAGE) {
                                    imageBitmap = Utils.resizeImage(imageBitmap, PHOTO_WIDTH, PHOTO_HEIGHT);
                                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                    imageBitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, bytes);
                                    ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes.toByteArray());
                                    imageBitmap = BitmapFactory.decodeStream(byteStream);

                                }

                                String Desc = "";
                                if (extras != null && extras.containsKey("TITLE"))
                                    Desc = extras.getString("TITLE");

                                ManipulateImage(imageBitmap, Desc);

                            }
                            return;
                        } else if (Objects.requireNonNull(data).getData() == null)
                            return;


                        // First pass reads only the image bounds to work out the sample size
                        final BitmapFactory.Options optionsthumb = new BitmapFactory.Options();
                        optionsthumb.inJustDecodeBounds = true;
                        // Each pass opens its own stream because the bounds pass consumes the
                        // first one.
                        try (InputStream input_thumb = getContentResolver().openInputStream(data.getData())) {
                            BitmapFactory.decodeStream(input_thumb, null, optionsthumb);
                        }

                        final BitmapFactory.Options optionsfinal = new BitmapFactory.Options();
                        // The sample size comes from the source dimensions measured in the bounds
                        // pass against PHOTO_WIDTH and PHOTO_HEIGHT, so large images decode at a
                        // reduced scale before any resize.
                        optionsfinal.inSampleSize = LocalIMGDB.calculateInSampleSize(optionsthumb.outWidth, optionsthumb.outHeight, PHOTO_WIDTH, PHOTO_HEIGHT);
                        try (InputStream input_final = getContentResolver().openInputStream(data.getData())) {
                            imageBitmap = BitmapFactory.decodeStream(input_final, null, optionsfinal);
                            if (imageBitmap != null) {
                                if (COMPRESS_IMAGE) {
                                    imageBitmap = Utils.resizeImage(imageBitmap, PHOTO_WIDTH, PHOTO_HEIGHT);
                                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                    imageBitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, bytes);
                                    ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes.toByteArray());
                                    imageBitmap = BitmapFactory.decodeStream(byteStream);
                                }

                                String Desc = "";
                                if (extras != null && extras.containsKey("TITLE"))
                                    Desc = extras.getString("TITLE");

                                ManipulateImage(imageBitmap, Desc);

                            }

                        }

                    } catch (Exception e) {
                        e.fillInStackTrace();
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

            } catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));
            }
        }
    });

    /**
     * Loads the tax rows for codes Z, S and C into the spinner, puts the default barcode into its
     * field and shows the staged images. It runs on the main thread, only after SetupPage reports
     * status 0.
     */
    void RefreshMethod() {

        List<SysTax> allTAXes = myDB.getSysTAXes(new String[]{"Z", "S", "C"});
        spVATadapter adapter = new spVATadapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item,
                za.co.melsania.genesissystems.R.id.txtTitle, allTAXes);
        spVAT.setAdapter(adapter);

        txtBarcode.setText(DEF_BARCODE);

        MainDisplay();

    }

    /**
     * Builds a new grid adapter from a fresh localIMGDB read on every call, so the grid matches
     * the store after each save or reset.
     */
    void MainDisplay() {

        List<BitmapDesc> data = localIMGDB.getImages();
        GridImageAdapter adapter = new GridImageAdapter(curActivity, data);
        listDoc.setAdapter(adapter);
        ShowRecords(!data.isEmpty());

    }

    /**
     * Order matters here: the session must exist before DB_INI, which may re-initialise from it,
     * and the empty and header views must be bound before loadMain_Controls starts SetupPage,
     * whose result touches the grid and the empty view. Any setup failure is shown as an error
     * dialog instead of being thrown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_stock);

        try {
            Binding();
            // Assigned only after Binding, so Binding cannot rely on curActivity.
            curActivity = this;


            session = new LOCAL_SESSION(this);
            myDB = hubDB.getInstance(this);
            localIMGDB = new LocalIMGDB(this);
            STKDB = stockDB.getInstance(this);

            DB_INI();

            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();


        } catch (Exception e) {
            e.fillInStackTrace();

            dlg.ErrorDialog(UserMessage.friendly(e));
        }


    }

    /**
     * Handles request codes 1 and 100. Each denied permission is added to a numbered HTML list; a
     * denied CAMERA request, for example, produces 1 - <b>android.permission.CAMERA</b><br>.
     * Closing the dialog opens this app's settings page and finishes the screen. When every result
     * is granted, or grantResults is empty, no dialog appears and the user must tap capture again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // List any denied permissions and send the user to the app settings screen
        if (requestCode == 1 || requestCode == 100) {

            try {

                StringBuilder NotAllowed = new StringBuilder();
                boolean AllPermited = true;
                int Count = 0;

                for (int ii = 0; ii < grantResults.length; ii++) {
                    if (grantResults[ii] != PackageManager.PERMISSION_GRANTED) {
                        AllPermited = false;
                        Count++;
                        NotAllowed.append(Count).append(" - <b>").append(permissions[ii]).append("</b><br>");

                    }
                }

                if (!AllPermited)
                    dlg.ErrorDialog("<h2><font color='#ff0000'>Permission Required!</font></h2><br/>" + NotAllowed, new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", NewStockActivity.this.getPackageName(), null);
                            i.setData(uri);
                            startActivity(i);
                            curActivity.finish();

                        }

                        @Override
                        public void onError(Throwable t) {

                        }
                    });

            } catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));
            }

        }
    }

    @Override
    public void onBackPressed() {
        Out();
    }

    /**
     * Runs on an io thread. It clears localIMGDB, so each visit starts with no staged images, and
     * loads quality, width, height and the resize flag from settings slots 53, 54, 55 and 51.
     * Status 0 runs RefreshMethod on the main thread; an exception becomes status E-0006 with a
     * friendly message, which onNext shows as an error.
     */
    protected void SetupPage() {

        dlg.StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {

            SparseArray<String> response = new SparseArray<>();

            try {

                localIMGDB.clearImages();
                COMPRESS_QUALITY = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 53));
                PHOTO_WIDTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 54));
                PHOTO_HEIGHT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 55));
                COMPRESS_IMAGE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 51).equalsIgnoreCase("Y");

                response.put(0, "0");
                response.put(1, "Ready!!");

            } catch (Exception e) {
                e.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, UserMessage.friendly(e));

            }


            return response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SparseArray<String> Result) {
                dlg.StatusView(false, "");
                try {

                    String Status = Utils.Number_Map_String(Result, 0);
                    String Message = Utils.Number_Map_String(Result, 1);


                    if (Status.isEmpty()) {
                        dlg.ErrorDialog(Message);
                        return;
                    }

                    if (Status.equalsIgnoreCase("0"))
                        RefreshMethod();
                    else
                        dlg.ErrorDialog(Message);


                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));

                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                dlg.ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Validates in this order: at least one staged image, then a barcode, then a description. Each
     * failure shows its message and returns before anything is sent. Price, cost and units are
     * parsed as entered, without a separate check.
     */
    protected void SaveRecord() {

        Observable<SparseArray<String>> myObserverable;
        // If no tax row is selected, TEXT1 falls back to Z below.
        SysTax selTax = (SysTax) spVAT.getSelectedItem();

        if (!localIMGDB.hasImages()) {
            dlg.ErrorDialog("Product Image(s) Missing!");
            return;
        }

        // The image list is read once here, on the main thread, and the same list goes to the
        // background save.
        List<BitmapDesc> lImages = localIMGDB.getImages();

        STKEnquiryHistory record = new STKEnquiryHistory();
        record.BRANCH = GENESIS.CurrentProfile.BRANCH;
        record.CO = GENESIS.CurrentProfile.CO;
        record.MODCODE = "STK";
        record.TXTP = "NEWSTK";
        record.Description1 = Objects.requireNonNull(txtDescription.getText()).toString();
        record.Description2 = "";
        record.Account = Objects.requireNonNull(txtBarcode.getText()).toString();

        if (record.Account.isEmpty()) {
            dlg.ErrorDialog("Product Barcode Missing!");
            return;
        }

        if (record.Description1.isEmpty()) {
            dlg.ErrorDialog("Product Description Missing!");
            return;
        }

        // Keeps drawing document numbers until checkSTKMasterCode reports the code unused for this
        // company and branch, so the new stock code does not match an existing master code at the
        // time of the check.
        do {
            record.STOCKCODE = myDB.GenerateDocNo(record.CO, record.BRANCH, "NEWSTK", "STK", 10000, "");
        } while (STKDB.checkSTKMasterCode(record.CO, record.BRANCH, record.STOCKCODE));

        record.ACTION = record.TXTP;
        float Price = Utils.String2Float(Objects.requireNonNull(txtPrice.getText()).toString());
        float Cost = Utils.String2Float(Objects.requireNonNull(txtCost.getText()).toString());
        int Units = Utils.String2Int(Objects.requireNonNull(txtUnits.getText()).toString());

        // Account holds the barcode, VALUE1 to VALUE3 hold price, cost and units, and TEXT1 holds
        // the tax code; VALUE4, VALUE5 and TEXT2 to TEXT5 are sent as zero or blank.
        record.VALUE1 = Price;
        record.VALUE2 = Cost;
        record.VALUE3 = Units;
        record.VALUE4 = 0;
        record.VALUE5 = 0;
        record.TEXT1 = selTax != null ? selTax.taxCode : "Z";
        record.TEXT2 = "";
        record.TEXT3 = "";
        record.TEXT4 = "";
        record.TEXT5 = "";
        record.DTOUSER = session.USERCODE;
        // The timestamp uses the shared GENESIS.DTO formatter at the moment of saving, not when
        // the screen opened.
        record.DTO = GENESIS.DTO.format(new Date());
        record.STATUS = "0";
        record.PriceCode = "";

        dlg.StatusView(true, "Please wait...");
        // The background call returns SaveSTKEnquiry's response unchanged; the E-0006 response is
        // built only when that call throws.
        myObserverable = Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();

            try {

                return GENESIS.connection.SaveSTKEnquiry(record, lImages);


            } catch (Exception e) {
                e.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, UserMessage.friendly(e));
            }

            return response;
        });

        myObserverable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SparseArray<String> response) {
                dlg.StatusView(false, "");
                try {

                    String Status = Utils.Number_Map_String(response, 0);

                    // On success the images are cleared and the screen closes whether the dialog
                    // closes normally or reports an error. On failure the staged images and field
                    // values stay, so the user can correct them and retry.
                    if (Status.equalsIgnoreCase("0")) {
                        dlg.SuccessDialog(Utils.Number_Map_String(response, 1), new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                localIMGDB.clearImages();
                                Out();
                            }

                            @Override
                            public void onError(Throwable t) {
                                localIMGDB.clearImages();
                                Out();
                            }

                        });
                    } else {
                        dlg.ErrorDialog(Utils.Number_Map_String(response, 1));
                    }


                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }


            }

            @Override
            public void onError(@NonNull Throwable e) {
                dlg.ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Disposing first stops pending SetupPage or SaveRecord results from calling back into views
     * that are being torn down.
     */
    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
