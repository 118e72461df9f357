package com.obvivia.vehicledunia.beans;

/**
 * One state of the state picker. toString gives the name, which the picker shows and callers
 * compare with getName.
 */
public class StateData {
    String name;
    String id;

    public StateData(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
