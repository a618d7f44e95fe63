// Stand-in for the billing service: always unpaid unless a test sets it (see README).
package billing;

import android.content.Context;

/**
 * Stand-in for the billing service, which cannot be had here: the user is unpaid. Only a test's
 * own call to setPremium changes that.
 */
public class Entitlements {
    private boolean premium = false;

    public Entitlements(Context context, String name) {
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
