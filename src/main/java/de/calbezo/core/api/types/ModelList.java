/*
 * Non-generic ArrayList of Notice; superclass keeps element type past erasure.
 */
package de.calbezo.core.api.types;

import de.calbezo.core.api.model.Notice;

import java.util.ArrayList;

public class ModelList extends ArrayList<Notice> {
}
