package za.co.melsania.standalonetill.views;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.spSysCodeMasterAdapter;

public class StockViewActivity extends MyAppActivity {

	private STKMaster STOCK;
	private LOCAL_SESSION session;

	//DATABASE
	hubDB myDB;
	stockDB stockDB_2;

	private MyAppActivity curActivity = null;

	GenesisDialog dialog_ ;

	List<SysCodeMaster> price_codes = new ArrayList<>();


	/**
	 * Opens the price editor for STOCK after checking access. A null old_price means a new price:
	 * defaults come from STK params and "New Price" heads the message.
	 */
	void actEditPrice(final STKPrice old_price )
	{
		CloseActions();

		// Task 72 of the STK module gates price editing. "Y" for either the user or the signed-in
		// supervisor lets the dialog open at once. "S" requires a supervisor sign-in first. Any
		// other value is refused.
		if(Utils.Number_Map_String(GENESIS.USER_STK_Access, 72 ).equalsIgnoreCase( "Y" ) ||
		   Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 72 ).equalsIgnoreCase( "Y" ) )
		{
			//	USER HAS ACCESS
			//	WE RESET THE SYSTEM LOGGED IN SUPERVISOR
			GENESIS.ResetSupervisor();
		}
		else if(Utils.Number_Map_String(GENESIS.USER_STK_Access, 72 ).equalsIgnoreCase( "S" ) )
		{
			//	USER NEEDS SUPERVISOR ACCESS
			GENESIS.SupervisorSignIn(this, myDB, "", "STK", 72, null, new ActionListenerCallback() {
				@Override
				public void onActionComplete(SparseArray<String> status) {
					if(Utils.Number_Map_String(status,0).equalsIgnoreCase( "0" ))
					{
						// Sign-in succeeded, but the dialog is reopened only if the supervisor
						// actually holds task 72. The recursive call then goes through the "Y"
						// branch.
						if(Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 72 ).equalsIgnoreCase( "Y" ))
							actEditPrice( old_price );
					}
					else {
						dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(status, 1)));
					}
				}

