/*
 * Fetches the beverage menu from the server in a background task and parses the JSON into
 * BevarageObj rows shown by an inner adapter. Each row's order button starts a second task that
 * posts the beverage id with the salon id and the client_id and slc_id stored in preferences. Both
 * tasks show a progress dialog while they run and report the server's message in an alert. The
 * same alert-and-go-back helper is used when the menu load fails and when an order succeeds.
 */
package com.fenvarix.charlespenzon.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BevarageList extends Activity {
	
	/**
	 * The activity itself, kept so the inner tasks and the adapter can build dialogs and inflate
	 * views.
	 */
	Context ctx;
	ListView bevaragesListView;
	/**
	 * Shared by the load task, which fills it, and the adapter, which reads it. It is only changed
	 * in onPostExecute on the main thread, followed by notifyDataSetChanged.
	 */
	List<BevarageObj> bevaragesList;
	BevarageAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beavrage_list);
		ctx=this;
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Menu Beverages");
		bevaragesListView = (ListView) findViewById(R.id.bevarages);
		bevaragesList=new ArrayList<>();
		adapter=new BevarageAdapter();
		bevaragesListView.setAdapter(adapter);
		// The adapter is attached first, so the list shows empty until this task finishes.
		new GetBevarages().execute();
	}

	/**
	 * Caches a row's child views, found once per inflated row and stored as the row's tag.
	 */
	class ViewHolder
	{
		TextView title,desc;
		ImageView icon;
		Button order;
	}
	
	class GetBevarages extends AsyncTask<Void,String, String>{

		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(ctx);
			pd.setMessage("Loading...");
			pd.show();
		}
		
		@Override
		protected String doInBackground(Void... vals) {
			// Runs off the main thread; the raw response text goes to onPostExecute.
			String response = ServerMethod.getSourceCode(Globals.BEVARAGES);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			pd.dismiss();
			// Cleared before parsing so that running the load again does not duplicate rows. If
			// the response fails, the list is left empty.
			bevaragesList.clear();
			try
			{
				JSONObject jobj=new JSONObject(response);
				boolean status=jobj.getBoolean("status");
				if(status)
				{
					JSONArray beveragesArr=jobj.getJSONArray("beverages");
					// A missing key throws JSONException and stops the loop. Rows parsed before it
					// stay in the list, and the retry alert is shown.
					for (int i = 0; i < beveragesArr.length(); i++) {
						JSONObject object = beveragesArr.getJSONObject(i);
						
						BevarageObj obj=new BevarageObj();
						obj.setBeverage_id(object.getString("beverage_id"));
						obj.setBeverage_name(object.getString("beverage_name"));
						obj.setDescription(object.getString("description"));
						obj.setBeverage_price(object.getString("beverage_price"));
						obj.setImage(object.getString("image"));
						
						bevaragesList.add(obj);
					}
				}
				else
				{
					String message=jobj.getString("message");
					Utils.showIosAlertAndGoBack((Activity)ctx,"",message);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				Utils.showIosAlertAndGoBack((Activity)ctx,"","Please try later");
			}
			// Runs on every path, including after an error, so the list always matches
			// bevaragesList.
			adapter.notifyDataSetChanged();
		}		
	}

	class BevarageAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return bevaragesList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the BevarageObj; callers use bevaragesList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only rows that are not being recycled are inflated; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.bevarages_listitem, parent, false);
				
				ViewHolder holder=new ViewHolder();
				holder.title= (TextView) convertView.findViewById(R.id.bevarage_title);
				holder.desc= (TextView) convertView.findViewById(R.id.bevarage_desc);
				holder.icon= (ImageView) convertView.findViewById(R.id.image);
				holder.order = (Button)convertView.findViewById(R.id.order_btn);
				
				convertView.setTag(holder);
			}
			ViewHolder holder= (ViewHolder) convertView.getTag();
			holder.title.setText(bevaragesList.get(position).getBeverage_name());
			holder.desc.setText(bevaragesList.get(position).getDescription());
			// The placeholder stays until Picasso finishes loading the image URL into the recycled
			// ImageView.
			Picasso.get().load(bevaragesList.get(position).getImage()).placeholder(R.drawable.loading_icon).into(holder.icon);
			// The listener is replaced on every bind, so a recycled row orders the beverage at its
			// current position, not its old one.
			holder.order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new OrderBeverage(bevaragesList.get(position).getBeverage_id()).execute();
				}
			});
			return convertView;
		}
		
	}

	class OrderBeverage extends AsyncTask<Void, String, String>
	{
		String beverageId;
		ProgressDialog pd;

		public OrderBeverage(String beverageId){
			this.beverageId = beverageId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			// Unlike the menu loader, this dialog cannot be dismissed, so the order cannot be sent
			// twice while one is running.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// SALON_ID + "" turns the id into a string. client_id and slc_id are the preference
			// values saved after a successful login.
			String response = ServerMethod.orderBeverage(Globals.ORDER_BEVERAGE, Globals.SALON_ID+"",
					beverageId, Globals.loadPreferences(ctx, "client_id"), Globals.loadPreferences(ctx, "slc_id"));
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			pd.dismiss();
			try{
				JSONObject jobj=new JSONObject(response);
				boolean status=jobj.getBoolean("status");
				String msg=jobj.getString("message");
				// On success the go-back helper is used; on failure the plain alert leaves the
				// user on the list to try again.
				if(status)
				{
					Utils.showIosAlertAndGoBack((Activity)ctx,"",msg);
				}
				else
					Utils.showIosAlert((Activity)ctx,"",msg);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				Utils.showIosAlert((Activity)ctx,"","Please try later");
			}
		}
	}
}
