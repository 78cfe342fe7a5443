/*
 * Holds the options shared by the command-line parser and the Swing configuration dialog; each
 * field is filled from its annotated option, and the ArgExtra group names match those registered
 * in AnonymizerFrame.
 */
package ch.jaltafen.dicomymizer;

import com.sampullara.cli.Argument;

import eu.privizo.argsconfig.ArgExtra;

class AnonymizerCLI {
	/**
	 * The colon delimiter splits one value into several tag names, e.g. PatientName:PatientID
	 * yields two entries.
	 */
	@Argument(alias = "a", description = "List of attributes to anonymize", value = "anon", delimiter = ":")
	@ArgExtra(group = "anonymization", hints = "choices=ch.jaltafen.dicomymizer.TagChoices")	
	String[] anon;
	/**
	 * Each colon-separated entry becomes one directory level, and underscores inside an entry join
	 * several tags into that level's name.
	 */
	@Argument(alias = "h", description = "List of attributes to build hierarchy", value = "hier", delimiter = ":")
	@ArgExtra(group = "hierarchy", hints = "choices=ch.jaltafen.dicomymizer.TagChoices")
	String[] hier;
	@Argument(value = "outdir", alias = "o", description = "Output directory", required = true)
	@ArgExtra(group = "output", hints = "save-dir-chooser")
	String outdir;
	@Argument(value = "removeOriginals", alias = "rm", description = "Remove original files")
	@ArgExtra(hints = "save-dir-chooser", group = "output")
	boolean rmorig;
	@Argument(value = "createLinks", alias = "l", description = "Create symbolic links instead of copying if no anonymization is done")
	@ArgExtra(group = "output")
	boolean links;
	/**
	 * indir takes precedence over files when both are set; the GUI requires at least one of the
	 * two.
	 */
	@Argument(alias = "i", description = "Input directory", value = "indir")
	@ArgExtra(group = "input", hints = "open-dir-chooser")
	String indir;
	@Argument(alias = "f", description = "File containing list of files", value = "files")
	@ArgExtra(group = "input", hints = "open-file-chooser")
	String files;
	@Argument(alias = "nc", description = "Do not stop whole operation if one file fails", value = "noCritical")
	@ArgExtra(group = "general")
	boolean noCritical;
	@Argument(alias = "sv", description = "Sanitize values in DICOM tags", value = "sanitizeValues")
	@ArgExtra(group = "output")
	boolean sanitizeValues;
	@Argument(alias = "ow", description = "Overwrite existing files", value = "overwrite")
	@ArgExtra(group = "output")
	boolean overwrite;
	@Argument(alias = "pst", description = "Print stack trace on exception", value = "printStackTrace")
	@ArgExtra(group = "general")
	boolean printStackTrace;
}
