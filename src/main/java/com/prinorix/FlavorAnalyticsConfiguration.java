/*
 * Supplies this build's analytics services. Each method builds a new object from the stub package
 * behind one of the analytics interfaces, so callers depend only on the interface. Only the
 * Kochava factory passes its context on; the other arguments are not used. Every call returns a
 * fresh instance, so a caller that needs one shared object must keep it.
 */
package com.prinorix;

import android.app.Application;
import android.content.Context;

import com.prinorix.analytics.FacebookManager;
import com.prinorix.analytics.FlurryAnalyticsManager;
import com.prinorix.analytics.IDFAManager;
import com.prinorix.analytics.KochavaManager;
import com.prinorix.analytics.MATManager;
import com.prinorix.stub.FacebookManagerStub;
import com.prinorix.stub.FlurryAnalyticsManagerStub;
import com.prinorix.stub.IDFAManagerStub;
import com.prinorix.stub.KochavaManagerStub;
import com.prinorix.stub.MATManagerStub;

public final class FlavorAnalyticsConfiguration {
    public FlurryAnalyticsManager createAnalyticsManager(Context context) {
        return new FlurryAnalyticsManagerStub();
    }

    public KochavaManager createKochavaManager(Context context) {
        return new KochavaManagerStub(context);
    }

    public IDFAManager createIDFAManager(Context context) {
        return new IDFAManagerStub();
    }

    public FacebookManager createFacebookManager(Application application) {
        return new FacebookManagerStub();
    }


    public MATManager createMATManager(Context context) {
        return new MATManagerStub();
    }

}
