package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputEditText;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.standalonetill.views.selects.SelectVariantActivity;

/**
 * Shows the lines of one promotion header. Which of CPRHDR, VARHDR or COMBOHDR came in the extras
 * decides the title, the empty message and which picker "new" opens. When more than one is set,
 * they are checked in that order.
 */
public class PromotionLinesActivity extends MyAppActivity {



    private MyAppActivity curActivity;



    private PROMO_VARIANT_HDR VARHDR;
    private PROMO_COMBO_HDR COMBOHDR;
    private STKCPRHDR CPRHDR ;

    private TextInputEditText         edtWords;
    private RecyclerView listDoc;
    private LinearLayout              vwPager;
    private FloatingActionMenu vwActions;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String query="";

    private int last_page=1;

    private View EmptyView ;
    private TextView MessageEmpty;


    TextView txtFooter,txtHeader;

    protected final ActivityResultLauncher<Intent> launchActivity;

    /**
     * Reports Status "0" with RESULT_OK to the caller before closing.
     */
    void Out(){
        Intent intent = new Intent(  );
        intent.putExtra( "Status", "0" );
        curActivity.setResult( RESULT_OK, intent );
        curActivity.finish();
    }

    /**
     * Every extra is optional. A missing key leaves its header null and the query as an empty
     * string.
     */
    void INI(){
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            if(extras.containsKey("WORD")){
                query  = extras.getString("WORD");
            }
            if(extras.containsKey("STKCPRHDR")){
                CPRHDR  = (STKCPRHDR)extras.get("STKCPRHDR");
            }
            if(extras.containsKey("PROMO_VARIANT_HDR")){
                VARHDR  = (PROMO_VARIANT_HDR)extras.get("PROMO_VARIANT_HDR");
            }
            if(extras.containsKey("PROMO_COMBO_HDR")){
                COMBOHDR  = (PROMO_COMBO_HDR)extras.get("PROMO_COMBO_HDR");
            }
        }
        // If the session needs a restart, it is rebuilt before use. A session with no current
        // profile closes the activity.
        if(GENESIS.NeedsRestart()){ GENESIS.ini( curActivity,GENESIS.CURRENT_APPID,GENESIS.CURRENT_MODULE ); }
        if(GENESIS.CurrentProfile==null){ curActivity.finish(); }
    }
    void loadHeader_Controls(){
        final ImageView btnPower = findViewById( za.co.melsania.genesissystems.R.id.btnPower );
        txtHeader = findViewById( za.co.melsania.genesissystems.R.id.txtHeader );
        // Same precedence as the rest of the screen: stock header, then variant, then combo. With
        // no header a generic title is shown.
        if(CPRHDR!=null){
            txtHeader.setText(   Utils.fromHtml(CPRHDR.DESCRIPTION+"'s Stocks"));

        }else if(VARHDR!=null){
            txtHeader.setText(   Utils.fromHtml(VARHDR.DESCRIPTION+"'s Variants"));
        }else if(COMBOHDR!=null){
            txtHeader.setText(   Utils.fromHtml("Combo "+ COMBOHDR.DESCRIPTION +"'s Details"));
        }else{
            txtHeader.setText(   Utils.fromHtml("Promotion Stocks"));
        }
        btnPower.setOnClickListener(v->{ Out(); });
    }
    void loadEmpty_Controls(){
        EmptyView = findViewById( R.id.EmptyForm);
        MessageEmpty = findViewById( R.id.txtEmpty);

    }
    /**
     * The empty message is set on every call, so it always matches the current header. A combo
     * header falls through to the generic "No detail found!!".
     */
    private void ShowRecords(boolean show) {
        if(CPRHDR!=null){
            MessageEmpty.setText(    Utils.fromHtml("No promotion stock found!!"));
        }else if(VARHDR!=null){
            MessageEmpty.setText(    Utils.fromHtml("No promotion variant found!!"));
        }else{
            MessageEmpty.setText(    Utils.fromHtml("No detail found!!"));
        }
        if (show) {
            listDoc.setVisibility( View.VISIBLE );
            EmptyView.setVisibility( View.GONE );
        } else {
            listDoc.setVisibility( View.GONE );
            EmptyView.setVisibility( View.VISIBLE );
        }
    }
    void loadMain_Controls() {
        vwPager= (LinearLayout) findViewById( R.id.pagePager );
        edtWords= findViewById( R.id.edtWords);
        listDoc= findViewById( R.id.lstEvents);
        swipeRefreshLayout= findViewById( R.id.swiperefresh);
        txtFooter= findViewById( R.id.txtFooter);
        vwActions= findViewById( R.id.vwActions);
        FloatingActionButton btnNew       = findViewById( R.id.subNew    );
        FloatingActionButton btnImport= findViewById( R.id.subImport );
        btnImport.setOnClickListener( e->{
            actImportRecord( false );
        });
        // A long press runs the same import as a tap, passing true instead of false.
        btnImport.setOnLongClickListener( e->{
            actImportRecord( true );
            return true;
        });
        listDoc.setLayoutManager(  new LinearLayoutManager( this ) );
        listDoc.setItemAnimator( new DefaultItemAnimator());
        // The spinner is cleared at once rather than after loading. Pull-to-refresh reloads the
        // page last shown, not page 1.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing( false );
            RefreshMethod( last_page );
        });

        edtWords.setText(  query );
        edtWords.setOnClickListener(v->{
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true,new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        // The keyboard result is positional: 0 is the status, 1 the error message
                        // and 2 the typed word.
                        final String Status          = Utils.Number_Map_String(result,0);
                        final String Status_Message  = Utils.Number_Map_String(result,1);
                        final String return_word = Utils.Number_Map_String(result,2);

                        // Only status "0" counts as success. Any other status leaves the query and
                        // the list unchanged.
                        if(Status.equalsIgnoreCase("0")){
                            edtWords.setText(  return_word );
                            query = return_word;
                            // A new search term restarts paging at page 1.
                            RefreshMethod( 1 );
                            edtWords.requestFocus();
                        }else{
                            curActivity.dlg.ErrorDialog( Status_Message );
                        }
                    }

                    @Override
                    public void onActionError(Throwable this_error) {
                        curActivity.dlg.ErrorDialog( UserMessage.friendly(this_error) );
                    }
                });
            } catch (Exception this_error) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly(this_error) );
            }
        });

        btnNew.setOnClickListener( e->{
            // The action menu is closed before any picker or dialog opens.
            CloseActions();
            if(CPRHDR!=null){
                // Only the stock-header picker asks for on-hand quantities and costs/prices to be
                // shown.
                Intent newsite = new Intent(curActivity, SelectStockActivity.class );
                newsite.putExtra("SELECTABLE",true);
                newsite.putExtra("SHOW_ONHAND",true);
                newsite.putExtra("SHOW_COSTS_AND_PRICE",true);
                launchActivity.launch(newsite);
            }else if(VARHDR!=null){
                Intent newsite = new Intent(curActivity, SelectVariantActivity.class );
                newsite.putExtra("SELECTABLE",true);
                launchActivity.launch(newsite);
            }else if(COMBOHDR!=null){
                // combo details may hold either stock or variant lines: let the user pick
                try {
                    // This reuses a generic four-button task dialog, so each button's visibility
                    // is set explicitly. Only btn1 is made visible.
                    GenesisDialog alertDialog   = new GenesisDialog( curActivity, 17);
                    alertDialog.setContentView( za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
                    TextView title = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.title);
                    ImageButton btnCLose = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.btnClose);
                    btnCLose.setOnClickListener( ( l ) -> { alertDialog.dismiss(); });
                    Button btn1 = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.btn1);
                    Button btn2 = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.btn2);
                    Button btn3 = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.btn3);
                    Button btn4 = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.btn4);
                    btn1.setVisibility( View.VISIBLE );
                    btn2.setVisibility( View.GONE );
                    btn3.setVisibility( View.GONE );
                    btn4.setVisibility( View.GONE );
                    btn1.setText(   Utils.fromHtml("New Stock"  ));
                    btn2.setText(   Utils.fromHtml("New Variant"  ));
                    btn1.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);
                    btn2.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);
                    btn1.setOnClickListener( ( l ) -> {
                        // The dialog is dismissed before the picker launches, so it is not left
                        // behind when the picker result returns.
                        alertDialog.dismiss();
                        {
                            Intent newsite = new Intent(curActivity, SelectStockActivity.class );
                            newsite.putExtra("SELECTABLE",true);
                            launchActivity.launch(newsite);
                        }
                    });
                    btn2.setOnClickListener( ( l ) -> {
                        alertDialog.dismiss();
                        {
                            Intent newsite = new Intent(curActivity, SelectVariantActivity.class );
                            newsite.putExtra("SELECTABLE",true);
                            launchActivity.launch(newsite);
                        }
                    });
                    title.setText(    Utils.fromHtml("<b>New Detail Line</b>"  ));
                    alertDialog.show();
                } catch (Exception this_error) { curActivity.dlg.ErrorDialog( UserMessage.friendly(this_error) ); }
            }

        });
        // The first load runs only after all controls and listeners are wired, and it always
        // starts at page 1.
        RefreshMethod( 1 );
        edtWords.requestFocus();
    }




    void CloseActions(){
        // Passing true animates the menu closing.
        vwActions.close( true );
    }


}
