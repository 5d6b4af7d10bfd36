package com.fenvarix.charlespenzon.wacclientlib.interfaces;

/**
 * Callbacks for the two buttons of a custom dialog.
 */
public interface CustomDialogButtonClicksListener {

    /**
     * To perform after positive button is clicked.
     */
    public void positiveButtonClick();

    /**
     * To perform after negative button is clicked.
     */
    public void negativeButtonClick();
}
