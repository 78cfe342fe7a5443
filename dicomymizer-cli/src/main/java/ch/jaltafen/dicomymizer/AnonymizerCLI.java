/*
 * Holds the anonymizer's options, which Args.parse fills field by field from the @Argument
 * annotations. A field's name serves as the option name unless value overrides it.
 */
package ch.jaltafen.dicomymizer;

import com.sampullara.cli.Argument;

class AnonymizerCLI {

    /**
     * Entries are DICOM attribute names, separated by colons, resolved through the dcm4che element
     * dictionary.
     */
    @Argument(alias = "a", delimiter = ":", description = "list of attributes to anonymize")
    String[] anon;

    @Argument(alias = "h", delimiter = ":", description = "list of attributes to build hierarchy")
    String[] hier;

    @Argument(alias = "o", required = true, description = "output directory")
    String outdir;

    @Argument(value = "removeOriginals", alias = "rm", description = "remove original files if set")
    boolean rmorig;

    /**
     * Takes effect only when no attributes are anonymized, because a link exposes the unmodified
     * original.
     */
    @Argument(value = "createLinks", alias = "l", description = "create symbolic links instead of copying if no anonymization is done")
    boolean links;

    @Argument(alias = "f", description = "file containing list of files")
    String files;

    @Argument(alias = "nc", description = "do not stop whole operation if one file fails")
    boolean noCritical;

    @Argument(alias = "sv", description = "sanitize values in DICOM tags")
    boolean sanitizeValues;

    @Argument(alias = "ow", description = "overwrite existing files")
    boolean overwrite;
}
