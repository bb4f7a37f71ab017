package com.alnoria.android.busmadrid.loader;

import android.content.Context;
import android.net.Uri;

import com.alnoria.android.busmadrid.model.BusStop3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the positions of a line's buses, vehicles/<line number>. A failure gives an empty list.
 */
public class VehicleLoader extends EmtLoader<List<BusStop3>> {

    public VehicleLoader(Context context, String lineNumber) {
        super(context, "vehicles/" + Uri.encode(lineNumber));
    }

    @Override
    protected List<BusStop3> parse(JSONArray array) throws JSONException {
        List<BusStop3> vehicles = new ArrayList<BusStop3>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject vehicle = array.getJSONObject(i);
            vehicles.add(new BusStop3(vehicle.getDouble("latitude"), vehicle.getDouble("longitude")));
        }
        return vehicles;
    }

    @Override
    public List<BusStop3> loadInBackground() {
        List<BusStop3> vehicles = super.loadInBackground();
        return vehicles != null ? vehicles : new ArrayList<BusStop3>();
    }
}
