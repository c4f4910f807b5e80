package com.altelin.mcs.nil.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.altelin.mcs.nil.entities.InvoiceEntryItems;

import java.util.ArrayList;

// SHELL: members the first commit calls; the entries, invoice and counter issues fill them.
public class AddEntriesActivity extends AppCompatActivity {

    private Toolbar mAddEntriesToolbar;
    private ArrayList<InvoiceEntryItems> formItemsArrayList = new ArrayList<>();

    public Toolbar getmAddEntriesToolbar() {
        return mAddEntriesToolbar;
    }

    public ArrayList<InvoiceEntryItems> getFormItemsArrayList() {
        return formItemsArrayList;
    }

    public void logoutMethod() {
    }

    public void selectionDialog(String toa, String bkcd, boolean onlyInvoice, boolean fromForm) {
    }

    public void invoiceFormTwo(String itemData, String bkcd, String date, String vono, String chlDate, String chlNo,
                               String accd, String dlyCode, String brkCode, String crCode, String reference,
                               String dueDate, String rem1SideA, String rem2SideA, Boolean invoiceData) {
    }

    public void invoiceFormThree(String bkcd, String date, String vono, String chlDate, String chlNo, String accd,
                                 String dlyCode, String brkCode, String crCode, String reference, String dueDate,
                                 String rem1SideA, String rem2SideA, ArrayList<InvoiceEntryItems> items,
                                 Boolean invoiceData) {
    }

    public void insertSuccessFull(boolean invoiceData) {
    }

    public void insertSuccessFullCounter(boolean invoiceData) {
    }

    public void transactionDetailsDialog(boolean tab, boolean frag, boolean search, int toolbarHeight, String acname,
                                         String vono, String trdt, String bkcd, String accd) {
    }
}
