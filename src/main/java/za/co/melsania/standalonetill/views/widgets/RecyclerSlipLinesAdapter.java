/*
 * Renders pick-slip detail lines as list rows. Each row shows the outstanding target quantity, the
 * item code and description, the picking bin and any quantity already picked, plus an editable or
 * read-only picked quantity. Each bind first resets the reused row's controls. For kit lines and
 * serial-tracked lines it then loads component or serial rows from documentDB on an IO thread and
 * renders them on the main thread into the sub-description; the row keeps that load's Disposable
 * so the next bind can cancel it. Quantity changes from Enter, the IME done action, the plus and
 * minus buttons or the number keypad all go to EditClickListener.onUpdateClick, and the adapter
 * never writes quantities into the list itself.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItems;
import za.co.melsania.genesissystems.model.ORDPickSlipSerials;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class RecyclerSlipLinesAdapter extends RecyclerView.Adapter<RecyclerSlipLinesAdapter.CustomViewHolder> {
		/**
		 * Source of the kit-item and serial lookups run in the background during binding.
		 */
		final documentDB DOCDB;
        private final List<ORDPickSlipDet> feedItemList;
        private final Context mContext;
        private DeleteClickListener deleteClickListener;
        private EditClickListener editClickListener;
        /**
         * Chooses per row between the editable input block and the read-only total label.
         */
        private boolean edit_qty;
		/**
		 * When true, the quantity field is disabled and the plus and minus buttons stay hidden. It
		 * is read once from a branch parameter in the constructor.
		 */
		private boolean validate_before_edit=false;
		
        /**
         * Caches the row's views. subscription holds the in-flight kit or serial load so that a
         * rebind of this reused holder can cancel it.
         */
        public static class CustomViewHolder extends RecyclerView.ViewHolder {
            final TextView edtDesc, edtSub, txtSubDesc, lblTot;
		    final Button btnDelete, btnEdit;
            final NoImeEditText txtQtyInput;
            final ImageButton btnQtyAdd,btnQtyMinus;
            final View vwInputs,vwControls;
			/**
			 * Null when no load has been started, or after onBindViewHolder has disposed the
			 * previous one.
			 */
			Disposable subscription;

            CustomViewHolder(View view) {
                super(view);
                this.edtDesc=view.findViewById(R.id.txtDesc);

				this.edtSub=view.findViewById(R.id.txtQty);
				this.txtSubDesc=view.findViewById(R.id.txtSubDesc);
                this.btnDelete=view.findViewById(R.id.btnDelete);

                this.btnEdit=view.findViewById(R.id.btnEdit);
                this.txtQtyInput=view.findViewById(R.id.txtQtyInput);
                this.btnQtyAdd=view.findViewById(R.id.btnQtyAdd);
                this.btnQtyMinus=view.findViewById(R.id.btnQtyMinus);
                this.lblTot=view.findViewById(R.id.lblTot);
				this.vwInputs=view.findViewById(R.id.vwInputs);
				this.vwControls=view.findViewById(R.id.vwControls);

            }
        }

        /**
         * The list is stored by reference, not copied. validate_before_edit is read only here, so
         * a later change to the branch parameter does not affect an existing adapter.
         */
        public RecyclerSlipLinesAdapter(Context context, List<ORDPickSlipDet> feedItemList, boolean edit_qty, documentDB db) {
            this.feedItemList = feedItemList;
            this.mContext = context;
            this.edit_qty=edit_qty;
			this.DOCDB=db;
			this.validate_before_edit=Utils.Number_Map_String(GENESIS.BR_Param,187).equalsIgnoreCase("Y");

        }

        @Override
        public CustomViewHolder onCreateViewHolder(final ViewGroup p1, final int position) {
            // Inflating with a null parent drops any layout params from the XML root, so
            // full-width, wrap-height params are set explicitly before the holder is built.
            View view = LayoutInflater.from(p1.getContext()).inflate(R.layout.trolley_item_pick, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
            try {
				// Cancels the load started for the holder's previous item, so a late result cannot
				// overwrite this item's sub-description.
				if(customViewHolder.subscription!=null) {
					customViewHolder.subscription.dispose();
					customViewHolder.subscription = null;
				}
				// The holder is reused, so every control starts from hidden and only this item's
				// settings turn controls back on.
				customViewHolder.btnDelete.setVisibility(View.GONE);
				customViewHolder.btnEdit.setVisibility(View.GONE);
				customViewHolder.btnQtyAdd.setVisibility(View.GONE);
				customViewHolder.btnQtyMinus.setVisibility(View.GONE);
				customViewHolder.vwControls.setVisibility(View.VISIBLE);
				customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
				if(!validate_before_edit) {
					customViewHolder.btnQtyAdd.setVisibility(View.VISIBLE);
					customViewHolder.btnQtyMinus.setVisibility(View.VISIBLE);
				}
				ORDPickSlipDet ITEM = feedItemList.get(i);
                // Target is the ordered quantity minus what was already picked; for example OrdQty
                // 10 and AlreadyPicked 4 give 6. The colour switches to the match colour only when
                // PickQty equals that target exactly, as a double comparison.
                double qty = ITEM.OrdQty - ITEM.AlreadyPicked;
                String status_colour = qty == ITEM.PickQty ? "#00bb00" : "#b00000";
                StringBuilder subText = new StringBuilder("<font color='" + status_colour + "'>" +
                        "Target Qty. <b>" + Utils.formatDecimal(qty, 4) + "</b>" +
                        "</font>");
                StringBuilder extra = new StringBuilder();
                String main_code = ITEM.StockCode;
                // A non-empty LinkCode replaces StockCode as the displayed code, and the kit rows
                // below use the same rule.
                if (!ITEM.LinkCode.isEmpty()) {
                    main_code = ITEM.LinkCode;
                }

                customViewHolder.edtSub.setText(Utils.fromHtml(subText.toString()));

                // Code and description are HTML-encoded because the text is rendered through
                // fromHtml.
                StringBuilder text = new StringBuilder("<b>" + TextUtils.htmlEncode(main_code) + "</b> - " + TextUtils.htmlEncode(ITEM.Description1.trim()));

                if (ITEM.PickBinLoc != null && !ITEM.PickBinLoc.isEmpty()) {
                    text.append("<br>Picking Bin:<b>" + ITEM.PickBinLoc + "</b>");
                }
                if (ITEM.AlreadyPicked > 0) {
                    text.append("<br>Already Picked:<b>" + Utils.formatWeight(ITEM.AlreadyPicked) + "</b>");
                }
                if (!extra.toString().isEmpty()) {
                    text.append("<br>" + extra.toString());
                }
                // Placeholder text only; the kit, serial or plain branch below replaces it.
                customViewHolder.txtSubDesc.setText(Utils.fromHtml("Loading..."));
                customViewHolder.edtDesc.setText(Utils.fromHtml(text.toString()));
                customViewHolder.txtQtyInput.setText(Utils.fromHtml(Utils.formatDecimal(ITEM.PickQty, 4)));
                customViewHolder.lblTot.setText(Utils.fromHtml(Utils.formatDecimal(ITEM.PickQty, 4)));
                customViewHolder.btnDelete.setOnClickListener(v -> deleteClickListener.onItemClick(v, i));

                customViewHolder.btnDelete.setVisibility(View.GONE);
                customViewHolder.btnEdit.setVisibility(View.GONE);

                // In read-only mode lblTot shows PickQty; in edit mode the input block shows the
                // same value in txtQtyInput.
                if (!edit_qty) {
                    customViewHolder.vwInputs.setVisibility(View.GONE);
                    customViewHolder.lblTot.setVisibility(View.VISIBLE);
                } else {
                    customViewHolder.vwInputs.setVisibility(View.VISIBLE);
                    customViewHolder.lblTot.setVisibility(View.GONE);
                }
                // The edit button and all three text views forward a tap with the same position,
                // and each checks for a missing listener first.
                customViewHolder.btnEdit.setOnClickListener(v -> {
                    if (editClickListener != null) {
                        editClickListener.onItemClick(v, i);
                    }
                });

                customViewHolder.edtDesc.setOnClickListener(v -> {
                    if (editClickListener != null) {
                        editClickListener.onItemClick(v, i);
                    }
                });
                customViewHolder.edtSub.setOnClickListener(v -> {
                    if (editClickListener != null) {
                        editClickListener.onItemClick(v, i);
                    }
                });
                customViewHolder.txtSubDesc.setOnClickListener(v -> {
                    if (editClickListener != null) {
                        editClickListener.onItemClick(v, i);
                    }
                });

				// A final copy lets the kit observer scale each component's quantity by this
				// line's target.
				final double f_qty=qty;
                // Kit lines hide the whole control block, so a kit quantity cannot be stepped from
                // this row; only its components are listed.
                if (ITEM.StockType.equalsIgnoreCase("K")) {
					customViewHolder.btnQtyAdd.setVisibility(View.GONE);
					customViewHolder.btnQtyMinus.setVisibility(View.GONE);
					customViewHolder.vwControls.setVisibility(View.GONE);
					customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);

					customViewHolder.txtSubDesc.setVisibility(View.VISIBLE);
                    customViewHolder.txtSubDesc.setText(Utils.fromHtml("<font color='#0000b0'>Loading Kit Items...</font>"));
					// A database failure is caught inside the callable and yields an empty list,
					// so the row shows "No Kit Items Found" through onNext rather than through
					// onError.
					Observable<List<ORDPickSlipKitItems>> observer2 = Observable.fromCallable(() -> {
						List<ORDPickSlipKitItems> items = new ArrayList<>();
						try {
							items=DOCDB.getORDPickSlipKitItems(ITEM.CO, ITEM.BRANCH, ITEM.PickSlipNo, ITEM.StockCode, ITEM.LinkCode);
						} catch (Exception e) {
							e.fillInStackTrace();
						}
						return items;
					});
						// The query runs on the IO scheduler and the results are delivered on the
						// main thread, where touching the views is allowed.
						observer2 = observer2.subscribeOn(Schedulers.io());
						observer2 = observer2.observeOn(AndroidSchedulers.mainThread());
						observer2.subscribe(new Observer<List<ORDPickSlipKitItems>>() {

						@Override
						public void onSubscribe(Disposable d) {
							// Storing the Disposable here is what lets the next bind of this
							// holder dispose this load.
							customViewHolder.subscription=d;
						}

						@Override
						public void onNext(List<ORDPickSlipKitItems> kit_items) {
							StringBuilder text=new StringBuilder();
							if (!kit_items.isEmpty()) {
								text.append("<h4>Kit Items</h4>");
								// Numbering starts at 1 for the first component.
								int c = 0;
								for (ORDPickSlipKitItems P : kit_items) {
									c++;
									String main_code = P.KitStockCode;
									if (!P.KitLinkCode.isEmpty()) {
										main_code = P.KitLinkCode;
									}
									// The colour compares the component's own OrdQty with its own
									// PickQty, not with the scaled quantity shown next to it.
									String status_colour = P.OrdQty == P.PickQty ? "#00bb00" : "#b00000";
									text.append("<font color='#0000b0'>");
									text.append("[<b>").append(c).append("</b>] ").append(TextUtils.htmlEncode(main_code)).append(" - ").append(TextUtils.htmlEncode(P.Description1));
									// The required quantity is the line target times the
									// component's OrdQty; for example, a target of 3 and a
									// component OrdQty of 2 show 6.
									text.append(" (<b>").append(Utils.formatDecimal(f_qty*P.OrdQty, 4)).append("</b> qty.) ");
									text.append("</font>&nbsp;&nbsp;&nbsp;&nbsp;= <strong><font color='").append(status_colour).append("'>");
									text.append("[").append(Utils.formatDecimal(P.PickQty, 4)).append("] picked</font></strong>");
									text.append("<br/><hr/>");
								}

							}else{
								text.append("<br><b><font color='#ff0000'>No Kit Items Found</font></b>");
							}

							customViewHolder.txtSubDesc.setText(Utils.fromHtml(text.toString()));
						}

						@Override
						public void onError(Throwable e) {
							// Reached only when the stream fails outside the callable's own catch,
							// for example if the result rendering throws.
							customViewHolder.txtSubDesc.setText(Utils.fromHtml("<b><font color='#ff0000'>No Kit Items Found</font></b>"));
						}

						@Override
						public void onComplete() {
						}
					});
                }else if (ITEM.SerialTrack.equalsIgnoreCase("Y")) {
					customViewHolder.txtSubDesc.setVisibility(View.VISIBLE);
                    customViewHolder.txtSubDesc.setText(Utils.fromHtml("<font color='#0000b0'>Loading Serials...</font>"));

                    Observable<List<ORDPickSlipSerials>> observer2 = Observable.fromCallable(() -> {
                        List<ORDPickSlipSerials> items = new ArrayList<>();
						try {
							// As in the kit branch, a lookup failure is caught here and shows up
							// as an empty list.
							items=DOCDB.getORDPickSlipSerials(ITEM.CO, ITEM.BRANCH, ITEM.PickSlipNo, ITEM.StockCode,  ITEM.LinkCode);
						} catch (Exception e) {
							e.fillInStackTrace();
						}
                        return items;
                    });
					observer2 = observer2.subscribeOn(Schedulers.io());
					observer2 = observer2.observeOn(AndroidSchedulers.mainThread());

					observer2.subscribe(new Observer<List<ORDPickSlipSerials>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
							customViewHolder.subscription=d;
                        }

                        @Override
                        public void onNext(List<ORDPickSlipSerials> picked_serials) {
                            StringBuilder text = new StringBuilder();
                            if (!picked_serials.isEmpty()) {
                                text.append("<h4>Serial Numbers</h4>");
                                int c = 0;
                                for (ORDPickSlipSerials P : picked_serials) {
                                    c++;
                                    String main_code = P.SerialNo;
                                    text.append("<font color='#0000b0'>");
                                    text.append("[<b>").append(c).append("</b>] ").append(main_code);
                                    text.append("</font>");
                                    text.append("<br/><hr/>");
                                }

                            } else {
                                // An empty result is shown as a red notice instead of an empty
                                // heading.
                                text.append("<br><b><font color='#ff0000'>No Serial Numbers Picked</font></b>");
                            }

                            customViewHolder.txtSubDesc.setText(Utils.fromHtml(text.toString()));
                        }

                        @Override
                        public void onError(Throwable e) {
                            customViewHolder.txtSubDesc.setText(Utils.fromHtml("<b><font color='#ff0000'>No Serials Picked</font></b>"));
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }else {
                    // For lines that are neither kits nor serial-tracked, the text is cleared and
                    // the view hidden, so the reused row shows no stale kit or serial text.
                    customViewHolder.txtSubDesc.setText("");
                    customViewHolder.txtSubDesc.setVisibility(View.GONE);
                }

                // Only an Enter key-down is consumed; every other key passes through. A negative
                // entry resets the field to "0" without notifying the listener, and a parse
                // failure is shown as a toast.
                customViewHolder.txtQtyInput.setOnKeyListener((v, keyCode, event) -> {
                	boolean consume=false;
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							consume=true;
							try{
								float v1 = Utils.String2Float(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
								if(v1>=0f){
									editClickListener.onUpdateClick(v,i, v1);
								}else{
									customViewHolder.txtQtyInput.setText("0");
								}
								customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
							}catch (Exception e){
								Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
								e.fillInStackTrace();
							}
						}
					}

                    return consume;
                });

                // Mirrors the Enter-key path for the soft keyboard's done action.
                customViewHolder.txtQtyInput.setOnEditorActionListener((v, actionId, event) -> {
					if (actionId == 6) {// EditorInfo.IME_ACTION_DONE
						try {
							float v1 = Utils.String2Float(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
							if(v1>=0f){
								editClickListener.onUpdateClick(v,i, v1);
							}else{
								customViewHolder.txtQtyInput.setText("0");
							}
							customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
						}catch (Exception e){
							Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
							e.fillInStackTrace();
						}
						return true;
					}
                    return false;
                });
                // Reads the current text, adds 1 and reports the result. The field itself is not
                // changed here, so the shown value changes only when the list item is updated and
                // the row is rebound.
                customViewHolder.btnQtyAdd.setOnClickListener(v -> {
                    try {
                        float v1 = Utils.String2Float(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                        float v2 = v1 + 1f;
                        editClickListener.onUpdateClick(v,i, v2);
                    }catch (Exception e){
						Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    	e.fillInStackTrace();
                    }
                });
                // Steps down by 1 but reports nothing if the result would be negative; for
                // example, 0.5 gives -0.5, which is ignored.
                customViewHolder.btnQtyMinus.setOnClickListener(v -> {
                    try {
                        float v1 = Utils.String2Float(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                        float v2 = v1 - 1f;
                        if(v2 >=0f){
							editClickListener.onUpdateClick(v,i, v2);
						}
                    }catch (Exception e){
						Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    	e.fillInStackTrace();
                    }
                });
                // Opens the numeric keypad titled with the field's hint and preset to the field's
                // current value. The result arrives asynchronously through the callback.
                customViewHolder.txtQtyInput.setOnClickListener(v -> {
                    try {
                        Utils.OpenNumberKeyboard(mContext, 18,
                                Objects.requireNonNull(customViewHolder.txtQtyInput.getHint()).toString(),
                                false,
                                Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString()),
                                new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> response) {
                                        // keys: 0 = result code, 1 = message, 2 = entered value
                                        String value = Utils.Number_Map_String(response, 0);
                                        String status = Utils.Number_Map_String(response, 1);
                                        String value_txt = Utils.Number_Map_String(response, 2);
                                        // "0" in key 0 is treated as success: a non-negative value
                                        // is reported and written into the field. Any other code
                                        // shows the message from key 1.
                                        if(value.equalsIgnoreCase("0")){
											float v1 = Utils.String2Float(value_txt);
											if(v1>=0f){
												editClickListener.onUpdateClick(v,i, v1);
												customViewHolder.txtQtyInput.setText(value_txt);
											}else{
												customViewHolder.txtQtyInput.setText("0");
											}
											customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
                                        }else{
											Toast.makeText(mContext, status, Toast.LENGTH_LONG).show();
										}
                                    }

                                    @Override
                                    public void onActionError(Throwable e) {
										Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                                    }
                                });
                    }catch (Exception e){
						Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });
            }catch (Exception e){
            	e.fillInStackTrace();
				Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return (null != feedItemList ? feedItemList.size() : 0);
        }

        /**
         * Must be set before a quantity is changed, because the quantity handlers call this
         * listener without a null check; a missing listener ends in their catch and a toast.
         */
        public void setOnEditClickListner(EditClickListener editClickListener) {
            this.editClickListener = editClickListener;
        }

        public void setOnDeleteClickListner(DeleteClickListener deleteClickListener) {
            this.deleteClickListener = deleteClickListener;
        }

        /**
         * Receives the view that was tapped and the row's bound position.
         */
        public interface DeleteClickListener {
            void onItemClick(View v, int position);
        }

        /**
         * onItemClick handles taps on the row's text or edit button; onUpdateClick receives the
         * new quantity for the bound position.
         */
        public interface EditClickListener {
            void onItemClick(View v, int position);
            void onUpdateClick(View v, int position,float Qty);
        }

    }
