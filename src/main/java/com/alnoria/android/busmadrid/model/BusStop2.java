package com.alnoria.android.busmadrid.model;

/**
 * A stop near the user, with its distance in metres. The natural order puts the nearest first.
 */
public class BusStop2 implements Comparable<BusStop2> {

    private String name;
    private int number;
    private int meters;

    public BusStop2(String name, int number, int meters) {
        this.name = name;
        this.number = number;
        this.meters = meters;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getMeters() {
        return meters;
    }

    @Override
    public int compareTo(BusStop2 another) {
        return meters < another.meters ? -1 : (meters == another.meters ? 0 : 1);
    }
}
