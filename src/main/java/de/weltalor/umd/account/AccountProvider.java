/*
 * Singleton that reads the current account from the database on every call. Nothing is cached, so
 * a change made through makeCurrent shows up on the next getCurrentAccount.
 */
package de.weltalor.umd.account;

import android.content.Context;

import de.weltalor.umd.data.db.DatabaseQueries;
import de.weltalor.umd.data.db.entity.AccountInfo;

/**
 * <p>
 *      Gives the app's current account.
 * </p>
 */
public final class AccountProvider {
    private static final AccountProvider instance = new AccountProvider();

    private AccountProvider() { }

    public static AccountProvider getInstance() {
        return instance;
    }

    /**
     * @return the current account, null if there is none
     */
    public AccountInfo getCurrentAccount(Context context) {
        return DatabaseQueries.loadAccountInfo(context);
    }
}
