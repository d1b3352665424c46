package org.belrarix.merge;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Relative paths here resolve against the working directory, so the tool has to be run from a
 * sibling of X_SOURCE, X_OUTPUT and xslt.
 */
public class SourceXMLCreator {

	public static final String inputDir = "../X_SOURCE";
	public static final String outputDir = "../X_OUTPUT";
	public static final String xsltDir = "../xslt";
	public static final String inputXML = "../xslt/input.xml";

	/**
	 * Builds the list of the documents to merge into the input.xml file.
	 * 
	 * @throws IOException
	 */
	public void buildSourceXML() throws IOException {
		File inputXMLfile = new File(inputXML);

		System.out.println(inputXMLfile.getAbsolutePath());

		// FileWriter truncates any existing input.xml and uses the platform default encoding.
		BufferedWriter out = new BufferedWriter(new FileWriter(inputXMLfile));

		try {
			// writing the content of the input XML file.

			out.write("<mergeDocs>");
			out.newLine();

			File source = new File(inputDir);
			// Every listed document goes between the opening and closing mergeDocs tags, so the root
			// is closed only after the walk.
			this.recursiveApplication(source, out);

			out.write("</mergeDocs>");
			out.flush();
		} finally {
			out.close();
		}

		System.out.println("input XML created: "
				+ inputXMLfile.getAbsolutePath());

	}

	/**
	 * Recursive method that write the content of input.xml file. It iterates
	 * over the directories and subdirectories under the source dir inputDir.
	 * 
	 * @param source
	 *            - File - This object contains the source file.
	 * @param out
	 *            - BufferedWriter - This represent the file where all the
	 *            documents will be listed.
	 * @throws IOException
	 */
	private void recursiveApplication(File source, BufferedWriter out)
			throws IOException {
		// listFiles returns null when the directory is missing or unreadable, which makes this
		// method throw an IOException.
		File[] contentFiles = source.listFiles();
		if (contentFiles == null) {
			throw new IOException("Cannot list the folder " + source.getAbsolutePath());
		}
		for (File contentFile : contentFiles) {
			if (!contentFile.isDirectory()) {

				String filename = contentFile.getName().toLowerCase();
				// The match is case-insensitive and on the end of the name, so "A.XML.bak" is left out.
				if (filename.endsWith(".xml")) {
					// The file URI, which document() reads, is ASCII with spaces, # and % escaped, so the
					// platform encoding does not matter; & is escaped for the attribute, as in R&D.
					out.write("<doc path=\"" + contentFile.toURI().toASCIIString()
							.replace("&", "&amp;")
							+ "\"/>");
					out.newLine();
				}

			} else {
				recursiveApplication(contentFile, out);
			}
		}
	}
}
