package za.co.melsania.genesissystems.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Date;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.widgets.CoreActivity;

/**
 * A location screen. No map SDK is in the build, so this is the plainest working form: it shows
 * what the caller passes and returns what the caller reads, and "Open In Maps" hands the place to
 * whatever map app the device has (a geo: intent).
 * <ul>
 * <li>Show a place: TARGET_NAME, ADDRESS and optionally TARGET_LAT / TARGET_LNG (debtor and
 * creditor cards).</li>
 * <li>Pick a position: PICK_TYPE "STORE" or "DEBTOR" with PICK_CODE (branch code or debtor
 * account) starts from the record's stored position, else the device's last known one; Done
 * returns "Status" "0" with the doubles LATITUDE and LONGITUDE (My Store, debtor edit).</li>
 * <li>No extras (till menu): the device's last known position.</li>
 * </ul>
 * Leaving without Done returns "Status" "0" without coordinates, which the callers ignore.
 */
public class MapActivity extends CoreActivity {
    private TextInputEditText txtLatitude, txtLongitude;

    private String PICK_TYPE = "", PICK_CODE = "";
    private String TARGET_NAME = "", ADDRESS = "", TARGET_LAT = "", TARGET_LNG = "";

    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            PICK_TYPE = extras.getString("PICK_TYPE", "");
            PICK_CODE = extras.getString("PICK_CODE", "");
            TARGET_NAME = extras.getString("TARGET_NAME", "");
            ADDRESS = extras.getString("ADDRESS", "");
            TARGET_LAT = extras.getString("TARGET_LAT", "");
            TARGET_LNG = extras.getString("TARGET_LNG", "");
        }
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
    }

    private boolean isPicking() {
        return !PICK_TYPE.isEmpty();
    }

    @Override
    public void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml(isPicking() ? "Pick Location" : "Location"));
        btnPower.setOnClickListener(v -> Out());
    }

    void loadMain_Controls() {
        TextView txtTarget = findViewById(R.id.txtTarget);
        TextView txtAddress = findViewById(R.id.txtAddress);
        txtLatitude = findViewById(R.id.txtLatitude);
        txtLongitude = findViewById(R.id.txtLongitude);
        Button btnMyLocation = findViewById(R.id.btnMyLocation);
        Button btnOpenMap = findViewById(R.id.btnOpenMap);
        Button btnDone = findViewById(R.id.btnDone);

        String lat = TARGET_LAT, lng = TARGET_LNG;
        String name = TARGET_NAME;
        try {
            if (PICK_TYPE.equalsIgnoreCase("STORE") && GENESIS.CurrentProfile != null) {
                SysBranch branch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, PICK_CODE);
                if (branch != null) {
                    name = branch.BRName;
                    lat = branch.Latitude;
                    lng = branch.Longitude;
                }
            } else if (PICK_TYPE.equalsIgnoreCase("DEBTOR") && GENESIS.CurrentProfile != null && !PICK_CODE.isEmpty()) {
                if (ACCDB == null) {
                    ACCDB = accountDB.getInstance(curActivity);
                }
                int pdate = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                DEBMaster deb = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PICK_CODE, pdate, "");
                if (deb != null) {
                    name = deb.Name;
                    lat = deb.Latitude;
                    lng = deb.Longitude;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        // Nothing stored (or nothing passed): start from the device's last known position.
        if (lat == null || lat.isEmpty() || Utils.String2Double(lat) == 0 && Utils.String2Double(lng) == 0) {
            if (isPicking() || ADDRESS.isEmpty()) {
                lat = String.valueOf(GENESIS.LATITUDE);
                lng = String.valueOf(GENESIS.LONGITUDE);
            } else {
                lat = "";
                lng = "";
            }
        }

        txtTarget.setText(Utils.fromHtml("<b>" + (name == null || name.isEmpty() ? (isPicking() ? PICK_CODE : "My Location") : name) + "</b>"));
        txtAddress.setText(Utils.fromHtml(ADDRESS));
        txtAddress.setVisibility(ADDRESS.isEmpty() ? View.GONE : View.VISIBLE);
        txtLatitude.setText(lat);
        txtLongitude.setText(lng);
        txtLatitude.setEnabled(isPicking());
        txtLongitude.setEnabled(isPicking());

        btnMyLocation.setVisibility(isPicking() ? View.VISIBLE : View.GONE);
        btnMyLocation.setOnClickListener(v -> {
            txtLatitude.setText(String.valueOf(GENESIS.LATITUDE));
            txtLongitude.setText(String.valueOf(GENESIS.LONGITUDE));
        });

        btnOpenMap.setOnClickListener(v -> OpenInMaps());

        btnDone.setText(isPicking() ? "Done" : "Close");
        btnDone.setOnClickListener(v -> {
            if (!isPicking()) {
                Out();
                return;
            }
            try {
                double latitude = Double.parseDouble(Objects.requireNonNull(txtLatitude.getText()).toString().trim());
                double longitude = Double.parseDouble(Objects.requireNonNull(txtLongitude.getText()).toString().trim());
                Intent intent = new Intent();
                intent.putExtra("Status", "0");
                intent.putExtra("LATITUDE", latitude);
                intent.putExtra("LONGITUDE", longitude);
                curActivity.setResult(RESULT_OK, intent);
                curActivity.finish();
            } catch (Exception e) {
                dlg.ErrorDialog("Enter the latitude and longitude as numbers.");
            }
        });
    }

    /** The coordinates when there are any, else the address, as a geo: intent. */
    private void OpenInMaps() {
        try {
            String lat = Objects.requireNonNull(txtLatitude.getText()).toString().trim();
            String lng = Objects.requireNonNull(txtLongitude.getText()).toString().trim();
            Uri uri;
            if (!lat.isEmpty() && !lng.isEmpty()) {
                uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(lat + "," + lng + (TARGET_NAME.isEmpty() ? "" : "(" + TARGET_NAME + ")")));
            } else {
                uri = Uri.parse("geo:0,0?q=" + Uri.encode(ADDRESS));
            }
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException anfe) {
            dlg.ErrorDialog("Whoops, No Map Application Found");
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        try {
            curActivity = this;
            if (myDB == null) {
                myDB = hubDB.getInstance(curActivity);
            }
            Binding();
            INI();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
        IniStatus();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out);
            }
        } catch (Exception ignored) {
        }
    }
}
