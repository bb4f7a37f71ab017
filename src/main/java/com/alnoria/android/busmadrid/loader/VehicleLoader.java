/*
 * Builds the vehicles/ path from the URL-encoded line number and turns each array object's
 * latitude and longitude into a Vehicle. loadInBackground wraps the EmtLoader result, so a failed
 * fetch or parse reaches callers as an empty list and never as null.
 */
package com.alnoria.android.busmadrid.loader;

import android.content.Context;
import android.net.Uri;

import com.alnoria.android.busmadrid.model.Vehicle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the positions of a line's buses, vehicles/<line number>. A failure gives an empty list.
 */
public class VehicleLoader extends EmtLoader<List<Vehicle>> {

    public VehicleLoader(Context context, String lineNumber) {
        // Uri.encode escapes characters such as spaces and slashes, so a number like "N 1" stays a
        // single path segment, "N%201".
        super(context, "vehicles/" + Uri.encode(lineNumber));
    }

    @Override
    protected List<Vehicle> parse(JSONArray array) throws JSONException {
        List<Vehicle> vehicles = new ArrayList<Vehicle>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject vehicle = array.getJSONObject(i);
            // A missing or non-numeric field throws JSONException, which loses the whole list, not
            // just that one vehicle.
            vehicles.add(new Vehicle(vehicle.getDouble("latitude"), vehicle.getDouble("longitude")));
        }
        return vehicles;
    }

    @Override
    public List<Vehicle> loadInBackground() {
        List<Vehicle> vehicles = super.loadInBackground();
        // An empty list is non-null, so CachedLoader replays it on the next start instead of
        // fetching again.
        return vehicles != null ? vehicles : new ArrayList<Vehicle>();
    }
}
