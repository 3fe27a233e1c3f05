package com.rentavo.moment.command;

/**
 * Flight modes the app asks for and shows, by their autopilot (custom_mode) numbers.
 */
public class FlightCommand {

    public enum Action {
        STABILIZE(0, "Stabilize"),
        ALT_HOLD(2, "Alt Hold"),
        ROTOR_LOITER(5, "Loiter"),
        ROTOR_RTL(6, "RTL"),
        ROTOR_LAND(9, "Land"),
        ROTOR_POSHOLD(16, "PosHold"),
        /** Hold on the optical-flow sensor (guangliu), without GPS. */
        GUANGLIU_LOITER(22, "Guangliu Hold"),
        UNKNOWN(-1, "Unknown");

        private final int number;
        private final String name;

        Action(int number, String name) {
            this.number = number;
            this.name = name;
        }

        public int getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public static Action fromNumber(long number) {
            for (Action action : values()) {
                if (action.number == number) return action;
            }
            return UNKNOWN;
        }
    }
}
