/*
 * Offers to open a map or navigation app at given coordinates. getExplicitIntents builds the fixed
 * candidate VIEW intents. getExistingExplicitIntents asks the PackageManager which installed
 * activities handle each one and turns every match into an intentInfo holding a class-targeted
 * intent, a label and an icon. CanNavigate only checks whether any candidate resolves. Navigate
 * launches a single match directly or else shows a chooser dialog listing all matches.
 */
package com.cinema.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import it.gardalio.cineworld.R;

import java.util.List;

public class NavigationTool {

	/**
	 * One row of the chooser: an intent aimed at one specific activity, plus the label and icon
	 * read from that activity's ResolveInfo.
	 */
	public static class intentInfo
	{
		public Intent intent;
		public CharSequence name;
		public Drawable icona;
	}
	
	/**
	 * Limits queries to activities that declare the DEFAULT category, which are the ones an
	 * implicit startActivity could reach.
	 */
	static final int defaultFlag = PackageManager.MATCH_DEFAULT_ONLY;
	
	private static Intent[] getExplicitIntents(Context ctx, double latitude, double longitude)
	{
		// Each coordinate is formatted with %s, so a double such as 45.5 becomes "45.5". The first
		// intent uses the google.navigation scheme and the second any geo: handler.
		Intent[] explicitIntents = new Intent[]
		{

			new Intent(Intent.ACTION_VIEW,
					Uri.parse(String.format("google.navigation:q=%s,%s", latitude, longitude))),
			new Intent(Intent.ACTION_VIEW,
					Uri.parse(String.format("geo:%s,%s", latitude, longitude))),

		};
		return explicitIntents;
	}

	//Get all the existing Intents 
	private static intentInfo[] getExistingExplicitIntents(final Context ctx, double latitude, double longitude)
	{
		//Get all the intents that can be handled by any app installed
		Intent[] knownIntents = getExplicitIntents(ctx, latitude, longitude);
		// The first pass only counts matches so that the result array is sized exactly. The second
		// pass must apply the same per-scheme rule (at most one entry for http, one per resolving
		// activity otherwise), or i would run past the array or leave null slots.
		int nofexistingintents = 0;
		
		// Stays null when there is no PackageManager; Navigate treats null the same as an empty
		// result.
		intentInfo[] ret = null;

		PackageManager pm = ctx.getPackageManager();
		if (pm != null)
		{
			//Check only for the existing intents, exlude others
			for (Intent intent : knownIntents)
			{
				if (intent.getScheme().equals("http"))// for http intents only the first app is listed
				{
					if(pm.queryIntentActivities(intent, defaultFlag).size()>0)
					{
						nofexistingintents++;
					}
				}
				else
				{
					nofexistingintents+=pm.queryIntentActivities(intent,defaultFlag).size();
				}
					
			}

			//create intent info for the existing activities
			ret = new intentInfo[nofexistingintents];
			int i=0;
			for (Intent intent : knownIntents)
			{

				List<ResolveInfo> rinfo = pm.queryIntentActivities(intent,defaultFlag);

				if (rinfo.size()>0)
				{
					if(intent.getScheme().equals("http"))// for http intents only the first app is listed
					{
						ResolveInfo resolveInfo = rinfo.get(0);
						ret[i] = new intentInfo();
						// cloneFilter copies only the action, data, type and categories, and
						// setClassName then pins the copy to this one activity, so launching it
						// skips the system chooser.
						ret[i].intent = intent.cloneFilter();
						ret[i].intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
						ret[i].name =  resolveInfo.loadLabel(pm);
						ret[i].icona = resolveInfo.loadIcon(pm);
						i++;
					}
					else
					{
						for (ResolveInfo resolveInfo : rinfo)
						{
							ret[i] = new intentInfo();
							ret[i].intent = intent.cloneFilter();
							ret[i].intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
							ret[i].name =  resolveInfo.loadLabel(pm);
							ret[i].icona = resolveInfo.loadIcon(pm);
							i++;
						}
					}
				}

			}
		}
		return ret;
	}


	
	public static boolean CanNavigate(Context ctx)
	{
		boolean enabled=false;
		// Zeros are passed because only whether some activity resolves each scheme matters here,
		// not the coordinates.
		Intent[] knownIntents = getExplicitIntents(ctx, 0, 0);
		PackageManager pm = ctx.getPackageManager();
		if (pm != null)
		{
			//Check only for the existing intents, exlude others
			for (Intent intent : knownIntents)
			{
				if (pm.queryIntentActivities(intent, defaultFlag).size()>0)
				{
					enabled=true;
					break;
				}
			}
		}

	return enabled;
	}
	//Call the navigation app to navigate to some location
	public static void Navigate(final Context ctx, double latitude, double longitude)
	{

		final intentInfo[] intents = getExistingExplicitIntents(ctx, latitude, longitude);
		if (intents == null || intents.length == 0)
			return;
		// With a single match the app opens at once. If startActivity throws, the exception is
		// swallowed and control falls through to a one-item dialog.
		if (intents.length == 1) // Intents has only one item
		{
			try{
				ctx.startActivity(intents[0].intent);
				return;
			}catch(Exception e)
			{
			}
		}
		
		// getView builds each row itself from the custom layout instead of relying on the
		// adapter's default text binding.
		ListAdapter adapter = new ArrayAdapter<intentInfo>(ctx, R.layout.alert_customlist,android.R.id.text1, intents)
		{

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{

				View v  = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_customlist, null);
				TextView tv = (TextView) v.findViewById(R.id.alert_customtext);
				tv.setText(intents[position].name);
				// setCompoundDrawables draws using the drawable's own bounds, so they are set to
				// its intrinsic size first; otherwise the icon could be drawn with empty bounds.
				intents[position].icona.setBounds(0, 0, intents[position].icona.getIntrinsicWidth()	, intents[position].icona.getIntrinsicHeight());
				tv.setCompoundDrawables(intents[position].icona, null, null, null);
				return v;
			}

		};

		new AlertDialog.Builder(ctx)
		.setAdapter(adapter, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{

					// which is the tapped row index in the intents array order. The dialog closes
					// only after a successful launch; a failed launch prints the stack trace and
					// leaves the dialog open.
					ctx.startActivity(intents[which].intent);
					dialog.dismiss();

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		})
		.setIcon(R.drawable.menu_gps)
		.setTitle(R.string.select_navigator)
		.show();
		


	}
		
}
