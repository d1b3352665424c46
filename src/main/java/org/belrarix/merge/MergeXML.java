package org.belrarix.merge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Command-line entry point that builds the list of documents to merge and runs an XSLT over it to
 * produce merged.xml.
 */
public class MergeXML {

	public static void main(String[] args) {

		String inputXSLT = "../xslt/merge.xsl";

		// A single argument replaces the stylesheet name and is resolved inside ../xslt, so
		// "other.xsl" becomes "../xslt/other.xsl".
		if (args.length == 1) {
			inputXSLT = "../xslt/" + args[0];
		}

		System.out
				.println("************* Applying transformation: " + inputXSLT
						+ " *************");

		// Any earlier merged.xml is removed first, so a failed run does not leave a stale result
		// that looks current.
		File deleteXMLfile = new File(SourceXMLCreator.outputDir
				+ "/merged.xml");
		if (deleteXMLfile.exists()) {
			deleteXMLfile.delete();
		}

		try {
			new SourceXMLCreator().buildSourceXML(); // This method is needed to
														// create the input XML
														// to the XSLT
														// transformer.

			Source xmlSource = new StreamSource(SourceXMLCreator.inputXML);
			Source xsltSource = new StreamSource(inputXSLT);

			// The output directory must already exist, or opening this stream throws an
			// IOException.
			// The stream is closed when the transform ends, whether it failed or not.
			try (FileOutputStream merged = new FileOutputStream(
					SourceXMLCreator.outputDir + "/merged.xml")) {
				Result result = new StreamResult(merged);

				TransformerFactory transFact = TransformerFactory.newInstance();
				Transformer trans = transFact.newTransformer(xsltSource);
				trans.setOutputProperty(OutputKeys.INDENT, "yes");

				trans.transform(xmlSource, result);
			}

			System.out
					.println("************* The result is in ../X_OUTPUT/merged.xml *************");

			// The generated input.xml is deleted only after a successful transform, so it is kept
			// when the transform fails.
			File deleteXMLinput = new File(SourceXMLCreator.inputXML);
			if (deleteXMLinput.exists()) {
				deleteXMLinput.delete();
			}

		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);

		} catch (TransformerException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
