/*
 * Keeps the user's saved gift voucher codes as one comma-separated preference under
 * "GIFTCARD_VOUCHERS". getGiftcards splits that string into a list, addGiftcard and removeGiftcard
 * change the list, and saveVouchersToGlobals joins it back. Every change therefore rewrites the
 * whole string. The class also holds static payment setting fields.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.content.Context;

import com.fenvarix.charlespenzon.constants.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GiftcardGlobals {

    public static String BLUEFIN_ACCOUNT_ID = "";
    public static String BLUEFIN_API_KEY = "";
    public static String STRIPE_SECRET_KEY = "";
    public static String STRIPE_PUBLISH_KEY = "";
    public static String clientId;
    public static String paypalEmail;

    /**
     * Returns 0 without saving when the code is already present. Otherwise it appends the code and
     * returns 1; for example, stored "A,B" plus "C" becomes "A,B,C".
     */
    public static int addGiftcard(Context ctx, String voucher) {
        int status = 1;
        List<String> vouchers = new ArrayList<String>();
        List<String> gifts = GiftcardGlobals.getGiftcards(ctx);
        for (String v : gifts) {
            vouchers.add(v);
        }
        if (vouchers.contains(voucher)) {
            status = 0;
        } else {
            vouchers.add(voucher);
            GiftcardGlobals.saveVouchersToGlobals(ctx, vouchers);
        }
        return status;
    }

    public static List<String> getGiftcards(Context ctx) {
        List<String> vouchers = new ArrayList<String>();
        String vs = Globals.loadPreferences(ctx, "GIFTCARD_VOUCHERS");
        if (vs.length() == 0) {
            return vouchers;
        }
        // A string with no comma is one code. Otherwise split returns each code, so "A,B" yields
        // [A, B].
        if (vs.length() > 0 && !vs.contains(",")) {
            vouchers.add(vs);
        } else {
            // copied so callers can remove entries
            vouchers = new ArrayList<String>(Arrays.asList(vs.split(",")));
        }
        return vouchers;
    }

    public static void removeGiftcard(Context ctx, String voucher) {
        List<String> vouchers = GiftcardGlobals.getGiftcards(ctx);
        if (vouchers.contains(voucher)) {
            // remove(Object) drops only the first matching entry.
            vouchers.remove(voucher);
        }
        GiftcardGlobals.saveVouchersToGlobals(ctx, vouchers);
    }

    public static void saveVouchersToGlobals(Context ctx, List<String> vouchers) {
        String giftcards = "";
        for (int i = 0; i < vouchers.size(); i++) {
            // Empty entries are skipped, so no leading, trailing or doubled commas are written. An
            // empty list saves an empty string.
            if (vouchers.get(i).length() > 0) {
                if (giftcards.length() == 0) {
                    giftcards = vouchers.get(i);
                } else {
                    giftcards += "," + vouchers.get(i);
                }
            }
        }
        Globals.savePreferences(ctx, "GIFTCARD_VOUCHERS", giftcards);
    }
}
