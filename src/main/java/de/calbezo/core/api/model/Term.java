/*
 * Immutable pair of term id and type whose equality and hash both use the two fields, so equal
 * terms behave alike as map keys or set members.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A term, identified by its term id and type.
 */
public class Term
{
	@SerializedName("term_id")
	private final long termId;
	@SerializedName("type")
	private final String type;

	public Term(long termId, String type)
	{
		this.termId = termId;
		this.type = type;
	}

	public long getTermId()
	{
		return termId;
	}

	public String getType()
	{
		return type;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || Term.class != o.getClass())
		{
			return false;
		}

		Term that = (Term) o;

		return getTermId() == that.getTermId() && getType().equals(that.getType());
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into an int; for id 5 and type "a" the result is 31 * 5 + 97 = 252.
		int result = (int) (getTermId() ^ (getTermId() >>> 32));
		result = 31 * result + getType().hashCode();
		return result;
	}
}