				@Override
				public void onActionError(Throwable e) {
				}
			});
			curActivity.dlg.StatusFullView(false, "" );
			// The dialog is never built on this path. It opens only from the sign-in callback.
			return;
		}
		else
		{
			String msg = "You Don't Have Access Rights For Task<br/>" +
					"<h2>Access Error</h2>"+
					"Usergroup: <strong>"+ session.USERGROUP +"</strong><br/>" +
					"Usercode: <strong>"+ session.USERCODE +"</strong><br/>" +
					"Module: <strong>STK</strong><br/>" +
					"Number: <strong>72</strong><br/>";
			dlg.ErrorDialog(msg);
			curActivity.dlg.StatusFullView(false, "" );
			return;
		}

		// The dialog is created once and reused. setContentView replaces its layout, so every view
		// and listener below is bound afresh on each call.
		if(this.dialog_ == null )
			this.dialog_ = new GenesisDialog(curActivity,  Gravity.CENTER);

		final StringBuilder msg = new StringBuilder();

		dialog_.setContentView(R.layout.dialog_change_price);
		TextView title = (TextView) this.dialog_.findViewById(R.id.title);

		final TextInputEditText txtIncl = (TextInputEditText) this.dialog_.findViewById(R.id.txtIncl);
		final TextInputEditText txtExcl = (TextInputEditText) this.dialog_.findViewById(R.id.txtExcl);

		final TextInputEditText txtMUP = (TextInputEditText) this.dialog_.findViewById(R.id.txtMUP);
		final TextInputEditText txtGP = (TextInputEditText) this.dialog_.findViewById(R.id.txtGP);

		final TextInputEditText txtDEFMUP = (TextInputEditText) this.dialog_.findViewById(R.id.txtDEFMUP);
		final TextInputEditText txtDEFGP = (TextInputEditText) this.dialog_.findViewById(R.id.txtDEFGP);

		final View l_MUP = this.dialog_.findViewById(R.id.vwMUP);
		final View l_GP = this.dialog_.findViewById(R.id.vwGP);

		final View l_DEFMUP = this.dialog_.findViewById(R.id.vwDEFMUP);
		final View l_DEFGP = this.dialog_.findViewById(R.id.vwDEFGP);

		final View l_PricingRule = this.dialog_.findViewById(R.id.vwPriceRule);
		// All pricing rows are shown regardless of mode, so the layout's own visibility settings
		// do not apply here.
		l_MUP.setVisibility(View.VISIBLE);
		l_GP.setVisibility(View.VISIBLE);
		l_DEFMUP.setVisibility(View.VISIBLE);
		l_DEFGP.setVisibility(View.VISIBLE);
		l_PricingRule.setVisibility(View.VISIBLE);

		final Spinner spPriceCode = (Spinner) this.dialog_.findViewById(R.id.spPriceCode);
		final Spinner spPriceRule = (Spinner) this.dialog_.findViewById(R.id.spPriceRule);

		TextView tv = (TextView) this.dialog_.findViewById(R.id.message);
		ImageButton b = (ImageButton) this.dialog_.findViewById(R.id.btnClose);
		b.setOnClickListener(v -> dialog_.dismiss());
		tv.setText(Utils.fromHtml(""));



		Button button = (Button) this.dialog_.findViewById(R.id.button);

		spPriceCode.setAdapter(new spSysCodeMasterAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, price_codes));


		if(old_price != null) {
			msg.append("GP <strong>");
			msg.append(Utils.formatDecimal(old_price.GP));
			msg.append("%</strong>");
			msg.append("<br/>");
			msg.append("Mark Up <strong>");
			msg.append(Utils.formatDecimal(old_price.MUP));
			msg.append("%</strong>");

			txtIncl.setText(Utils.formatDecimal(old_price.INCL));
			txtExcl.setText(Utils.formatDecimal( old_price.EXCL));
			txtGP.setText(Utils.formatDecimal(old_price.GP));
			txtMUP.setText(Utils.formatDecimal(old_price.MUP));

			txtDEFGP.setText(Utils.formatDecimal(old_price.DEFAULTGP));
			txtDEFMUP.setText(Utils.formatDecimal(old_price.DEFAULTMUP));

			// Selection depends on SysCodeMaster equality for company, the "SYSPRC" type and the
			// code, as built here.
			spPriceCode.setSelection( this.price_codes.indexOf( new SysCodeMaster(GENESIS.CurrentProfile.CO, "SYSPRC", old_price.PRICECODE) ) );

			// These spinner positions must match the order of the price-rule spinner's items: 0
			// means blank or unknown, 1 is E, 2 is M and 3 is G.
			switch (old_price.PriceRule.toUpperCase()) {
				case "E":
					spPriceRule.setSelection(1);
					break;
				case "M":
					spPriceRule.setSelection(2);
					break;
				case "G":
					spPriceRule.setSelection(3);
					break;
				case "":
				default:
					spPriceRule.setSelection(0);
					break;
			}
		}
		else
		{
			// Rule position 0 leaves the rule blank at save time, so a new price takes param 193
			// unless a rule is picked.
			msg.append("New Price");
			spPriceRule.setSelection(0);
		}

		tv.setText(Utils.fromHtml(msg.toString()));

		final TextInputEditText txtExcl_ = txtExcl;
		final TextInputEditText txtIncl_ = txtIncl;



		txtIncl.setOnClickListener(V -> {

			try {

				// A missing hint or text makes requireNonNull throw. The catch below shows that as
				// an error dialog instead of opening the keypad.
				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtIncl_.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtIncl_.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								if (result.equalsIgnoreCase("0"))
								{
									// When editing, this is the same object as old_price, so
									// keypad entries change old_price in place before anything is
									// saved.
									STKPrice new_price = old_price;
									if(new_price == null )
										new_price = new STKPrice();


									SysCodeMaster p = (SysCodeMaster) spPriceCode.getSelectedItem();

									if( p != null)
										new_price.PRICECODE = p.CODE;
									
									new_price.INCL = Utils.String2Float(val);
									// EXCL is cleared so that only the newly entered inclusive
									// figure is passed into CalcPrice. The returned object then
									// fills all four fields.
									new_price.EXCL = 0;

									new_price = CalcPrice(new_price);

									txtIncl_.setText(Utils.formatDecimal(new_price.INCL));
									txtExcl_.setText(Utils.formatDecimal(new_price.EXCL));
									txtGP.setText(Utils.formatDecimal(new_price.GP));
									txtMUP.setText(Utils.formatDecimal(new_price.MUP));
								}
								else
								{
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});


		txtExcl.setOnClickListener(V -> {

			try {

				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtExcl_.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtExcl_.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								if (result.equalsIgnoreCase("0"))
								{
									STKPrice new_price = old_price;
									if(new_price == null )
										new_price = new STKPrice();


									SysCodeMaster p = (SysCodeMaster) spPriceCode.getSelectedItem();

									if( p != null)
										new_price.PRICECODE = p.CODE;

									// This mirrors the INCL handler: INCL is cleared so only the
									// entered exclusive figure is passed into CalcPrice.
									new_price.INCL = 0;
									new_price.EXCL = Utils.String2Float(val);

									new_price = CalcPrice(new_price);

									txtIncl_.setText(Utils.formatDecimal(new_price.INCL));
									txtExcl_.setText(Utils.formatDecimal(new_price.EXCL));
									txtGP.setText(Utils.formatDecimal(new_price.GP));
									txtMUP.setText(Utils.formatDecimal(new_price.MUP));
								}
								else
								{
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});



		txtMUP.setOnClickListener(V -> {

			try {

				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtMUP.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtMUP.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								if (result.equalsIgnoreCase("0"))
								{
									// Mark-up and GP edits only update the text. Nothing is
									// recalculated until the save button runs CalcPrice.
									txtMUP.setText( val );

								}
								else
								{
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});


		txtGP.setOnClickListener(V -> {

			try {

				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtGP.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtGP.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								if (result.equalsIgnoreCase("0"))
								{
									txtGP.setText( val );

								}
								else
								{
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});






		/* Default Prices */
		txtDEFMUP.setOnClickListener(V -> {

			try {

				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtDEFMUP.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtDEFMUP.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								if (result.equalsIgnoreCase("0"))
								{
									txtDEFMUP.setText( val );

								}
								else
								{
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});


		txtDEFGP.setOnClickListener(V -> {

			try {

				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtDEFGP.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtDEFGP.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								if (result.equalsIgnoreCase("0"))
								{
									txtDEFGP.setText( val );

								}
								else
								{
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});






		button.setOnClickListener( V -> {

			STKPrice new_price = old_price; //set to old price

			try {
				if(new_price == null )
					new_price = new STKPrice();


				SysCodeMaster p = (SysCodeMaster) spPriceCode.getSelectedItem();

				if( p != null) {
					new_price.PRICECODE = p.CODE;
					new_price.DESCRIPTION = p.DESCRIPTION;
				}

				// For a new price, rule, rounding, mark-up and GP are seeded from STK params 193
				// to 196. The text fields read below then overwrite mark-up, GP and both defaults,
				// so only rule and rounding can keep these seeds.
				if(old_price == null )
				{
					//new price
					//set prices from params
					/*
					193	Pricing rule (M/G/E)

					194	Price rounding

					195	Default mark-up

					196	Default GP%

					 */

					new_price.PriceRule = Utils.Number_Map_String(GENESIS.STK_Param, 193);
					new_price.Rounding = Utils.Number_Map_String(GENESIS.STK_Param, 194);
					new_price.MUP = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 195));
					new_price.GP = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 196));

					new_price.DEFAULTGP = new_price.GP ;
					new_price.DEFAULTMUP = new_price.MUP ;
				}

				new_price.CO = STOCK.CO;
				new_price.BRANCH = STOCK.BRANCH;
				new_price.STOCKCODE = STOCK.STOCKCODE;
				new_price.LINKCODE = STOCK.LINKCODE;

				new_price.EXCL = Utils.String2Float(Objects.requireNonNull(txtExcl.getText()).toString());
				new_price.INCL = Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString());

				new_price.GP = Utils.String2Float(Objects.requireNonNull(txtGP.getText()).toString());
				new_price.MUP = Utils.String2Float(Objects.requireNonNull(txtMUP.getText()).toString());

				new_price.DEFAULTGP = Utils.String2Float(Objects.requireNonNull(txtDEFGP.getText()).toString());
				new_price.DEFAULTMUP = Utils.String2Float(Objects.requireNonNull(txtDEFMUP.getText()).toString());

				// The spinner choice replaces any rule seeded above. An empty result falls back to
				// param 193 further down.
				if(spPriceRule.getSelectedItem() != null )
					new_price.PriceRule = Utils.StripCode(spPriceRule.getSelectedItem().toString());


				// The start date is set only when empty, so an edited price keeps its existing
				// FROMDATE.
				if(new_price.FROMDATE.isEmpty())
					new_price.FROMDATE = GENESIS.dateFormat.format(new Date());

				if(new_price.PriceRule.isEmpty())
					new_price.PriceRule = Utils.Number_Map_String(GENESIS.STK_Param, 193);

				if(new_price.Rounding.isEmpty())
					new_price.Rounding = Utils.Number_Map_String(GENESIS.STK_Param, 194);

				//CALCULATE THE PRICE
				new_price = CalcPrice(new_price);

				// On a successful save, two audit rows are written: one records the inclusive
				// change and one the exclusive change. Then a STKPRICE trigger is raised, the list
				// refreshed and one-off server work registered. On a failed save the dialog stays
				// open for another try.
				if (stockDB_2.updateSTKPrice(new_price)) {
					myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKPRC", new_price.PRICECODE, new_price.STOCKCODE, new_price.LINKCODE, new_price.DESCRIPTION, "SELLPRICE", "Update Selling Price (INCL) PR/Code: " + new_price.PRICECODE, "Previous Price : " + Utils.format2Decimal((old_price != null ? old_price.INCL : 0.0)), "Updated Price : " + Utils.format2Decimal(new_price.INCL), Double.valueOf(old_price != null ? old_price.INCL : 0.0), Double.valueOf(new_price.INCL));
					SysAudit sysAudit = new SysAudit();
					sysAudit.CO = new_price.CO;
					sysAudit.BRANCH = new_price.BRANCH;
					sysAudit.ModCode = "STK";

					sysAudit.FormCode = "STKPRC";
					sysAudit.Account = new_price.PRICECODE;
					sysAudit.FieldName = "SELLPRICE";
					sysAudit.FieldDesc = "Price Rule [" + new_price.PriceRule + "] AUTO Update Price - " +  new_price.PRICECODE;
					sysAudit.StockCode = new_price.STOCKCODE;
					sysAudit.LinkCode = new_price.LINKCODE;
					//AUX DATA
					sysAudit.Description1 = STOCK.DESCRIPTION1;

					sysAudit.OldText = "Price Changes";
					sysAudit.NewText = "Prices Shown: Inclusive";
					sysAudit.OldValue =  old_price == null ? 0.0 : old_price.EXCL;
					sysAudit.NewValue = new_price.EXCL;

					myDB.createSysAudit(sysAudit);
					dialog_.dismiss();

					myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKPRICE", "UPDATE", "", new_price.PRICECODE, new_price.STOCKCODE, new_price.LINKCODE, "", "", "");
					RefreshPrices();
					// The work name includes the app id, so each app registers its own one-off
					// job.
					Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

				} else
				{
					dlg.ErrorDialog("Whoops, Failed to save price");
				}
			}catch (Exception e)
			{
				// Unlike a failed save, an exception closes the dialog, so entered values are
				// lost.
				dlg.ErrorDialog(UserMessage.friendly(e));
				dialog_.dismiss();
			}
		});


		title.setText(Utils.fromHtml( "Edit Price:"));


		dlg.StatusView(false, "" );
		dialog_.show();
	}

}
