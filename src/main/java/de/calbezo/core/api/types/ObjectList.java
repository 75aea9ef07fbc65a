/*
 * Non-generic ArrayList of Object, holding elements of any type.
 */
package de.calbezo.core.api.types;

import java.util.ArrayList;

public class ObjectList extends ArrayList<Object> {
}
