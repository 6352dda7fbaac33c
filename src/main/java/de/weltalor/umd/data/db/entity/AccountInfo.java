/*
 * Read-only Account row returned by AppDao.currentAccount. The serial ties a scanned sensor to an
 * account: AccountSwitcher compares it with the serial taken from the advertisement.
 */
package de.weltalor.umd.data.db.entity;

import androidx.room.ColumnInfo;

/**
 * <p>
 *      An account of the app, as the Account table stores it.
 * </p>
 */
public class AccountInfo {
    /**
     * Row id of the account. loadSensorInfo uses it to find the linked sensor through
     * SensorAction.
     */
    @ColumnInfo(name = "Sid")
    private final long sid;

    /**
     * Serial that the account's sensor advertises.
     */
    @ColumnInfo(name = "Serial")
    private final int serial;

    @ColumnInfo(name = "DisplayName")
    private final String displayName;

    /**
     * Whether this is the account the app works with; one account at a time.
     */
    @ColumnInfo(name = "IsCurrent")
    private final boolean current;

    public AccountInfo(long sid, int serial, String displayName, boolean current) {
        this.sid = sid;
        this.serial = serial;
        this.displayName = displayName;
        this.current = current;
    }

    public final long getSid() {
        return sid;
    }

    public final int getSerial() {
        return serial;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final boolean isCurrent() {
        return current;
    }
}
