/*
 * Lets an implementing type expose a single timestamp as a long.
 */
package de.calbezo.core.base;

public interface Timestamped {
    long getTimestamp();
}
