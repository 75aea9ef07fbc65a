/*
 * Gson-mapped base entity holding the JSON id and created_at date, which Post and User extend.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.base.Timestamped;

import java.io.Serializable;
import java.util.Date;

public class ApiEntity implements Serializable, Timestamped {

    private static final long SERIAL_VERSION = 1L;

    @SerializedName("id")
    private long id;
    @SerializedName("created_at")
    private Date createdAt;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * Reports the id as the Timestamped value, so callers of getTimestamp receive the id, not
     * createdAt.
     */
    @Override
    public long getTimestamp() {
        return id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
