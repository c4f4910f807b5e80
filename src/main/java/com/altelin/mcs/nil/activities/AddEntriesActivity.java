/*
 * Runs the screen for posting entries: a book list first, then the form the picked book's type
 * calls for, all swapped in one container with each form on the back stack above the list.
 * Fragments drive it by calling its public methods, and each form opened through openEntryForm
 * gets the company code and year read once from the starting intent. An invoice moves through
 * forms one, two and three, carrying its header in each Bundle; after an invoice save the stack is
 * cut back to a fresh form one. formItemsArrayList is item-line state the forms share through the
 * getter, and it is cleared whenever openEntryForm runs or a save is reported.
 */
package com.altelin.mcs.nil.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.altelin.mcs.nil.R;
import com.altelin.mcs.nil.entities.InvoiceEntryItems;
import com.altelin.mcs.nil.fragments.GeneralFormFragment;
import com.altelin.mcs.nil.fragments.InsertingBookListFragment;
import com.altelin.mcs.nil.fragments.InvoiceFormOneFragment;
import com.altelin.mcs.nil.fragments.InvoiceFormThreeFragment;
import com.altelin.mcs.nil.fragments.InvoiceFormTwoFragment;
import com.altelin.mcs.nil.fragments.KontrFragment;
import com.altelin.mcs.nil.fragments.KontrFragmentNew;
import com.altelin.mcs.nil.fragments.PaymentFormFragment;
import com.altelin.mcs.nil.fragments.ReceiptFormFragment;
import com.altelin.mcs.nil.utils.CommonClassAAM;
import com.altelin.mcs.nil.utils.MCSConstants;

import java.util.ArrayList;

/**
 * Hosts the entry book list and, on one back stack, the entry form that a picked book opens.
 */
public class AddEntriesActivity extends AppCompatActivity {

    private Toolbar mAddEntriesToolbar;
    /**
     * One list serves the activity's whole life: it is only cleared, never replaced. Fragments
     * that hold the reference from getFormItemsArrayList therefore always see the current lines.
     */
    private ArrayList<InvoiceEntryItems> formItemsArrayList = new ArrayList<>();
    /**
     * Read from the intent in onCreate and copied into the arguments of the book list and of every
     * form.
     */
    private String mCompanyCode, mCompanyYear;
    private CommonClassAAM commonClassAAM;
    private String TAG = "AddEntriesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonClassAAM = new CommonClassAAM();
        commonClassAAM.writeToFile(this, TAG, "onCreate", "Start");

