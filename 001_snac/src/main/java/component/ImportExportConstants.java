/*
 * Shared configuration keys and values naming the import/export section, its mode (merge or
 * replace), target file, and config version.
 */
package component;

public interface ImportExportConstants {

    public static String IMPORT_EXPORT_KEY = "ImportExport";
    public static String EXPORT_KEY = "export";
    public static String IMPORT_KEY = "import";
    public static String TYPE_KEY = "type";
    public static String TYPE_MERGE = "merge";
    public static String TYPE_REPLACE = "replace";
    public static String FILE_KEY = "file";
    public static String VERSION_KEY = "Config.version";
    public static String VERSION = "1";

}
