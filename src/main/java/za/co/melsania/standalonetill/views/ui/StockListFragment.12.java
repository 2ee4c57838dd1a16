package za.co.melsania.standalonetill.views.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.BitmapDesc;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.camera.Camera2Activity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;

public class StockListFragment extends CoreFragment {
    private final CompositeDisposable disposables = new CompositeDisposable( );
    int last_page = 1;
    STKMaster SELECTED_STK;
    ThirdPartyUtil thirdPartyUtil;
    sysimgDB imgDB;
    protected final ActivityResultLauncher<Intent> launchActivity;

    /**
     * Lets the user choose between capturing a new photo and picking an existing image. Both paths
     * end in launchActivity, so one result handler serves both.
     */
    private void TakePic() {

        GenesisDialog dialog = new GenesisDialog( curActivity, Gravity.CENTER );
        dialog.setContentView( za.co.melsania.standalonetill.R.layout.dialog_browser_options );
        ImageButton btnClose = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnClose );
        TextView title = dialog.findViewById( za.co.melsania.standalonetill.R.id.title );
        Button btnSelect = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnSelect );
        Button btnCapture = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnCapture );
        title.setText( "Take Photo" );

        btnClose.setOnClickListener( v -> {
            dialog.dismiss();
        } );

        // The chooser is dismissed before the camera starts. Any failure to start it is shown as
        // an error dialog.
        btnCapture.setOnClickListener( v -> {
            dialog.dismiss();
            try {
                StartCamera();
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
                e.fillInStackTrace();
            }
        } );

        btnSelect.setOnClickListener( v -> {
            dialog.dismiss();
            try {
                Intent filesnap = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                filesnap.setAction( Intent.ACTION_GET_CONTENT );
                filesnap.addCategory( Intent.CATEGORY_OPENABLE );
                filesnap.setType( "image/*" );
                launchActivity.launch( filesnap );
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        } );

        dialog.show();
    }

    /**
     * Previews the image and collects its description. Each rotation closes this dialog and
     * reopens it with the rotated bitmap. The bitmap passed in is always the one that gets saved.
     */
    private void ManipulateImage(Bitmap _bitmap, String _description) {

        GenesisDialog dialog = new GenesisDialog( curActivity, Gravity.CENTER );
        dialog.setContentView( za.co.melsania.standalonetill.R.layout.dialog_result_image );
        ImageButton btnClose = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnClose );
        TextView title = dialog.findViewById( za.co.melsania.standalonetill.R.id.title );
        ImageView imgFile = dialog.findViewById( za.co.melsania.standalonetill.R.id.imgFile );
        Button btnRecapture = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnRecapture );
        Button btnSave = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnSave );
        Button btn_90 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn90 );
        Button btn_180 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn180 );
        Button btn_270 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn270 );
        TextInputEditText edtDesc = dialog.findViewById( za.co.melsania.standalonetill.R.id.edtDesc );


        title.setText( Utils.fromHtml( "Product Image" ) );
        imgFile.setImageBitmap( _bitmap );
        edtDesc.setText( _description );

        btnClose.setOnClickListener( v -> {
            dialog.dismiss();
        } );

        btn_90.setOnClickListener( v -> {
            try {
                // The current description is read before the dialog closes, so typed text survives
                // the rotation. A null Editable throws here and is shown as an error.
                String _dsc = Objects.requireNonNull( edtDesc.getText() ).toString();
                // Rotations accumulate on the displayed bitmap. For example, pressing 90 twice
                // gives 180 from the first image, and 270 then 90 returns to it.
                Bitmap bp = Utils.RotateBitmap( _bitmap, 90.0F );
                dialog.dismiss();
                ManipulateImage( bp, _dsc );
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        } );

        btn_180.setOnClickListener( v -> {
            try {
                String _dsc = Objects.requireNonNull( edtDesc.getText() ).toString();
                Bitmap bp = Utils.RotateBitmap( _bitmap, 180.0F );
                dialog.dismiss();
                ManipulateImage( bp, _dsc );
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        } );

        btn_270.setOnClickListener( v -> {
            try {
                String _dsc = Objects.requireNonNull( edtDesc.getText() ).toString();
                Bitmap bp = Utils.RotateBitmap( _bitmap, 270.0F );
                dialog.dismiss();
                ManipulateImage( bp, _dsc );
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        } );

        btnRecapture.setOnClickListener( v -> {
            dialog.dismiss();
            try {
                TakePic();
            } catch (Exception e) {
                Toast.makeText( curActivity, UserMessage.friendly( e, "close this screen" ), Toast.LENGTH_LONG ).show();
            }

        } );

        btnSave.setOnClickListener( v -> {
            try {
                String _dsc = Objects.requireNonNull( edtDesc.getText() ).toString();
                // Nothing is saved without a selected stock item and a bitmap. In that case the
                // dialog just closes with no message.
                if (SELECTED_STK != null && _bitmap != null) {
                    curActivity.dlg.StatusView( true, "Please wait..." );

                    // The save runs on the io scheduler and its result is delivered on the main
                    // thread, because the dialogs below touch views.
                    Observable.fromCallable( () -> {
                        SparseArray<String> _return = new SparseArray<>();
                        try {
                            List<BitmapDesc> listprojimages = new ArrayList<>();
                            BitmapDesc bitmapDesc = new BitmapDesc();
                            bitmapDesc.DATA = _bitmap;
                            bitmapDesc.DESC = _dsc;
                            // An empty description is stored as "unknown", never as an empty
                            // string.
                            if (bitmapDesc.DESC.isEmpty()) {
                                bitmapDesc.DESC = "unknown";
                            }
                            listprojimages.add( bitmapDesc );
                            return GENESIS.connection.SaveSTKImages( SELECTED_STK.STOCKCODE, SELECTED_STK.LINKCODE, 0, listprojimages );
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            _return.put( 0, "E-0006" );
                            _return.put( 1, UserMessage.friendly( e ) );
                        }
                        return _return;
                    } ).subscribeOn( Schedulers.io() )
                            .observeOn( AndroidSchedulers.mainThread() )
                            .subscribe( new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    // Adding the subscription to disposables lets onDestroy cancel
                                    // a pending save. After that, no dialog is shown for it.
                                    disposables.add( d );
                                }

                                @Override
                                public void onNext(@NonNull SparseArray<String> _val) {
                                    curActivity.dlg.StatusView( false, "" );
                                    try {
                                        // Key 0 holds the status, and only "0" counts as success.
                                        // Key 1 holds the message shown either way.
                                        boolean _status = Utils.Number_Map_String( _val, 0 ).equalsIgnoreCase( "0" );
                                        if (_status) {
                                            // The list is reloaded at last_page whether the
                                            // success dialog closes or reports an error.
                                            curActivity.dlg.SuccessDialog( Utils.Number_Map_String( _val, 1 ), new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onError(@NonNull Throwable throwable) {
                                                    RefreshMethod( last_page, true );
                                                }

                                                @Override
                                                public void onClose() {
                                                    RefreshMethod( last_page, true );
                                                }
                                            } );

                                        } else {
                                            curActivity.dlg.ErrorDialog( Utils.Number_Map_String( _val, 1 ) );
                                        }
                                    } catch (Exception e) {
                                        curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
                                }

                                @Override
                                public void onComplete() {

                                }
                            } );

                }
                // The dialog is dismissed right after the save is subscribed, not when it
                // finishes. The busy indicator covers the wait.
                dialog.dismiss();
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        } );

        edtDesc.setOnClickListener( v -> {
            try {
                Utils.OpenFullKeyboard( curActivity, edtDesc, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@NonNull SparseArray<String> _params) {
                        String status = Utils.Number_Map_String( _params, 0 );
                        String message = Utils.Number_Map_String( _params, 1 );
                        String data = Utils.Number_Map_String( _params, 2 );
                        if (status.equalsIgnoreCase( "0" )) {
                            edtDesc.setText( data );
                        } else {
                            curActivity.dlg.ErrorDialog( message );
                        }
                    }

                    @Override
                    public void onActionError(@NonNull Throwable t) {
                        curActivity.dlg.ErrorDialog( UserMessage.friendly( t ) );
                    }

                } );
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }

        } );

        dialog.show();
    }

    /**
     * Request code 1 asks for the camera and 100 for storage. onRequestPermissionsResult handles
     * only these two codes.
     */
    void StartCamera() {
        String[] camperms = new String[]{Manifest.permission.CAMERA};
        if (hasPermissions( curActivity, camperms )) {
            String[] filesperms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (hasPermissions( curActivity, camperms )) {
                // System setting 50 set to "INTERNAL" selects the in-app Camera2Activity. Any
                // other value uses the device camera through ACTION_IMAGE_CAPTURE.
                if (Utils.Number_Map_String( GENESIS.SYSTEM_SETTINGS, 50 ).equalsIgnoreCase( "INTERNAL" )) {
                    Intent filesnap = new Intent( curActivity, Camera2Activity.class );
                    launchActivity.launch( filesnap );
                } else {
                    Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                    launchActivity.launch( takePictureIntent );
                }
            } else {
                ActivityCompat.requestPermissions( curActivity, filesperms, 100 );
            }
        } else {
            ActivityCompat.requestPermissions( curActivity, camperms, 1 );
        }
    }

    /**
     * Returns true as soon as context or permissions is null, and also for an empty list. It
     * returns false on the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission( context, permission ) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Offers the five kinds of new stock item. Each button closes the dialog, then passes its
     * one-letter code to EditStock. Normal and Kit Item share the same icon.
     */
    protected void NewStockOptions() {
        try {
            GenesisDialog dialog = new GenesisDialog( curActivity, Gravity.CENTER );
            dialog.setContentView( za.co.melsania.standalonetill.R.layout.dlg_profile_tasks );
            TextView title = dialog.findViewById( za.co.melsania.standalonetill.R.id.title );
            ImageButton btnClose = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnClose );
            btnClose.setOnClickListener( v -> {
                dialog.dismiss();
            } );

            Button btn1 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn1 );
            Button btn2 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn2 );
            Button btn3 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn3 );
            Button btn4 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn4 );
            Button btn5 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn5 );
            btn1.setVisibility( View.VISIBLE );
            btn2.setVisibility( View.VISIBLE );
            btn3.setVisibility( View.VISIBLE );
            btn4.setVisibility( View.VISIBLE );
            btn5.setVisibility( View.VISIBLE );

            btn1.setText( Utils.fromHtml( "Normal" ) );
            btn2.setText( Utils.fromHtml( "Empty" ) );
            btn3.setText( Utils.fromHtml( "Service" ) );
            btn4.setText( Utils.fromHtml( "Miscellaneous" ) );
            btn5.setText( Utils.fromHtml( "Kit Item" ) );

            btn1.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.standalonetill.R.drawable.product_64 ), null, null );
            btn2.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.standalonetill.R.drawable.used_product_64 ), null, null );
            btn3.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.standalonetill.R.drawable.service_64 ), null, null );
            btn4.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.standalonetill.R.drawable.misc_64 ), null, null );
            btn5.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.standalonetill.R.drawable.product_64 ), null, null );


            btn1.setOnClickListener( v -> {
                dialog.dismiss();
                EditStock( "N" );

            } );

            btn2.setOnClickListener( v -> {
                dialog.dismiss();
                EditStock( "E" );
            } );

            btn3.setOnClickListener( v -> {
                dialog.dismiss();
                EditStock( "X" );
            } );

            btn4.setOnClickListener( v -> {
                dialog.dismiss();
                EditStock( "M" );
            } );

            btn5.setOnClickListener( v -> {
                dialog.dismiss();
                EditStock( "K" );
            } );

            title.setText( Utils.fromHtml( "<b>New</b>" ) );

            dialog.show();

        } catch (Exception e) {
            curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        boolean granted = true;
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Results for request codes other than 1 and 100 are ignored.
        if (requestCode == 1 || requestCode == 100) {
            try {

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        count = count + 1;
                        // Each denied permission becomes a numbered HTML line, for example "1 -
                        // <b>android.permission.CAMERA</b><br>".
                        sb.append( count ).append( " - <b>" ).append( permissions[i] ).append( "</b><br>" );
                    }
                }

                if (!granted) {
                    curActivity.dlg.ErrorDialog( "<h2><font color='#ff0000'>Permission Required!</font></h2><br/>" + sb, new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onError(@NonNull Throwable throwable) {

                        }

                        // Closing the error opens this app's system settings page and finishes the
                        // activity. The user must grant the permission there and reopen the
                        // screen.
                        @Override
                        public void onClose() {
                            Intent i2 = new Intent();
                            i2.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                            i2.setData( Uri.fromParts( "package", curActivity.getPackageName(), null ) );
                            startActivity( i2 );
                            curActivity.finish();
                        }
                    } );

                }
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending work is disposed first, so no save callback can open a dialog while the fragment
        // is being destroyed.
        disposables.dispose();
        super.onDestroy();
        try {
            if (thirdPartyUtil != null) {
                thirdPartyUtil.Release();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        CloseAllDB();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Databases are closed on every pause as well as on destroy.
        CloseAllDB();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate( za.co.melsania.standalonetill.R.layout.fragment_stock_list, container, false );
        // The dialog helper is created on the activity and shared through curActivity.dlg. Every
        // error dialog in this class depends on it being set here.
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle( "Stock List" );
            curActivity.dlg = new DialogUtils( curActivity );
            thirdPartyUtil = new ThirdPartyUtil( curActivity );
            this.STKDB = stockDB.getInstance( curActivity );
            this.myDB = hubDB.getInstance( curActivity );
            this.ACCDB = accountDB.getInstance( curActivity );
            this.imgDB = sysimgDB.getInstance( curActivity );
            session = new LOCAL_SESSION( getContext() );
            loadHeader_Controls( root );
            loadEmpty_Controls( root );
            loadMain_Controls( root );
            return root;
        } else {
            Toast.makeText( getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG ).show();
            return root;
        }
    }

}
