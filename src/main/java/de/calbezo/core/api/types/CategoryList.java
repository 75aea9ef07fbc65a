/*
 * Non-generic ArrayList of Category; superclass keeps element type past erasure.
 */
package de.calbezo.core.api.types;

import de.calbezo.core.api.model.Category;

import java.util.ArrayList;

public class CategoryList extends ArrayList<Category> {
}
