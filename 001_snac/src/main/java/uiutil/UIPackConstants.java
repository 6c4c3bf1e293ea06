package uiutil;

/**
 * Shared constants for UIPack implementations.
 */
public interface UIPackConstants {
    /**
     * Default package name, with "aol"
     */

    public static final String DEFAULT_PACKAGE = "aol";
}
