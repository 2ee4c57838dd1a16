/*
 * Shows the voucher selection screen by setting its layout in onCreate. It adds no behaviour of
 * its own.
 */
package za.co.melsania.genesissystems.views.selects;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import za.co.melsania.genesissystems.R;

public class SelectFlashVoucherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_flash_voucher);
    }
}
