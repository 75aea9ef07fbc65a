package de.calbezo.core.base;

/**
 * Enums satisfy this as is: Enum already declares both methods.
 */
public interface EnumConstant
{
    /**
     * Returns the position of this constant in its enum declaration.
     */
    int ordinal();

    /**
     * Returns the name of this enum constant, exactly as declared in its enum declaration.
     */
    String name();
}
