/*
 * Waits for the EULA helper's agreement notice: when the update carries Boolean true it
 * unregisters itself, so it acts at most once, and starts the standard delegate's network
 * connection.
 */
package com.talbeza.android.sh_bleach;

import com.talbeza.android.sh_bleach.util.EulaTools;

import java.util.Observable;
import java.util.Observer;

class PBApplication$PBApplicationForStandard$1
    implements Observer {

    final EulaTools eula;
    final PBApplication$PBApplicationForStandard standard;
    PBApplication$PBApplicationForStandard$1(PBApplication$PBApplicationForStandard standard, EulaTools eula) {
        this.standard = standard;
        this.eula = eula;
    }
    public void update(Observable observable, Object data) {
        // A false notice leaves the observer registered for the next one.
        if (((Boolean)data).booleanValue()) {
            this.eula.deleteObserver(this);
            this.standard.networkConnection.connect();
        }
    }
}
