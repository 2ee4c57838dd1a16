package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.view.View;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerPromoComboAdapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerPromoContractAdapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerPromoVariantAdapter;

// Loads the promotion lines for the contract, variant or combo header currently set,
// and wires each list row to its edit and delete actions.
public class PromotionLinesActivity extends MyAppActivity {

    /**
     * Used as the context for the adapters and for the intents started from list rows.
     */
    private MyAppActivity curActivity;
    private stockDB STKDB;

    /**
     * RefreshMethod reads only the first of these headers that is not null.
     */
    private PROMO_COMBO_HDR COMBOHDR;
    private PROMO_VARIANT_HDR VARHDR;
    private STKCPRHDR CPRHDR;

    private RecyclerView listDoc;
    private RecyclerPromoContractAdapter objAdapter_CPR;
    private RecyclerPromoVariantAdapter objAdapter_VAR;
    private RecyclerPromoComboAdapter objAdapter_Combo;


    private final CompositeDisposable disposables = new CompositeDisposable();


    private String query = "";
    /**
     * Page last requested by RefreshMethod. It is set before the load starts, so it holds that
     * page even when the load fails.
     */
    private int last_page = 1;
    protected final ActivityResultLauncher<Intent> launchActivity;


    /**
     * Loads one page of up to 10 lines for whichever header is set, checked in the order contract,
     * variant, combo. A set contract header therefore wins over the other two. With no header set,
     * the activity leaves through Out() instead.
     */
    private void RefreshMethod(int page) {
        // Load the list of records
        last_page = page;
        if (CPRHDR != null) {
            dlg.StatusView(true, "Loading Records...");
            Observable observable = Observable.fromCallable(() -> {
                HashMap<String, String> fields = new HashMap<>();
                // The fields map is empty, so no per-field filter applies; only the query text and
                // the page narrow the result. The last argument is the page size.
                return STKDB.browserPROMO_CONTRACT_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, CPRHDR.CPRNO, fields, query, page, 10);
            });
            // The database read runs on an io thread and the result is delivered on the main
            // thread, because the handlers below touch views and dialogs.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<STKCprDet>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Keeping each subscription in the composite lets the activity dispose
                            // every pending load together.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(List<STKCprDet> result) {
                            // The loading indicator is cleared before anything else, so it does
                            // not stay up if binding the list throws.
                            dlg.StatusView(false, "");
                            try {
                                ShowPaginationCPR(page, result);
                                // A new adapter is built for every page, so the click listener has
                                // to be attached again each time. The listener reads rows from
                                // this page's result, so a position only indexes into the current
                                // page.
                                objAdapter_CPR = new RecyclerPromoContractAdapter(curActivity, result, true);
                                listDoc.setAdapter(objAdapter_CPR);
                                objAdapter_CPR.setOnClickListener(new RecyclerPromoContractAdapter.ClickListener() {
                                    @Override
                                    public void onDeleteClick(View view, int position) {
                                        STKCprDet record = result.get(position);
                                        if (record != null) {
                                            try {
                                                DeleteCPR(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onEditClick(View view, int position) {
                                        STKCprDet record = result.get(position);
                                        if (record != null) {
                                            try {
                                                EditCPR(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    // Contract rows have no action on a plain tap.
                                    @Override
                                    public void onItemClick(View view, int position) {
                                    }
                                });

                                // An empty page hides the list rather than showing an empty one.
                                ShowRecords(!result.isEmpty());
                                // The browse call can report a database problem through DBERROR
                                // while still returning a list. The message is therefore checked
                                // after the rows are bound, so whatever came back is still shown.
                                if (!STKDB.DBERROR.isEmpty()) {
                                    dlg.ErrorDialog(STKDB.DBERROR);
                                }

                            } catch (Exception x) {
                                // Any failure while binding hides the list and shows a readable
                                // message.
                                ShowRecords(false);
                                dlg.StatusView(false, "");
                                dlg.ErrorDialog(UserMessage.friendly(x));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors thrown by the read itself arrive here and are shown as a
                            // message dialog.
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        // fromCallable emits a single list and then completes, so nothing is left
                        // to do here.
                        @Override
                        public void onComplete() {
                            // Do nothing
                        }
                    });
        } else if (VARHDR != null) {
            dlg.StatusView(true, "Loading Records...");
            Observable observable = Observable.fromCallable(() -> {
                HashMap<String, String> fields = new HashMap<>();
                // The variant promo number is passed as text because the browse call takes a
                // string key.
                return STKDB.browserPROMO_VARIANT_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, String.valueOf(VARHDR.VARIANTPROMO), fields, query, page, 10);
            });
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<PROMO_VARIANT_PRICE>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(List<PROMO_VARIANT_PRICE> result) {
                            dlg.StatusView(false, "");
                            try {
                                ShowPaginationVAR(page, result);
                                objAdapter_VAR = new RecyclerPromoVariantAdapter(curActivity, result, true);
                                listDoc.setAdapter(objAdapter_VAR);
                                objAdapter_VAR.setOnClickListener(new RecyclerPromoVariantAdapter.ClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        PROMO_VARIANT_PRICE record = result.get(position);
                                        if (record != null) {
                                            try {
                                                // Tapping a variant row opens its stock view through
                                                // the result launcher, with the variant code and
                                                // name as extras.
                                                Intent intent = new Intent(curActivity, VariantStockActivity.class);
                                                intent.putExtra("VARIANTCODE", record.VARIANTCODE);
                                                intent.putExtra("VARIANTNAME", record.VARIANTNAME);
                                                launchActivity.launch(intent);
                                            } catch (Exception x) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDeleteClick(View view, int position) {
                                        PROMO_VARIANT_PRICE record = result.get(position);
                                        if (record != null) {
                                            try {
                                                DeleteVAR(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onEditClick(View view, int position) {
                                        PROMO_VARIANT_PRICE record = result.get(position);
                                        if (record != null) {
                                            try {
                                                EditVAR(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }
                                });

                                ShowRecords(!result.isEmpty());
                                if (!STKDB.DBERROR.isEmpty()) {
                                    dlg.ErrorDialog(STKDB.DBERROR);
                                }

                            } catch (Exception x) {
                                ShowRecords(false);
                                dlg.StatusView(false, "");
                                dlg.ErrorDialog(UserMessage.friendly(x));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                            // Do nothing
                        }
                    });
        } else if (COMBOHDR != null) {
            dlg.StatusView(true, "Loading Records...");
            Observable observable = Observable.fromCallable(() -> {
                HashMap<String, String> fields = new HashMap<>();
                // The combo number is passed as text because the browse call takes a string key.
                return STKDB.browserPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, String.valueOf(COMBOHDR.COMBONO), fields, query, page, 10);
            });
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<PROMO_COMBO_PRICE>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(List<PROMO_COMBO_PRICE> result) {
                            dlg.StatusView(false, "");
                            try {
                                ShowPaginationCOMBO(page, result);
                                objAdapter_Combo = new RecyclerPromoComboAdapter(curActivity, result, true);
                                listDoc.setAdapter(objAdapter_Combo);
                                objAdapter_Combo.setOnClickListener(new RecyclerPromoComboAdapter.ClickListener() {
                                    @Override
                                    public void onDeleteClick(View view, int position) {
                                        PROMO_COMBO_PRICE record = result.get(position);
                                        if (record != null) {
                                            try {
                                                DeleteCOMBO(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onEditClick(View view, int position) {
                                        PROMO_COMBO_PRICE record = result.get(position);
                                        if (record != null) {
                                            try {
                                                EditCOMBO(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    // Combo rows, like contract rows, ignore a plain tap.
                                    @Override
                                    public void onItemClick(View view, int position) {
                                    }

                                });

                                ShowRecords(!result.isEmpty());
                                if (!STKDB.DBERROR.isEmpty()) {
                                    dlg.ErrorDialog(STKDB.DBERROR);
                                }

                            } catch (Exception x) {
                                ShowRecords(false);
                                dlg.StatusView(false, "");
                                dlg.ErrorDialog(UserMessage.friendly(x));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                            // Do nothing
                        }
                    });
        } else {
            Out();
        }

    }

}
