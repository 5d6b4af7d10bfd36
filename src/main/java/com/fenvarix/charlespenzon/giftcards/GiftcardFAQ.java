/*
 * Shows FAQ text fetched from the server. On creation it sets the title to "FAQ" and starts
 * DownloadFilesTask. That task fetches JSON from the gift card dropdown URL in the background and
 * keeps its "faq" string in txt. Back on the UI thread, it closes the progress dialog and puts txt
 * into the content view.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.footer.Footer;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftcardFAQ extends Activity {
	TextView tvtitle;
	TextView tvcontent;
	Button email;
	Footer footer;
	
	@Override
	public void onCreate(Bundle savedBundleInstance) 
	{
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.giftcard_faq);

		LinearLayout titleLayout = (LinearLayout)findViewById(R.id.titleLayout);
		TextView tvLayoutTitle = (TextView)titleLayout.findViewById(R.id.textView1);
		
		tvLayoutTitle.setText("FAQ");
		
		tvcontent=(TextView)findViewById(R.id.textView2);

		DownloadFilesTask task = new DownloadFilesTask();
		task.execute();

	}

	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog pd;
		String txt;
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.cancel();
			
			// If parsing failed, txt is still null: the text view stays empty and an error is shown.
			tvcontent.setText(txt);
			if (txt == null) {
				Utils.showIosAlert(GiftcardFAQ.this, "", "Error occured. Please try again later.");
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(GiftcardFAQ.this);
			pd.setMessage("Loading..");
			pd.show();
		}
		@Override
		protected Boolean doInBackground(Void... arg0) 
		{
			// The fetch and parse run on the worker thread. txt is written here and read only in
			// onPostExecute.
			String sourceCode=ServerMethod.getSourceCode(Globals.URL_GIFTCARD_DROPDOWN);
			try
			{
				JSONObject jsonObj = new JSONObject(sourceCode);
				// If the body is not JSON or has no "faq" key, the exception is logged and txt
				// stays null.
				txt = jsonObj.getString("faq");
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		
				return null;
			}
	}
}
