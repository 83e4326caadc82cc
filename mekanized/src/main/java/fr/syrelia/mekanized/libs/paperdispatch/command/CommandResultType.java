package fr.syrelia.mekanized.libs.paperdispatch.command;

/**
 * Command results returned by handlers.
 */
public enum CommandResultType {
    /** Command succeeded. */
    SUCCESS,

    /** Command failed. */
    FAILURE;
}
