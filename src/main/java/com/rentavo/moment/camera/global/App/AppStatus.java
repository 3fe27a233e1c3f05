/*
 * Keeps one lazily created shared instance exposing a state field that starts at -1 and is never
 * reassigned here.
 */
package com.rentavo.moment.camera.global.App;

public class AppStatus {
    public static AppStatus instance;
    private int state = -1;

    public static AppStatus getInstance() {
        if(instance == null){
            instance = new AppStatus();
        }
        return instance;
    }


    public int getState(){
        return this.state;
    }

}
