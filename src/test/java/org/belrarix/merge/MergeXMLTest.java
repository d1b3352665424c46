/*
 * Exercises MergeXML and SourceXMLCreator end to end on real files. Before each test the input,
 * output and stylesheet directories are wiped and recreated. Each test then writes source
 * documents, runs the merge in-process or in a child JVM, and parses the result with DOM. It
 * compares sorted attribute values, so the checks do not depend on the order in which files are
 * found.
 */
package org.belrarix.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The jobs, run in a layout of the tests' own: Surefire's working directory is target/it/run, so
 * X_SOURCE, X_OUTPUT and xslt lie in target/it.
 */
class MergeXMLTest {

	private static final Path source = Paths.get(SourceXMLCreator.inputDir);
	private static final Path merged = Paths.get(SourceXMLCreator.outputDir, "merged.xml");
	/**
	 * The generated document list; the tests check whether a run deletes it or leaves it in place.
	 */
	private static final Path input = Paths.get(SourceXMLCreator.inputXML);

	@BeforeEach
	void emptyLayout() throws Exception {
		for (String dir : new String[] { SourceXMLCreator.inputDir, SourceXMLCreator.outputDir,
				SourceXMLCreator.xsltDir }) {
			Path path = Paths.get(dir);
			if (Files.exists(path)) {
				try (Stream<Path> walk = Files.walk(path)) {
					// Reverse order puts each child before its parent, so every directory is
					// already empty when its turn to be deleted comes.
					walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			// Also creates the directory on a first run, when it did not exist yet.
			Files.createDirectories(path);
		}
	}

	private static void write(Path file, String content) throws Exception {
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}

	/** The given attribute of every element of that name in the file, sorted. */
	private static List<String> values(Path file, String element, String attribute)
			throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(file.toFile()).getElementsByTagName(element);
		List<String> values = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			values.add(((Element) nodes.item(i)).getAttribute(attribute));
		}
		// A null comparator sorts by natural String order, which is case-sensitive.
		values.sort(null);
		return values;
	}

	@Test
	void mergesWithDefaultStylesheet() throws Exception {
		// The project's own stylesheet is copied in, found through the basedir system property.
		Files.copy(Paths.get(System.getProperty("basedir"), "xslt", "merge.xsl"),
				Paths.get(SourceXMLCreator.xsltDir, "merge.xsl"));
		write(source.resolve("a.xml"), "<orders region=\"n\"><order id=\"1\"/></orders>");
		// A subdirectory and a name with a space and '#' check that nested files are found and
		// paths needing URI escaping still resolve.
		write(source.resolve("sub/order #2.xml"),
				"<orders region=\"n\"><order id=\"2\"/><order id=\"3\"/></orders>");

		MergeXML.main(new String[0]);

		// One region value from two source files shows that their orders elements were combined
		// into one.
		assertEquals(List.of("n"), values(merged, "orders", "region"));
		assertEquals(List.of("1", "2", "3"), values(merged, "order", "id"));
		assertTrue(Files.notExists(input));
	}

	@Test
	void mergesWithNamedStylesheet() throws Exception {
		// This stylesheet reads each mergeDocs/doc @path with document() and emits the root
		// element's name.
		write(Paths.get(SourceXMLCreator.xsltDir, "names.xsl"),
				"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
						+ "<xsl:template match=\"/\"><made><xsl:for-each select=\"mergeDocs/doc\">"
						+ "<item name=\"{name(document(@path)/*)}\"/></xsl:for-each></made>"
						+ "</xsl:template></xsl:stylesheet>");
		write(source.resolve("a.xml"), "<first/>");
		write(source.resolve("b.xml"), "<second/>");
		// A stale result must be replaced, not appended to.
		write(merged, "<stale/>");

		MergeXML.main(new String[] { "names.xsl" });

		assertEquals(List.of("first", "second"), values(merged, "item", "name"));
		assertTrue(Files.notExists(input));
	}

	@Test
	void buildsDocumentList() throws Exception {
		write(source.resolve("a.xml"), "<a/>");
		// Only the two .xml/.XML files are listed; the .bak and .txt files must be skipped.
		write(source.resolve("A.XML.bak"), "<a/>");
		write(source.resolve("R&D/B.XML"), "<b/>");
		write(source.resolve("notes.txt"), "not a document");

		new SourceXMLCreator().buildSourceXML();

		// Paths are ASCII file URIs; "R&D/B.XML" sorts first because 'R' precedes 'a'.
		assertEquals(List.of(source.resolve("R&D/B.XML").toFile().toURI().toASCIIString(),
				source.resolve("a.xml").toFile().toURI().toASCIIString()), values(input, "doc", "path"));
	}

	@Test
	void missingStylesheetLeavesEmptyResultAndKeepsInput() throws Exception {
		write(source.resolve("a.xml"), "<a/>");
		write(merged, "<stale/>");

		// A separate JVM on the same class path lets the test read its exit status; its output is
		// discarded.
		Process run = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java")
				.toString(), "-cp", System.getProperty("java.class.path"), MergeXML.class.getName(),
				"missing.xsl").redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();

		assertEquals(1, run.waitFor());
		// The old result is truncated to zero bytes, and the document list is kept.
		assertEquals(0, Files.size(merged));
		assertTrue(Files.exists(input));
	}
}
