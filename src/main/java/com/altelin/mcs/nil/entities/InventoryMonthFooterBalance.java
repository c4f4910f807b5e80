/*
 * Holds four string values, total_receipt, total_issue, balance and opbal, with plain getters and
 * setters. Nothing is computed here: balance is stored as given, not derived from opbal,
 * total_receipt and total_issue.
 */
package com.altelin.mcs.nil.entities;

public class InventoryMonthFooterBalance {
    private String total_receipt,total_issue,balance,opbal;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTotal_receipt() {
        return total_receipt;
    }

    public void setTotal_receipt(String total_receipt) {
        this.total_receipt = total_receipt;
    }

    public String getTotal_issue() {
        return total_issue;
    }

    public void setTotal_issue(String total_issue) {
        this.total_issue = total_issue;
    }

    public String getOpbal() {
        return opbal;
    }

    public void setOpbal(String opbal) {
        this.opbal = opbal;
    }
}
