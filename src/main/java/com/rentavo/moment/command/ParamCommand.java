package com.rentavo.moment.command;

/**
 * A parameter of the drone by name, with the value to give it.
 */
public class ParamCommand {
    private final String name;
    private final Double value;

    public ParamCommand(String name, Double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Double getValue() {
        return value;
    }
}
