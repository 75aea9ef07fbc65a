/*
 * Non-generic ArrayList of Long ids; superclass keeps element type past erasure.
 */
package de.calbezo.core.api.types;

import java.util.ArrayList;

public class IdList extends ArrayList<Long> {
}
