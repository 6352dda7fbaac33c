/*
 * Inserts one account-sensor link row through Room's insertion adapter inside a transaction. It
 * binds the two ids to an INSERT OR IGNORE statement, so a duplicate key pair is skipped instead
 * of failing.
 */
package de.weltalor.umd.sensoraction.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SensorActionDao_Impl implements SensorActionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SensorAction> __insertionAdapterOfSensorAction;

  public SensorActionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSensorAction = new EntityInsertionAdapter<SensorAction>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `SensorAction` (`AccountSid`,`SensorSid`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SensorAction value) {
        // Parameter indices are 1-based and follow the column order of the query above.
        statement.bindLong(1, value.getAccountSid());
        statement.bindLong(2, value.getSensorSid());
      }
    };
  }

  @Override
  public Long insert(SensorAction sensorAction) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // When OR IGNORE skips a duplicate pair, no row is written and SQLite reports -1 as the id.
      final Long _result = __insertionAdapterOfSensorAction.insertAndReturnId(sensorAction);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // If setTransactionSuccessful was not reached, ending the transaction here rolls the insert
      // back.
      __db.endTransaction();
    }
  }
}
