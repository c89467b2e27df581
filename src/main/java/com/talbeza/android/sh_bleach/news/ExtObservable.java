/*
 * Makes Observable.setChanged public so package code can mark a change before notifying observers.
 */
package com.talbeza.android.sh_bleach.news;

import java.util.Observable;

/*package-local*/ class ExtObservable extends Observable {
    @Override
    public void setChanged(){
        super.setChanged();
    }
}
