package za.co.melsania.standalonetill.views.ui;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.adapter.spCRDMasterAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKBrandsAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory0Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory1Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory2Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKDEPTAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKSUBDEPTAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spVATadapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Fragment that builds the dialog for capturing a new stock master item and, when an opening
 * quantity is given, posts a stock adjustment document for it.
 */
public class StockListFragment extends CoreFragment {

	final DocumentUtil documentUtil = new DocumentUtil();

	GenesisDialog dialog_new;


	private Spinner spBrand;

	/**
	 * StockType "E", "M", "X" and "K" change the title, hidden fields and keyboard flow; any other
	 * value is treated as normal stock, and an empty value is saved as "N". The status view stays
	 * up while the lookup lists load and is cleared only after the dialog is shown.
	 */
	void EditStock(String StockType) {
		curActivity.dlg.StatusView(true, "New Item...");

		dialog_new = new GenesisDialog(curActivity, Gravity.CENTER, -1, -1);
		dialog_new.setContentView(za.co.melsania.standalonetill.R.layout.dialog_new_stock_local);

		TextView title = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.title);
		TextInputEditText txtPrice = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtPrice);
		TextInputEditText txtCost = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtCost);
		TextInputEditText txtDescription = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtDescription);
		TextInputEditText txtUnits = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtUnits);
		TextInputEditText txtCode = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtCode);

		Spinner spVAT = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spVAT);
		Spinner spScaleType = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spScaleType);
		Spinner spDepartment = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spDepartment);
		Spinner spSubDepartment = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spSubDepartment);
		Spinner spCategory0 = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spCategory0);
		Spinner spCategory1 = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spCategory1);
		Spinner spCategory2 = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spCategory2);
		Spinner spBrand = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spBrand);
		Spinner spSupplier = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spSupplier);

		View vwScaleType = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwScaleType);
		TextInputEditText txtOnHand = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtOnHand);
		View vwOnHand = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwOnHand);
		dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwCost);
		dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwPrice);
		View vwUnits = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwUnits);
		Switch swtScaleItem = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.swtScaleItem);


		// Only tax codes Z, S and C are offered.
		List<SysTax> sysTAXes = myDB.getSysTAXes(new String[]{"Z", "S","C"});
		spVAT.setAdapter(new spVATadapter(curActivity, R.layout.combo_item, R.id.txtTitle, sysTAXes));


		// Suppliers are limited to the current company and branch and to the accounting period
		// derived from today's date.
		List<CRDMaster> suppliers = ACCDB.searchCRDMasters(false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[]{}, new String[]{}, Utils.String2Int(GENESIS.APFormat.format(new Date())), "", 0, 0);
		// A blank first entry lets the user choose no supplier. At save time a blank Account
		// leaves SUPPLIER unset. Departments, categories and brands follow the same pattern.
		suppliers.add(0, new CRDMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ""));
		spSupplier.setAdapter(new spCRDMasterAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, suppliers));

		List<STKDEPT> departments = STKDB.searchSTKDEPT(GENESIS.CurrentProfile.CO, "", 0, 0);
		departments.add(0, new STKDEPT(GENESIS.CurrentProfile.CO, ""));
		spDepartment.setAdapter(new spSTKDEPTAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, departments));

		// Choosing a department reloads the sub-department list. Android also calls this for the
		// spinner's initial selection, and that call is what first fills the sub-department list.
		spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Lookup failures are swallowed here, so the dependent spinner keeps whatever list
				// it had before.
				try {
					STKDEPT uCombo = (STKDEPT) spDepartment.getSelectedItem();
					if (uCombo != null) {
						List<STKSUBDEPT> departments = STKDB.searchSTKSUBDEPT(GENESIS.CurrentProfile.CO, uCombo.DEPTCODE, "", 0, 0);
						departments.add(0, new STKSUBDEPT(GENESIS.CurrentProfile.CO, uCombo.DEPTCODE, ""));
						spSTKSUBDEPTAdapter otAdapter = new spSTKSUBDEPTAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, departments);
						spSubDepartment.setAdapter(otAdapter);
					}
				} catch (Exception e) {
					e.fillInStackTrace();
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		List<STKCategory0> categories0 = STKDB.searchSTKCategory0(GENESIS.CurrentProfile.CO, "", 0, 0);
		categories0.add(0, new STKCategory0(GENESIS.CurrentProfile.CO, ""));
		spCategory0.setAdapter(new spSTKCategory0Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, categories0));

		// Category lists cascade: category 0 fills category 1, and category 1 fills category 2.
		spCategory0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					STKCategory0 uCombo = (STKCategory0) spCategory0.getSelectedItem();
					if (uCombo != null) {
						List<STKCategory1> categories1 = STKDB.searchSTKCategory1(GENESIS.CurrentProfile.CO, uCombo.Category0, "", 0, 0);
						categories1.add(0, new STKCategory1(GENESIS.CurrentProfile.CO, uCombo.Category0, ""));
						spSTKCategory1Adapter otAdapter = new spSTKCategory1Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, categories1);
						spCategory1.setAdapter(otAdapter);
					}
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					STKCategory1 uCombo = (STKCategory1) spCategory1.getSelectedItem();
					if (uCombo != null) {
						// Category 2 is looked up by company and the category 1 code only.
						List<STKCategory2> categories2 = STKDB.searchSTKCategory2(GENESIS.CurrentProfile.CO, uCombo.Category1, "", 0, 0);
						categories2.add(0, new STKCategory2(GENESIS.CurrentProfile.CO, uCombo.Category1, ""));
						spSTKCategory2Adapter otAdapter = new spSTKCategory2Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, categories2);
						spCategory2.setAdapter(otAdapter);
					}
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		List<STKBrand> brands = STKDB.searchSTKBrands(GENESIS.CurrentProfile.CO, "", 0, 0);
		brands.add(0, new STKBrand(GENESIS.CurrentProfile.CO, ""));
		spBrand.setAdapter(new spSTKBrandsAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, brands));


		ImageButton btnClose = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
		btnClose.setOnClickListener(v -> dialog_new.dismiss());

		Button button = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.button);
		// The scale type picker is shown only while the scale switch is on.
		swtScaleItem.setOnCheckedChangeListener((buttonView, isChecked) -> vwScaleType.setVisibility(isChecked ? View.VISIBLE : View.GONE));

		button.setOnClickListener(v -> {
			try {
				double onhand = Utils.String2Int(Objects.requireNonNull(txtOnHand.getText()).toString());
				SysTax oVAT = (SysTax) spVAT.getSelectedItem();
				String code = Objects.requireNonNull(txtCode.getText()).toString();
				String description = Objects.requireNonNull(txtDescription.getText()).toString();
				int units = Utils.String2Int(Objects.requireNonNull(txtUnits.getText()).toString());
				double price = Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString());
				double cost = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());
				String Scaletype = Utils.StripCode(spScaleType.getSelectedItem().toString());
				// A non-scale item always saves scale type "N", whatever the hidden picker still
				// holds.
				if (!swtScaleItem.isChecked())
					Scaletype = "N";

				// A blank code is replaced by generated numbers until checkSTKMasterCode reports
				// one that is not yet used for this CO and BRANCH. The loop ends only when that
				// check returns false.
				if (code.isEmpty()) {
					do {
						code = myDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKMST","STK",1000 ,"");
					} while (STKDB.checkSTKMasterCode(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, code));
				}

				// The generator can still yield an empty string, so this check comes after
				// generation and not before it.
				if (code.isEmpty()) {
					txtCode.setError("Failed to generate Code");
					curActivity.dlg.ErrorDialog("Failed to generate Code!");
				} else if (description.isEmpty()) {
					txtDescription.setError("Missing Description");
					curActivity.dlg.ErrorDialog("Missing Description!");
				} else {

					STKMaster oItem = new STKMaster();
					oItem.CO = GENESIS.CurrentProfile.CO;
					oItem.BRANCH = GENESIS.CurrentProfile.BRANCH;
					oItem.STOCKTYPE = StockType;
					// An empty type is saved as "N".
					if (oItem.STOCKTYPE.isEmpty())
						oItem.STOCKTYPE = "N";
					// With no VAT row selected, the item falls back to code "Z".
					oItem.VATCODE = oVAT != null ? oVAT.taxCode : "Z";
					oItem.STOCKCODE = code;

					oItem.SCALEITEM = swtScaleItem.isChecked() ? "Y" : "N";
					oItem.SCALETYPE = Scaletype;
					oItem.DEFAULTWH = session.DEFWH;

					txtCode.setError(null);
					// This duplicate check also covers a code the user typed. On failure the
					// dialog stays open with the error on the code field.
					if (STKDB.checkSTKMasterCode(oItem.CO, oItem.BRANCH, oItem.STOCKCODE)) {
						txtCode.setError("Stock Code Already Exists!");
						curActivity.dlg.ErrorDialog("Stock Code Already Exists!");
					} else {


						oItem.DESCRIPTION1 = description;
						oItem.UNITS = units;
						// Units are never saved below 1. For example, an entry of 0 or -3 becomes
						// 1.
						if (oItem.UNITS <= 0) oItem.UNITS = 1;
						// Types M and X are saved as non-inventory items. Every other type is an
						// inventory item.
						if (oItem.STOCKTYPE.equalsIgnoreCase("M") || oItem.STOCKTYPE.equalsIgnoreCase("X")) {
							oItem.INVENTORYITEM = "N";
						} else
							oItem.INVENTORYITEM = "Y";
						oItem.DEFAULT_INCL = price;
						oItem.LastCostIncl = cost;

						STKDEPT uCombo = (STKDEPT) spDepartment.getSelectedItem();
						// A blank placeholder selection leaves the field at whatever STKMaster
						// holds by default.
						if (uCombo != null) if (!uCombo.DEPTCODE.isEmpty()) oItem.DEPTCODE = uCombo.DEPTCODE;
						STKSUBDEPT uComboSUBDEPT = (STKSUBDEPT) spSubDepartment.getSelectedItem();
						if (uComboSUBDEPT != null) if (!uComboSUBDEPT.SUBDEPT.isEmpty()) oItem.SUBDEPT = uComboSUBDEPT.SUBDEPT;
						STKCategory0 uCombo0 = (STKCategory0) spCategory0.getSelectedItem();
						if (uCombo0 != null) if (!uCombo0.Category0.isEmpty()) oItem.CATEGORY0 = uCombo0.Category0;
						STKCategory1 uCombo1 = (STKCategory1) spCategory1.getSelectedItem();
						if (uCombo1 != null) if (!uCombo1.Category1.isEmpty()) oItem.CATEGORY1 = uCombo1.Category1;
						STKCategory2 uCombo2 = (STKCategory2) spCategory2.getSelectedItem();
						if (uCombo2 != null) if (!uCombo2.Category2.isEmpty()) oItem.CATEGORY2 = uCombo2.Category2;
						STKBrand uBrand = (STKBrand) spBrand.getSelectedItem();
						if (uBrand != null) if (!uBrand.BrandID.isEmpty()) oItem.BRANDID = uBrand.BrandID;
						CRDMaster uSupplier = (CRDMaster) spSupplier.getSelectedItem();
						if (uSupplier != null) if (!uSupplier.Account.isEmpty()) oItem.SUPPLIER = uSupplier.Account;

						// The master row is written before the adjustment document. If SaveSTKDoc
						// throws, the catch below shows the error and leaves the dialog open, but
						// the item already exists, so pressing save again hits the duplicate-code
						// check.
						UpdateStock(oItem, "STKMST", false);

						// Only a positive opening quantity produces an adjustment document. Zero
						// or a negative value creates the master row alone.
						if (onhand > 0) {
							STKDocHdr Hdr = new STKDocHdr();
							Hdr.CO = GENESIS.CurrentProfile.CO;
							Hdr.BRANCH = GENESIS.CurrentProfile.BRANCH;
							Hdr.FromBranch = Hdr.BRANCH;
							Hdr.ToBranch = Hdr.BRANCH;
							Hdr.FromWH = session.DEFWH;
							// An empty session warehouse falls back to entry 2 of
							// GENESIS.BR_Param.
							if (Hdr.FromWH.isEmpty()) Hdr.FromWH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
							// Source and target are the same branch and warehouse, so the
							// adjustment only adds stock in place.
							Hdr.ToWH = Hdr.FromWH;

							Hdr.TxTp = "STKADJ";
							Hdr.Details = "Stock Adjustment";
							// The header is created already in status "C". The line below is typed
							// STKADD with adjust type "A".
							Hdr.Status = "C";
							Hdr.StockTake = "N";
							Hdr.AdjReason = "STOCKITEM";


							Hdr.TranDate = GENESIS.dateFormat.format(new Date());
							Hdr.AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
							Hdr.CreateDate = GENESIS.dateFormat.format(new Date());
							Hdr.CreateTime = GENESIS.timeFormat.format(new Date());
							Hdr.CreateUser = session.USERCODE;
							Hdr.CreateMacID = GENESIS.DEVICE_ID;

							// Save details
							List<STKDocDet> Lins = new ArrayList<>();
							STKDocDet Lin = new STKDocDet();
							double LineVal;
							// Quantity and CaptureQty both carry the opening quantity entered.
							LineVal = Lin.Quantity = onhand;

							Lin.CO = Hdr.CO;
							Lin.BRANCH = Hdr.BRANCH;
							Lin.StockCode = oItem.STOCKCODE;
							Lin.LinkCode = oItem.LINKCODE;
							Lin.AdjustType = "A";
							Lin.CaptureType = "A";
							Lin.TxTp = "STKADD";
							Lin.Status = "9";
							Lin.VATCode = oItem.VATCODE;
							Lin.VATRate = Utils.sld_GetVATRate(myDB, Lin.VATCode);
							Lin.Description1 = oItem.DESCRIPTION1;
							Lin.Description2 = oItem.DESCRIPTION2;
							Lin.BarCode = oItem.BARCODE;
							// The line is valued at the cost just entered, not at the selling
							// price.
							Lin.Price = oItem.LastCostIncl;
							Lin.CaptureQty = LineVal;
							Lin.Units = oItem.UNITS;
							Lin.LineNo = 1;
							if (Lin.Units <= 0) Lin.Units = 1;
							// For example, 5 packs of 12 units give LinkQty 60.
							Lin.LinkQty = Lin.Quantity * Lin.Units;
							Lin.Onhand = 0;
							Lin.Onhand2 = 0;
							Lin.LastCostExcl = oItem.LastCostExcl;
							Lin.LastCostIncl = oItem.LastCostIncl;
							// For example, a cost of 11.50 and a quantity of 4 give TotalIncl
							// 46.00. Excl comes from the VAT rate, and VAT is the remainder, so
							// Excl plus VAT equals Incl.
							Lin.TotalIncl = Lin.LastCostIncl * Lin.Quantity;
							Lin.TotalExcl = Utils.CalculateExcl(Lin.TotalIncl, Lin.VATRate);
							Lin.TotalVAT = Lin.TotalIncl - Lin.TotalExcl;
							Lin.AvgCostExcl = oItem.AvgCostExcl;
							Lin.AvgCostIncl = oItem.AvgCostIncl;
							Lin.SuppCode = oItem.SUPPCODE;
							Lin.StockType = oItem.STOCKTYPE;
							Lin.Sqmbox = oItem.SQMBOX;
							Lin.RebAmnt = oItem.LastRebateExcl;
							Lin.LineibtRebate = oItem.LastRebateExcl;
							Lin.Rebavgamnt = oItem.AvgRebateExcl;
							Lin.Virtualcard = oItem.VirtualCard;
							Lin.IBTType = "N";
							Lin.SizeItem = oItem.SIZEITEM;
							Lin.SerialTrack = oItem.SERIALTRACK;
							Lin.TileItem= oItem.TILEITEM;
							Lin.TileBatchTrack= oItem.TileBatchTrack;
							Lins.add(Lin);

							// The header totals mirror the single line.
							Hdr.DetailLines = 1;
							Hdr.TotalIncl = Lin.TotalIncl;
							Hdr.TotalExcl = Lin.TotalExcl;
							Hdr.DocVAT = Lin.TotalVAT;
							Hdr.Reference = "NEW ITEM";

							documentUtil.SaveSTKDoc(myDB, documentDB.getInstance(curActivity), STKDB, Hdr, Lins, session.USERCODE, Utils.String2Int(session.TILLNO));
						}
						dialog_new.dismiss();
					}
				}
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});


		// Types M, X and K hide on-hand and units. E, M, X and K all hide the scale switch and
		// force it off, which in turn hides the scale type picker and makes the item save as
		// non-scale.
		if (StockType.equalsIgnoreCase("E")) {
			title.setText(Utils.fromHtml("New Empty Stock"));
			swtScaleItem.setVisibility(View.GONE);
			swtScaleItem.setChecked(false);
		} else if (StockType.equalsIgnoreCase("M")) {
			title.setText(Utils.fromHtml("New Miscellaneous Stock"));
			vwOnHand.setVisibility(View.GONE);
			vwUnits.setVisibility(View.GONE);
			swtScaleItem.setVisibility(View.GONE);
			swtScaleItem.setChecked(false);
		} else if (StockType.equalsIgnoreCase("X")) {
			title.setText(Utils.fromHtml("New Service Stock"));
			vwOnHand.setVisibility(View.GONE);
			vwUnits.setVisibility(View.GONE);
			swtScaleItem.setVisibility(View.GONE);
			swtScaleItem.setChecked(false);
		} else if (StockType.equalsIgnoreCase("K")) {
			title.setText(Utils.fromHtml("New Kit Item"));
			vwOnHand.setVisibility(View.GONE);
			vwUnits.setVisibility(View.GONE);
			swtScaleItem.setVisibility(View.GONE);
			swtScaleItem.setChecked(false);
		} else {
			swtScaleItem.setVisibility(View.VISIBLE);
			title.setText(Utils.fromHtml("New Normal Stock"));
		}

		// Each field opens an on-screen keyboard. The callback reports status at index 0, message
		// at index 1 and value at index 2, and only status "0" accepts the value. On success the
		// next field in the chain opens.
		txtCode.setOnClickListener(v -> {
			try {
				Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
					@Override
					public void onActionComplete(SparseArray<String> output) {
						String Status = Utils.Number_Map_String(output, 0);
						String Message = Utils.Number_Map_String(output, 1);
						String Value = Utils.Number_Map_String(output, 2);

						if (Status.equalsIgnoreCase("0")) {
							txtCode.setText(Value);
							txtDescription.performClick();
						} else {
							curActivity.dlg.ErrorDialog(Message);
						}
					}

					@Override
					public void onActionError(Throwable t) {
						curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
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
					public void onActionComplete(SparseArray<String> output) {
						String Status = Utils.Number_Map_String(output, 0);
						String Message = Utils.Number_Map_String(output, 1);
						String Value = Utils.Number_Map_String(output, 2);

						if (Status.equalsIgnoreCase("0")) {
							txtDescription.setText(Value);
							// Types M, X and K skip units, because that field is hidden for them.
							if (StockType.equalsIgnoreCase("M") || StockType.equalsIgnoreCase("X") || StockType.equalsIgnoreCase("K"))
								txtPrice.performClick();
							else
								txtUnits.performClick();
						} else {
							curActivity.dlg.ErrorDialog(Message);
						}

					}

					@Override
					public void onActionError(Throwable t) {
						curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
					}
				});
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});
		txtPrice.setOnClickListener(v -> {
			try {
				Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtPrice.getHint()).toString(), true,
						Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString()),
						new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> output) {
								String Status = Utils.Number_Map_String(output, 0);
								String Message = Utils.Number_Map_String(output, 1);
								String Value = Utils.Number_Map_String(output, 2);

								if (Status.equalsIgnoreCase("0")) {
									txtPrice.setText(Value);
									txtCost.performClick();
								} else {
									curActivity.dlg.ErrorDialog(Message);
								}

							}

							@Override
							public void onActionError(Throwable t) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
							}
						});
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});
		txtCost.setOnClickListener(v -> {
			try {
				Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtCost.getHint()).toString(), true,
						Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString()),
						new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> output) {
								String Status = Utils.Number_Map_String(output, 0);
								String Message = Utils.Number_Map_String(output, 1);
								String Value = Utils.Number_Map_String(output, 2);

								if (Status.equalsIgnoreCase("0")) {
									txtCost.setText(Value);
									// After cost, every type except M and X moves on to on-hand.
									if (!StockType.equalsIgnoreCase("M") && !StockType.equalsIgnoreCase("X"))
										txtOnHand.performClick();
								} else {
									curActivity.dlg.ErrorDialog(Message);
								}
							}

							@Override
							public void onActionError(Throwable t) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
							}
						});
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});

		txtUnits.setOnClickListener(v -> {
			try {
				Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtUnits.getHint()).toString(), true,
						Utils.String2Double(Objects.requireNonNull(txtUnits.getText()).toString()),
						new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> output) {
								String Status = Utils.Number_Map_String(output, 0);
								String Message = Utils.Number_Map_String(output, 1);
								String Value = Utils.Number_Map_String(output, 2);

								if (Status.equalsIgnoreCase("0")) {
									txtUnits.setText(Value);
									txtPrice.performClick();
								} else {
									curActivity.dlg.ErrorDialog(Message);
								}

							}

							@Override
							public void onActionError(Throwable t) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
							}
						});
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});

		txtOnHand.setOnClickListener(v -> {
			try {
				Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtOnHand.getHint()).toString(), true,
						Utils.String2Double(Objects.requireNonNull(txtOnHand.getText()).toString()),
						new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> output) {
								String Status = Utils.Number_Map_String(output, 0);
								String Message = Utils.Number_Map_String(output, 1);
								String Value = Utils.Number_Map_String(output, 2);

								if (Status.equalsIgnoreCase("0")) {
									// On-hand is the last field in the chain, so nothing opens
									// after it.
									txtOnHand.setText(Value);

								} else {
									curActivity.dlg.ErrorDialog(Message);
								}

							}

							@Override
							public void onActionError(Throwable t) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
							}
						});
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});

		dialog_new.show();
		curActivity.dlg.StatusView(false, "");
		// Entry starts at the description, not the code, because a blank code is generated at save
		// time.
		txtDescription.performClick();



	}


}
