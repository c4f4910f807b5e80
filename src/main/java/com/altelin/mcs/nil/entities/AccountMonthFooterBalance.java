package com.altelin.mcs.nil.entities;

/**
 * Footer totals of a month-wise ledger: debit and credit (or receipt and issue), balance and opening balance. Filled by Gson: each field's name is its JSON key.
 */
public class AccountMonthFooterBalance {
    private String total_debit;
    private String total_credit;
    private String total_receipt;
    private String total_issue;
    private String balance;
    private String opbal;

    public String getTotal_debit() {
        return total_debit;
    }

    public String getTotal_credit() {
        return total_credit;
    }

    public String getTotal_receipt() {
        return total_receipt;
    }

    public String getTotal_issue() {
        return total_issue;
    }

    public String getBalance() {
        return balance;
    }

    public String getOpbal() {
        return opbal;
    }
}
