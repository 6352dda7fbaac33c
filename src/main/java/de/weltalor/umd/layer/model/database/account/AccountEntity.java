/*
 * Makes AccountInfo a Room entity for table Account with primary key Sid; the constructor hands
 * all four values on to AccountInfo.
 */
package de.weltalor.umd.layer.model.database.account;

import androidx.room.Entity;

import de.weltalor.umd.data.db.entity.AccountInfo;

/**
 * <p>
 *      This {@link Entity} class stores an account.
 * </p>
 */
@Entity(tableName = "Account", primaryKeys = "Sid")
public final class AccountEntity extends AccountInfo {
    public AccountEntity(long sid, int serial, String displayName, boolean current) {
        super(sid, serial, displayName, current);
    }
}
