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
import za.co.melsania.standalonetill.databinding.ActivityStkactivityBinding;

/**
 * Stock manager (Admin, btnStockManager): hosts the stock fragments of mobile_stk_navigation in
 * nav_host_fragment_content_stkactivity, starting at the stock dashboard. Back walks the graph's
 * back stack first; the dashboard's power button returns Status "0".
 */
public class STKActivity extends BackPressCoreActivity {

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

            ActivityStkactivityBinding binding = ActivityStkactivityBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());

            activate_secondary_screen = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y"));
            SetupSecondaryDisplay();

            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_stkactivity);
            if (navHostFragment != null) {
                navController = navHostFragment.getNavController();
            } else {
                Log.e("STKActivity", "NavHostFragment is null");
            }
        } catch (Exception ex) {
            Log.e("STKActivity", "onCreate failed", ex);
        }
    }
}
