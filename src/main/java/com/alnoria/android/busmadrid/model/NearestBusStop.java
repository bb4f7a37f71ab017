/*
 * Value holder for a nearby stop whose compareTo orders by distance alone, so sorting a list of
 * these puts the smallest meters value first.
 */
package com.alnoria.android.busmadrid.model;

/**
 * A stop near the user, with its distance in metres. The natural order puts the nearest first.
 */
public class NearestBusStop implements Comparable<NearestBusStop> {

    private String name;
    private int number;
    private int meters;

    public NearestBusStop(String name, int number, int meters) {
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
    public int compareTo(NearestBusStop another) {
        // The comparison uses < and == instead of a subtraction. For example, 120 against 300
        // gives -1, and two stops at 300 m give 0 whatever their names or numbers.
        return meters < another.meters ? -1 : (meters == another.meters ? 0 : 1);
    }
}
