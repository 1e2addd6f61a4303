/*
 * Fetches the provinces of one region from the web service on a plain thread and fills a
 * CommonAdapter list with them. onCreate reads the region extras, shows the name in the footer
 * and, only when a region id is present, shows the spinner and starts the download. setList then
 * hands the results to the adapter on the UI thread, and row clicks reach switchToNextScreen
 * through the adapter's action listener.
 */
package it.gardalio.cineworld;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.common.Constants;
import com.cinema.model.Province;
import com.cinema.model.Region;
import com.cinema.web.Communicator;
import com.cinema.web.model.Request;
import com.cinema.web.province.ProvinceResponse;
import com.cinema.web.province.ProvinceResponseBuilder;
import com.cinema.widget.CommonAdapter;

import java.util.ArrayList;

/**
 * Lists the provinces of the region named in the extras "region_id" and "region_name". Tapping a
 * province stores that region in CinemaApplication and opens CinemaActivity with the province's id
 * and name.
 */
public class ProvinceActivity extends CommonActivity {
	private ListView listView = null;

	public ProvinceActivity() {}

	public ProvinceActivity(Region region) {
		this();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The list and its adapter are set up before the download starts, so setList finds an
        // adapter when results arrive.
        final View provinceView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.province_screen, null);
		this.listView = (ListView)provinceView.findViewById(R.id.provinceListView);
		final CommonAdapter<Province> adapter = new CommonAdapter<Province>(this);
		adapter.setItemActionClickListener(new CommonAdapter.OnItemActionClickListener() {
			@Override
			public void onClick(int position) {
				// A row whose item is null is ignored.
				if (adapter.getItem(position) != null)
					switchToNextScreen( (Province)(adapter.getItem(position)) );
			}
		});
		listView.setAdapter(adapter);
    	
        setContentView(provinceView);
        
        // recupero l'id della regione e lancio una chiamata al web service per recuparare le province
        Bundle bundle = getIntent().getExtras();
        TextView txtView = (TextView)provinceView.findViewById(R.id.province_footerView);
        // getExtras returns null when the intent carries no extras, which would throw here.
        txtView.setText(bundle.getString(Constants.REGION_NAME));
        final String region_id = bundle.getString(Constants.REGION_ID);
        if (region_id != null)
        {
        	// attivo il dialog di progresso
        	showSpinner();
        	
			// lancio la richiesta di download in un thread differente
			downloadProvince(region_id.trim());
        }
    }
    
    private void downloadProvince(final String istat_region)
    {
		Thread t = new Thread()
		{ 
			public void run()
			{
				// Invio la richiesta e attendo x risultati
				Request request = new Request("WSC_Iphone.asmx", "_getProvincie");
				request.setParameter("istat_regione", istat_region);
				// idgruppo is sent with the same value on every request.
				request.setParameter("idgruppo", "5");
				
				// invio la richiesta
				ProvinceResponseBuilder builder = new ProvinceResponseBuilder();
				ProvinceResponse response = null;
				try {
					response = Communicator.invoke(request, builder);
				} catch (Exception e) {
					dismissSpinner();
					downloadError(ProvinceActivity.this);
					return;
				}
				// A null or unsuccessful response only hides the spinner, leaving the list empty
				// with no message to the user.
				if (response == null || !response.isSuccessful())
				{
					dismissSpinner();
					return;
				}
				ArrayList<Province> results = response.getResults();
				// imposto la lista di province
				setList(results);
			}
		};
		t.start();
    }
    
    private void setList(final ArrayList<Province> list) {
		// Called from the download thread, so the adapter update is posted to the UI thread;
		// without an adapter nothing happens and the spinner stays up.
		if (this.listView != null && this.listView.getAdapter() != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					CommonAdapter<Province> adapter = (CommonAdapter<Province>)listView.getAdapter();
					adapter.setItem(list);
				}
			});
			dismissSpinner();
		}
	}
    
private void switchToNextScreen(Province province) {
    	Region region = new Region();
    	// The stored region is rebuilt from this screen's own extras, not from the clicked
    	// province.
    	region.setId(getIntent().getStringExtra(Constants.REGION_ID));
    	region.setName(getIntent().getStringExtra(Constants.REGION_NAME));
    	((CinemaApplication)getApplication()).setRegion(region);

    	Intent intent = new Intent(this, CinemaActivity.class);
    	intent.putExtra(Constants.PROVINCE_ID, province.getId());
    	intent.putExtra(Constants.PROVINCE_NAME, province.getName());
    	startActivity(intent);
    }
}
