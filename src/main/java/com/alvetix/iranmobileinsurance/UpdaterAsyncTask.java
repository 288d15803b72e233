/*
 * Seeds and refreshes the local lookup tables in the ORM database from CSV assets on a background
 * thread, then reports back on the UI thread through a callback. doInBackground runs one table
 * step after another inside a single try: some tables are filled only while empty, others are
 * wiped and reloaded whenever their stored table version is below a target. An exception ends the
 * remaining steps but is only logged, so onPostExecute and the callback still run. The callback is
 * passed to the constructor and may be null.
 */
package com.alvetix.iranmobileinsurance;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrono.io.CsvReader;
import com.google.gson.reflect.TypeToken;
import com.alvetix.iranmobileinsurance.model.IICCarCover;
import com.alvetix.iranmobileinsurance.model.IICCarDiscount;
import com.alvetix.iranmobileinsurance.model.IICCarExtraPart;
import com.alvetix.iranmobileinsurance.model.IICCarGroup;
import com.alvetix.iranmobileinsurance.model.IICCarLimitedCover;
import com.alvetix.iranmobileinsurance.model.IICCarSubGroup;
import com.alvetix.iranmobileinsurance.model.IICCarUsage;
import com.alvetix.iranmobileinsurance.model.IICCarVehicleType;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasDriverWarranty;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasDurationType;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasRelatedWarranty;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasRelatedWarrantyDummy;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasSubGroup;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasUseType;
import com.alvetix.publics.Methods;
import com.garralia.ormdroid.Entity;

import java.util.List;

