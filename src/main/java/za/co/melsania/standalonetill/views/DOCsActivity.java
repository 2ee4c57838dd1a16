package za.co.melsania.standalonetill.views;

import android.os.Bundle;
import android.util.Log;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.widgets.BackPressCoreActivity;
import za.co.melsania.standalonetill.R;

/**
 * Documents (Admin, btnReprint): hosts the document fragments of mobile_docs_navigation in
 * nav_host_fragment_content_docs, starting at the documents dashboard. Back walks the graph's
 * back stack first; the dashboard's power button returns Status "0".
 */
public class DOCsActivity extends BackPressCoreActivity {

    NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            curActivity = this;

            Binding();

            if (myDB == null) {
                myDB = hubDB.getInstance(curActivity);
            }

            if (GENESIS.NeedsRestart()) {
                GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
            }

            setContentView(R.layout.content_docs);

            activate_secondary_screen = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y"));
            SetupSecondaryDisplay();

            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_docs);
            if (navHostFragment != null) {
                navController = navHostFragment.getNavController();
            } else {
                Log.e("DOCsActivity", "NavHostFragment is null");
            }
        } catch (Exception ex) {
            Log.e("DOCsActivity", "onCreate failed", ex);
        }
    }
}
