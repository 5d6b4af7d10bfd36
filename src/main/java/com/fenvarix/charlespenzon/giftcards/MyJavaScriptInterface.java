/*
 * Lets JavaScript in a WebView pass a page's HTML to showHTML, which writes it to the debug log
 * and to standard output.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

class MyJavaScriptInterface
{
    private Context ctx;

    MyJavaScriptInterface(Context ctx)
    {
        this.ctx = ctx;
    }

    @JavascriptInterface
    public void showHTML(String html)
    {
        Log.d("VRV", "htmllllllllllllllllll    " + html);
        System.out.println(html);
    }
}