public class UpdaterAsyncTask extends AsyncTask<Void, Void, Void> 
{
	Context context = null;
	public UpdaterAsyncTask(Context context, onCompletedCallback callback)
	{
		this.context = context;
		this.callback = callback;
	}
	@Override
	protected Void doInBackground(Void... params) {
		try
		{
			// The four fixed limited-cover rows are inserted only into an empty table, so later
			// runs never add duplicates.
			List<IICCarLimitedCover> list =  Entity.query(IICCarLimitedCover.class).executeMulti();
			if(list.size() == 0)
			{
				IICCarLimitedCover item = new IICCarLimitedCover();
				item.name = "حادثه کلی و جزیی-75 درصد";
				item.code = "ACCIDENT";
				item.percent = 75;
				item.save();
				
				IICCarLimitedCover item2 = new IICCarLimitedCover();
				item2.name = "سرقت کلی-25 درصد";
				item2.code = "WHOLE_THEFT";
				item2.percent = 25;
				item2.save();
				
				IICCarLimitedCover item3 = new IICCarLimitedCover();
				item3.name = "آتش سوزی کلی و جزیی-15 درصد";
				item3.code = "FIRE";
				item3.percent = 15;
				item3.save();
				
				IICCarLimitedCover item4 = new IICCarLimitedCover();
				item4.name = "حادثه کلی-40درصد";
				item4.code = "WHOLE_ACCIDENT";
				item4.percent = 40;
				item4.save();
			}
			
			List<IICSaalesBasRelatedWarranty> relatedWarrantyList = Entity.query(IICSaalesBasRelatedWarranty.class).executeMulti();
			// The target is the app's version code, so this table reloads once per newer build:
			// stored 0 against code 5 reloads and stores 5, and the next launch skips it. The
			// version is saved only after every row is saved, so a failure midway keeps the old
			// version and the reload is tried again next run.
			if(Methods.GetTableVersion(context, "IICSaalesBasRelatedWarranty") <  Methods.GetAppVersionCode(context))
            {
    			for(IICSaalesBasRelatedWarranty entity : relatedWarrantyList)
    			{
    				entity.delete();
    			}
    			// Rows are read into the dummy type and copied field by field into entities rather
    			// than saved directly.
    			List<IICSaalesBasRelatedWarrantyDummy> dummies = CsvReader.readCsvToObject(context, "base_offline/saales_related_warranty1397.csv", ";", true, new TypeToken<List<IICSaalesBasRelatedWarrantyDummy>>() {}.getType());
    			for(IICSaalesBasRelatedWarrantyDummy row : dummies)
    			{
    				IICSaalesBasRelatedWarranty entity = new IICSaalesBasRelatedWarranty();
    				// A non-numeric idStr2 makes Integer.valueOf throw, which ends every later
    				// step of doInBackground. The same string becomes both the numeric id and
    				// idStr.
    				entity.id = Integer.valueOf(row.idStr2);
        			entity.jani = row.jani;
        			entity.mali = row.mali;
        			entity.idStr = row.idStr2;
        			entity.name = "تعهدات جانی:" + row.jani + "\n\r تعهدات مالی:" + row.mali;
        			entity.save();
    			}
            	Methods.SetTableVersion(context, "IICSaalesBasRelatedWarranty", Methods.GetAppVersionCode(context));
            }
			
			List<IICSaalesBasDriverWarranty> driverWarrantyList = Entity.query(IICSaalesBasDriverWarranty.class).executeMulti();
			if(Methods.GetTableVersion(context, "IICSaalesBasDriverWarranty") < Methods.GetAppVersionCode(context))
            {
    			for(IICSaalesBasDriverWarranty entity : driverWarrantyList)
    			{
    				entity.delete();
    			}
    			// Unlike the related warranties, these rows are read straight into the entity type
    			// and saved after filling id and the display name.
    			List<IICSaalesBasDriverWarranty> dummies = CsvReader.readCsvToObject(context, "base_offline/saales_driver_warranty.csv", ";", true, new TypeToken<List<IICSaalesBasDriverWarranty>>() {}.getType());
    			for(IICSaalesBasDriverWarranty row : dummies)
    			{
        			row.id = Integer.valueOf(row.idStr);
        			row.name = row.driverwarranty + " ريال";
        			row.save();
    			}    			
            	Methods.SetTableVersion(context, "IICSaalesBasDriverWarranty", Methods.GetAppVersionCode(context));
            }
			
			List<IICSaalesBasDurationType> durationTypes = Entity.query(IICSaalesBasDurationType.class).executeMulti();
			// Duration types and subgroups are seeded only when empty and are never reloaded by
			// version, so CSV changes reach only fresh databases.
			if(durationTypes.size() == 0)
            {
    			List<IICSaalesBasDurationType> dummies = CsvReader.readCsvToObject(context, "base_offline/saales_duration_type.csv", ";", true, new TypeToken<List<IICSaalesBasDurationType>>() {}.getType());
    			for(IICSaalesBasDurationType row : dummies)
    			{
    				row.id = Integer.valueOf(row.idStr);
    				row.save();
    			}
            }
			
			List<IICSaalesBasSubGroup> subGroups = Entity.query(IICSaalesBasSubGroup.class).executeMulti();
			if(subGroups.size() == 0)
            {
    			List<IICSaalesBasSubGroup> dummies = CsvReader.readCsvToObject(context, "base_offline/saales_subgroups.csv", ";", true, new TypeToken<List<IICSaalesBasSubGroup>>() {}.getType());
    			for(IICSaalesBasSubGroup row : dummies)
    			{
    				row.id = Integer.valueOf(row.idStr);
    				row.save();
    			}
            }
			
			// A fixed target of 121 is used here instead of the version code, so this reload runs
			// once and only again when the number is raised. With stored 0, it loads and stores
			// 121, and later launches skip it.
			int useTypesVersion = 121;
            if(Methods.GetTableVersion(context, "IICSaalesBasUseType") < useTypesVersion)
            {
            	Log.e("", "IICSaalesBasUseType Update");
            	List<IICSaalesBasUseType> useTypes = Entity.query(IICSaalesBasUseType.class).executeMulti();
            	// deleteAll is reached through the first row, so it is called only when at least
            	// one row exists.
            	if(useTypes.size() > 0){
            		useTypes.get(0).deleteAll();
            	}
            	/* UseType Table */
        		List<IICSaalesBasUseType> readUseTypes = CsvReader.readCsvToObject(context, "base_offline/saales_use_types.csv", ";", true, new TypeToken<List<IICSaalesBasUseType>>() {}.getType());
        		for(IICSaalesBasUseType row : readUseTypes)
        		{
        			row.id = Integer.valueOf(row.useTypeId);
        			row.save();
        		}       		
        		Methods.SetTableVersion(context, "IICSaalesBasUseType", useTypesVersion);
            }		
			
			/* Hull (badane) base data */
			SeedIfEmpty(IICCarGroup.class, "base_offline/iic_car_groups.csv");
			SeedIfEmpty(IICCarSubGroup.class, "base_offline/iic_car_subgroups.csv");
			SeedIfEmpty(IICCarVehicleType.class, "base_offline/iic_car_vehicle_types.csv");
			SeedIfEmpty(IICCarUsage.class, "base_offline/iic_car_usages.csv");
			SeedIfEmpty(IICCarCover.class, "base_offline/iic_car_covers.csv");
			SeedIfEmpty(IICCarDiscount.class, "base_offline/iic_car_discounts.csv");
			SeedIfEmpty(IICCarExtraPart.class, "base_offline/iic_car_extra_parts.csv");
		}
		catch(Exception ex)
		{
			Log.e("Main ActivityDataLoader",  String.valueOf(ex.getMessage()));	 
		}
		return null;
	}
	// Reads the CSV asset into an empty table; these models carry no @Expose, so every column is read.
	private <T extends Entity> void SeedIfEmpty(Class<T> cls, String file)
	{
		if(Entity.query(cls).executeMulti().size() == 0)
		{
			// TypeToken.getParameterized builds the List type for cls at runtime, because the
			// generic T is erased and an anonymous TypeToken subclass could not capture it.
			List<T> rows = CsvReader.readCsvToObject(context, file, ";", false, TypeToken.getParameterized(List.class, cls).getType());
			for(T row : rows)
			{
				row.save();
			}
		}
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The callback runs on the UI thread after doInBackground, whether or not its steps
		// failed.
		if(callback != null)
		{
			callback.onCompleted();
		}
	}	
	onCompletedCallback callback = null;
	public interface onCompletedCallback{
		public void onCompleted();
	}
	

}
