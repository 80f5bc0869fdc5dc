/*
 * Holds the paging state that CommonCoreAction's execute reads to move the page for first, prev,
 * next or last, then writes back.
 */
package com.rennero.raymedi.common.base;

import org.apache.struts.action.ActionForm;

public class CommonCoreActionForm extends ActionForm {

    private int currentPage;
    private int noRows;
    /**
     * Used only by the last-page step: 45 records at 10 rows give page (45-1)/10 = 4.
     */
    private int totalRecord;
    private String actionButton = null;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getNoRows() {
        return noRows;
    }

    public void setNoRows(int noRows) {
        this.noRows = noRows;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    public String getActionButton() {
        return actionButton;
    }

    public void setActionButton(String actionButton) {
        this.actionButton = actionButton;
    }
}
