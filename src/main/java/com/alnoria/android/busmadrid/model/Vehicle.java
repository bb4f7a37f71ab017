/*
 * Holds one bus position as plain latitude and longitude doubles, filled by VehicleLoader from the
 * server's fields of the same names.
 */
package com.alnoria.android.busmadrid.model;

/**
 * Posicion de un autobus de una linea, tal como la da el servidor de la EMT.
 */
public class Vehicle {

    private double latitude;
    private double longitude;

    public Vehicle(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
