/*
 * One key-value row of the ScanConfig table. DatabaseQueries collects the rows of one Filter into
 * a map from Name to Value, and AppDatabase seeds three such rows when the database file is
 * created.
 */
package de.weltalor.umd.data.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * <p>
 *      One value of the scan configuration: Filter names the part ("call", "result" or
 *      "verify"), Name the key within it.
 * </p>
 */
@Entity(tableName = "ScanConfig", primaryKeys = {"Filter", "Name"})
public final class ScanConfigEntry {
    @NonNull
    @ColumnInfo(name = "Filter")
    private final String filter;

    @NonNull
    @ColumnInfo(name = "Name")
    private final String name;

    // Stored as text, even for numbers; callers parse it themselves.
    @ColumnInfo(name = "Value")
    private final String value;

    public ScanConfigEntry(@NonNull String filter, @NonNull String name, String value) {
        this.filter = filter;
        this.name = name;
        this.value = value;
    }

    @NonNull
    public final String getFilter() {
        return filter;
    }

    @NonNull
    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }
}
