package com.fenvarix.charlespenzon.integration;

/**
 * The account screen opened after signing in or registering from the account button
 * (Globals.LOGIN_TYPE 1): the same confirmed-appointments list a signed-in client gets from that
 * button.
 */
public class NewAccount extends ConfirmAppts {
}
