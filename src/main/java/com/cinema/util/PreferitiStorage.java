/*
 * Keeps a list of Cinema objects, shared through the application object and saved to a private
 * file with Java serialization. Construction loads the list once: from the application's cached
 * copy if there is one, otherwise from the file, otherwise as a new empty list. The result is
 * stored back in the application, so later instances reuse the same list object. Each add or
 * remove changes that list in place and then rewrites the whole file through savePreferiti.
 */
package com.cinema.util;

import android.content.Context;

import com.cinema.application.CinemaApplication;
import com.cinema.model.Cinema;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class PreferitiStorage {
	
	private String FILENAME = "preferiti_list";
	private ArrayList<Cinema> preferiti = null;
	private CinemaApplication MyApp = null;
	
	public PreferitiStorage(CinemaApplication app){
		MyApp = app;
		initPreferiti();
	}

	private void initPreferiti(){

		if(preferiti == null){
			preferiti = MyApp.getPreferiti();
			if(preferiti == null){
				FileInputStream fileInput = null;
				ObjectInputStream objectInput = null;
				try {
					// A missing or unreadable file, or one that names an unknown class, is only
					// logged; preferiti stays null, so the empty-list fallback below applies.
					fileInput = MyApp.getApplicationContext().openFileInput(FILENAME);
					objectInput = new ObjectInputStream(fileInput);
					Object object = objectInput.readObject();
					// Any object that is not an ArrayList is ignored, and the cast does not check
					// the element types.
					if ((object != null) && (object instanceof ArrayList))
						preferiti = (ArrayList<Cinema>) object; 
				} 
				catch (ClassNotFoundException e) {
					e.printStackTrace();
				} 
				catch (FileNotFoundException e) {
					e.printStackTrace();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
				finally{
					if (fileInput != null) {
						try {
							if (objectInput != null)
								objectInput.close();
							fileInput.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		        if (preferiti == null)
		        	preferiti = new ArrayList<Cinema>();
		        MyApp.setPreferiti(preferiti);
			}
		}
	}
	
	public void savePreferiti(){
		// The application copy is updated before the write, so the in-memory list stays current
		// even when writing the file fails.
		MyApp.setPreferiti(preferiti);
		FileOutputStream fileOutput = null;
		ObjectOutputStream objectOutput = null;
		try {
			fileOutput = MyApp.getApplicationContext().openFileOutput(FILENAME, Context.MODE_PRIVATE);
			objectOutput = new ObjectOutputStream(fileOutput);
			objectOutput.writeObject(preferiti);
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if (objectOutput != null) {
				try {
					  objectOutput.flush();
					  objectOutput.close();
					  fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public ArrayList<Cinema> getPreferiti(){
		return preferiti;
	}
	
	public void addPreferiti(Cinema cine){
		preferiti.add(cine);
		savePreferiti();
		
	}
	
	public void remPreferiti(Cinema cine){
		for(int i=0; i<preferiti.size(); i++){
			// Every entry with the same id is removed; i-- re-checks the index that the next
			// element shifted into, so ids [A, B, A] minus A ends as [B].
			if(cine.getId().equals(preferiti.get(i).getId()))
				preferiti.remove(i--);
			
		}
		savePreferiti();
	}
	
	public Boolean isPreferito(Cinema cine){
		Boolean res = false;
		// The res==false condition ends the scan at the first id match.
		for (Iterator<Cinema> it = preferiti.iterator(); res==false && it.hasNext(); ) {
			Cinema obj = it.next();
			if (cine.getId().equals(obj.getId()))
				res = true;
		}
		return res;
	}

}