        setContentView(R.layout.activity_add_entries);
        mAddEntriesToolbar = (Toolbar) findViewById(R.id.toolbar_add_entries);
        setSupportActionBar(mAddEntriesToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Company and year as MainActivity passes them on to its other screens
        mCompanyCode = getIntent().getStringExtra(MCSConstants.INTENT_SUBTITLE1);
        mCompanyYear = getIntent().getStringExtra(MCSConstants.INTENT_SUBTITLE2);

        // Runs only on a fresh start. After recreation the fragment manager restores the list and
        // any forms on its own, and adding again would put a second book list in the container.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString(MCSConstants.COMCD, mCompanyCode);
            bundle.putString(MCSConstants.COYR, mCompanyYear);
            bundle.putBoolean(MCSConstants.SpecialScreen, this instanceof SpecialScreenActivity);
            InsertingBookListFragment bookListFragment = new InsertingBookListFragment();
            bookListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_add_entries_container, bookListFragment).commit();
        }

        commonClassAAM.writeToFile(this, TAG, "onCreate", "End");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back: from a form to the book list, from the book list out of the screen
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Toolbar getmAddEntriesToolbar() {
        return mAddEntriesToolbar;
    }

    public ArrayList<InvoiceEntryItems> getFormItemsArrayList() {
        return formItemsArrayList;
    }

    public void logoutMethod() {
        // Clears every key in that preferences file. commit writes synchronously, so the values
        // are gone before login starts. The new-task and clear-task flags drop this activity and
        // the rest of its task, so Back from login does not return here.
        SharedPreferences mcsTabPreferences = getApplicationContext().getSharedPreferences(MCSConstants.MCSTABPREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mcsTabPreferences.edit();
        editor.clear();
        editor.commit();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the entry form for a book by its type; fromBookList is false when a form's book search
     * switches the book, and then the new form takes the old one's place.
     */
    public void selectionDialog(final String toa, final String bkcd, final boolean fromBookList, boolean onlyInvoice) {
        commonClassAAM.writeToFile(this, TAG, "selectionDialog", "Start");

        // toa picks the form: BKG opens the general form, and BKB asks for receipt or payment. BKI
        // opens the invoice form, at once when onlyInvoice is set and otherwise after an
        // invoice-or-challan choice. BKC opens the counter form, and any other value opens
        // nothing.
        if ("BKG".equals(toa)) {
            openEntryForm(new GeneralFormFragment(), bkcd, null, fromBookList);
        } else if ("BKB".equals(toa)) {
            // show returns at once, and the form opens later from the item callback. Cancel opens
            // nothing, so when switching books the current form stays.
            new MaterialDialog.Builder(this)
                    .title(getResources().getString(R.string.select))
                    .titleColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .items(getResources().getString(R.string.receipt), getResources().getString(R.string.payment))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            // Position 0 is the first item, Receipt; any other position is
                            // Payment.
                            if (position == 0) {
                                openEntryForm(new ReceiptFormFragment(), bkcd, MCSConstants.RECEIPT, fromBookList);
                            } else {
                                openEntryForm(new PaymentFormFragment(), bkcd, MCSConstants.PAYMENT, fromBookList);
                            }
                        }
                    })
                    .negativeText(getResources().getText(R.string.cancel))
                    .negativeColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .show();
        } else if ("BKI".equals(toa)) {
            if (onlyInvoice) {
                openEntryForm(new InvoiceFormOneFragment(), bkcd, MCSConstants.INVOICE, fromBookList);
            } else {
                new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.select))
                        .titleColor(ContextCompat.getColor(this, R.color.colorAccent))
                        .items(getResources().getString(R.string.invoice), getResources().getString(R.string.challan))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // Invoice and challan both use form one. Only TYPE differs, and
                                // with it INVOICE_DATA, which openEntryForm sets true only for
                                // invoice.
                                openEntryForm(new InvoiceFormOneFragment(), bkcd,
                                        position == 0 ? MCSConstants.INVOICE : MCSConstants.CHALLAN, fromBookList);
                            }
                        })
                        .negativeText(getResources().getText(R.string.cancel))
                        .negativeColor(ContextCompat.getColor(this, R.color.colorAccent))
                        .show();
            }
        } else if ("BKC".equals(toa)) {
            openEntryForm(new KontrFragment(), bkcd, MCSConstants.COUNTER, fromBookList);
        }

        commonClassAAM.writeToFile(this, TAG, "selectionDialog", "End");
    }

    /**
     * Each form gets a new Bundle with company, year, book and type. INVOICE_DATA calls equals on
     * the INVOICE constant, so null (the general form), receipt, payment, challan and counter all
     * give false.
     */
    private void openEntryForm(Fragment form, String bkcd, String type, boolean fromBookList) {
        Bundle bundle = new Bundle();
        bundle.putString(MCSConstants.COMCD, mCompanyCode);
        bundle.putString(MCSConstants.COYR, mCompanyYear);
        bundle.putString(MCSConstants.BKCD, bkcd);
        bundle.putString(MCSConstants.TYPE, type);
        bundle.putBoolean(MCSConstants.INVOICE_DATA, MCSConstants.INVOICE.equals(type));
        form.setArguments(bundle);

        // A new entry starts with no item lines
        formItemsArrayList.clear();
        // When a form switches the book, its own back-stack entry is popped first. The new form
        // then takes its place, and Back still lands on the book list. popBackStack is only
        // queued, but it is queued before the commit below, and the fragment manager runs them in
        // that order.
        if (!fromBookList) {
            getSupportFragmentManager().popBackStack();
        }
        // The replace goes on the back stack, so Back or Up removes the form and shows what was
        // under it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_add_entries_container, form)
                .addToBackStack(null).commit();
    }

    public void invoiceFormTwo(String itemData, String bkcd, String date, String vono, String chlDate, String chlNo,
                               String accd, String dlyCode, String brkCode, String crCode, String reference,
                               String dueDate, String rem1SideA, String rem2SideA, Boolean invoiceData) {
        Bundle bundle = invoiceHeader(bkcd, date, vono, chlDate, chlNo, accd, dlyCode, brkCode, crCode, reference,
                dueDate, rem1SideA, rem2SideA, invoiceData);
        bundle.putString(MCSConstants.ITEM_DATA, itemData);
        InvoiceFormTwoFragment formTwo = new InvoiceFormTwoFragment();
        formTwo.setArguments(bundle);
        // Named, so that a saved entry can go back past both line forms at once
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_add_entries_container, formTwo)
                .addToBackStack("invoiceFormTwo").commit();
    }

    public void invoiceFormThree(String bkcd, String date, String vono, String chlDate, String chlNo, String accd,
                                 String dlyCode, String brkCode, String crCode, String reference, String dueDate,
                                 String rem1SideA, String rem2SideA, ArrayList<InvoiceEntryItems> items,
                                 Boolean invoiceData) {
        Bundle bundle = invoiceHeader(bkcd, date, vono, chlDate, chlNo, accd, dlyCode, brkCode, crCode, reference,
                dueDate, rem1SideA, rem2SideA, invoiceData);
        // The item lines travel as a parcelled list in form three's arguments; formItemsArrayList
        // is not touched here.
        bundle.putParcelableArrayList(MCSConstants.INVOICEFORMTWOITEMS, items);
        InvoiceFormThreeFragment formThree = new InvoiceFormThreeFragment();
        formThree.setArguments(bundle);
        // This entry is left unnamed. Popping the named invoiceFormTwo entry inclusively also
        // removes this one, since it sits above it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_add_entries_container, formThree)
                .addToBackStack(null).commit();
    }

    /** The invoice header that forms two and three both read, with this screen's company and year. */
    private Bundle invoiceHeader(String bkcd, String date, String vono, String chlDate, String chlNo, String accd,
                                 String dlyCode, String brkCode, String crCode, String reference, String dueDate,
                                 String rem1SideA, String rem2SideA, Boolean invoiceData) {
        Bundle bundle = new Bundle();
        bundle.putString(MCSConstants.COMCD, mCompanyCode);
        bundle.putString(MCSConstants.COYR, mCompanyYear);
        bundle.putString(MCSConstants.BKCD, bkcd);
        bundle.putString(MCSConstants.DATE, date);
        bundle.putString(MCSConstants.VONO, vono);
        bundle.putString(MCSConstants.CHL_DT, chlDate);
        bundle.putString(MCSConstants.CHL_NO, chlNo);
        bundle.putString(MCSConstants.ACCD, accd);
        bundle.putString(MCSConstants.DLYCODE, dlyCode);
        bundle.putString(MCSConstants.BRKCODE, brkCode);
        bundle.putString(MCSConstants.CRCODE, crCode);
        bundle.putString(MCSConstants.REFERENCE, reference);
        bundle.putString(MCSConstants.DUE_DATE, dueDate);
        bundle.putString(MCSConstants.REMARK_1_SIDE_A, rem1SideA);
        bundle.putString(MCSConstants.REMARK_2_SIDE_A, rem2SideA);
        bundle.putBoolean(MCSConstants.INVOICE_DATA, invoiceData);
        return bundle;
    }

    public void insertSuccessFull(boolean invoiceData) {
        // The entry is saved: its lines go, and the book's first form opens afresh for the next one
        formItemsArrayList.clear();
        // Acts only when form three is on top. Popping invoiceFormTwo inclusively removes forms
        // two and three, leaving form one. openEntryForm with fromBookList false then pops form
        // one too, so the stack ends as the book list, then a fresh form one for the same book.
        // The book code comes from form three's arguments, and invoiceData picks invoice or
        // challan. With any other fragment on top, only the list is cleared.
        Fragment formThree = getSupportFragmentManager().findFragmentById(R.id.fl_add_entries_container);
        if (formThree instanceof InvoiceFormThreeFragment) {
            getSupportFragmentManager().popBackStack("invoiceFormTwo", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            openEntryForm(new InvoiceFormOneFragment(), formThree.getArguments().getString(MCSConstants.BKCD),
                    invoiceData ? MCSConstants.INVOICE : MCSConstants.CHALLAN, false);
        }
    }

    public void insertSuccessFullCounter(boolean invoiceData) {
        // The order is placed: back to the counter's tables, which load again with the new total
        formItemsArrayList.clear();
        // One pop takes off the top entry, the order form that transactionDetailsDialog opened.
        // Nothing new is opened here.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Called by the counter's tables with a table's reference as vono: opens that table's order.
     */
    public void transactionDetailsDialog(boolean tab, boolean frag, boolean search, int toolbarHeight, String acname,
                                         String vono, String trdt, String bkcd, String accd) {
        // The fragment holds the Bundle that openEntryForm built, so REFR, put in after the commit
        // is queued, is still part of its arguments. fromBookList true keeps the tables beneath it
        // on the stack.
        KontrFragmentNew order = new KontrFragmentNew();
        openEntryForm(order, bkcd, MCSConstants.COUNTER, true);
        order.getArguments().putString(MCSConstants.REFR, vono);
    }
}
