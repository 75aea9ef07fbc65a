/*
 * Non-generic ArrayList of MyBonusDeal; superclass keeps element type past erasure.
 */
package de.calbezo.core.api.types;

import de.calbezo.core.api.model.MyBonusDeal;

import java.util.ArrayList;

public class BonusDealList extends ArrayList<MyBonusDeal> {
}
